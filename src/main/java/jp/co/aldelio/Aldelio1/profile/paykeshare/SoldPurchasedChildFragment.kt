/*
 * Shows one tab of a sold or purchased transaction list. newInstance stores the list type and tab
 * type in the fragment arguments. When the view is created, two GET requests run, one for current
 * and one for past share lists. Each successful response appends parsed ItemInfo objects to its
 * own list and reloads the adapter through getData, which picks the list that matches the list and
 * tab type. Row clicks come back through onItemClick and open a detail screen on mainFragment, but
 * only for DEALING items.
 */
package jp.co.aldelio.Aldelio1.profile.paykeshare

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.itemdecoration.LinearItemDecoration
import jp.co.aldelio.Aldelio1.common.utils.Utils

class SoldPurchasedChildFragment: BaseFragment(),
    SoldPurchasedChildRecyclerAdapter.OnItemClickListener {

    companion object {
        private const val LIST_TYPE = "listType"
        private const val TAB_TYPE = "tabType"


        /**
         * Both values are stored as Serializable arguments, so they are restored with the
         * fragment. The lazy properties below cast them back, so a fragment created without these
         * arguments throws on first access.
         */
        fun newInstance(listType: ListType, tabType: ListType.TabType): SoldPurchasedChildFragment {
            val fragment = SoldPurchasedChildFragment()
            val bundle = Bundle().apply {
                putSerializable(LIST_TYPE, listType)
                putSerializable(TAB_TYPE, tabType)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayout(): Int = R.layout.fragment_sold_purchased_transactions

    override val logTag: String = SoldPurchasedChildFragment::class.java.simpleName

    private val listType:ListType by lazy { arguments?.getSerializable(LIST_TYPE) as ListType }
    private val tabType: ListType.TabType by lazy { arguments?.getSerializable(TAB_TYPE) as ListType.TabType }

    /**
     * view!! requires the view to exist on first access, which here happens only from
     * setupRecyclerView inside the response callbacks.
     */
    private val recyclerView by lazy { view!!.findViewById<RecyclerView>(R.id.recycler_fragment_sold_purchased_products) }
    private val recyclerAdapter by lazy { SoldPurchasedChildRecyclerAdapter(listType, tabType, this) }
    /**
     * The current-list request fills shippingDataList and the past-list request fills
     * shippedDataList; neither list is cleared, so every success appends.
     */
    private val shippingDataList = mutableListOf<ItemInfo>()
    private val shippedDataList = mutableListOf<ItemInfo>()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        fetchData()
    }

    private fun fetchData() {
        // Both requests start together and may finish in either order; each success calls
        // setupRecyclerView, so the list is rebuilt up to twice.
        Api.getCurrentTransactionShareList().httpGet().responseJson { _, _, result ->
            if (!isAdded) return@responseJson

            when (result) {
                is Result.Success -> {
                    showLog("get current data success")
                    // Each element of "shareitemlists" is converted to ItemInfo with
                    // Utils.Object.toClassObject, so a three-element array adds three items.
                    result.value.obj().getJSONArray("shareitemlists")?.let {
                        for (i in 0 until it.length()) {
                            val itemList = it.getJSONObject(i)
                            val item = Utils.Object.toClassObject(itemList, ItemInfo::class) as ItemInfo
                            shippingDataList.add(item)
                        }
                    }
                    setupRecyclerView()
                }
                is Result.Failure -> {
                    showLog("get current data fails")
                }
            }
        }

        Api.getPastTransactionShareList().httpGet().responseJson { _, _, result ->
            if (!isAdded) return@responseJson

            when (result) {
                is Result.Success -> {
                    showLog("getPastTransactionShareList success")
                    result.value.obj().getJSONArray("shareitemlists")?.let {
                        for (i in 0 until it.length()) {
                            val itemlist = it.getJSONObject(i)
                            val item = Utils.Object.toClassObject(itemlist, ItemInfo::class) as ItemInfo
                            shippedDataList.add(item)
                        }
                    }
                    setupRecyclerView()
                }
                is Result.Failure -> {
                    showLog("getPastTransactionShareList fails")
                }
            }
        }
    }

    /**
     * Runs once per successful response; each run adds another decoration and shows getData()
     * anew.
     */
    private fun setupRecyclerView() {
        recyclerView.apply {
            // The adapter content is replaced with clear and addAll, so a second call shows the
            // current data once rather than duplicating rows.
            adapter = recyclerAdapter.apply {
                clear()
                addAll(getData())
            }
            addItemDecoration(LinearItemDecoration(scale, 16))
        }
    }

    /**
     * SOLD with CURRENT returns shippingDataList and SOLD with any other tab returns
     * shippedDataList. Any other list type returns SampleData.buyingData or boughtData, so network
     * results appear only on SOLD tabs.
     */
    private fun getData(): List<ItemInfo> =
        if (listType == ListType.SOLD) {
            when (tabType) {
                ListType.TabType.CURRENT -> {
                    showLog(shippingDataList)
                    shippingDataList
                }
                else -> {
                    showLog(shippedDataList)
                    shippedDataList
                }
            }
        } else {
            when (tabType) {
                ListType.TabType.CURRENT -> SampleData.buyingData
                else -> SampleData.boughtData
            }
        }


    override fun onItemClick(item: ItemInfo?) {
        // A null item or any status other than DEALING ignores the click; otherwise listType
        // decides which detail screen opens.
        if (item?.status == DealStatus.DEALING) {
            when (listType) {
                ListType.SOLD -> mainFragment?.showDealProductDetailFragment(item)
                ListType.PURCHASED -> mainFragment?.showPurchaseTransactionDetailFragment(item)
            }

        }
    }

}
