/*
 * Shows a deal-detail screen with a fixed list of labeled rows above a two-page tab pager. The
 * list adapter reads the shared items list. Tapping a row changes that item's bubble text in place
 * and then asks the adapter to redraw. The tab strip is bound to a ViewPager whose pages, a
 * RequestsFragment and a PendingReviewFragment, are hosted through the child fragment manager.
 */
package jp.co.aldelio.Aldelio1.profile.dealdetail

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.google.android.material.tabs.TabLayout
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.setInvisible

class DealDetailFragment : BaseFragment(){
    override val logTag: String = DealDetailFragment::class.java.simpleName

    /**
     * Built on first use, so the translation lookups run only once the list starts drawing; an
     * imageVisibility of 0 shows the image (View.VISIBLE), 8 removes it (View.GONE), and a null
     * bubbleText hides the bubble.
     */
    internal val items by lazy {
        listOf(
            Item(cTranslates.print("app_share_pro"),
                cTranslates.print("sharestat_endofsales"),
                0),
            Item(cTranslates.print("seller_destination_list"),
                null, 0),
            Item(cTranslates.print("seller_contact"),
                cTranslates.print("sharestat_completed"),
                8),
            Item(cTranslates.print("seller_complete"),
                cTranslates.print("sharestat_completed"),
                8)
        )
    }

    /**
     * Found in the root view at first use, so it must not be read before onCreateView returns;
     * onViewCreated is the first reader.
     */
    private val listView by lazy {
        view!!.findViewById<ListView>(R.id.listview_fragment_deal_detail)
    }

    private val listAdapter by lazy {
        object : BaseAdapter() {
            private val layoutInflater = LayoutInflater.from(mContext)

            @SuppressLint("ViewHolder")
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val item = getItem(position)
                val view = layoutInflater
                    .inflate(R.layout.list_fragment_deal_detail, parent, false)

                val textMain: TextView =  view.findViewById(R.id.text_list_fragment_deal_detail)
                val image: ImageView = view.findViewById(R.id.image_list_fragment_deal_detail)
                val textBubble: TextView = view.findViewById(R.id.text_bubble_fragment_deal_detail)

                textMain.text = items[position].label

                // Control image
                image.visibility = item.imageVisibility

                // Control bubble text
                if (item.bubbleText != null) {
                    textBubble.text = item.bubbleText
                } else {
                    textBubble.setInvisible()
                }

                return view
            }

            override fun getItem(position: Int): Item {
                return items[position]
            }

            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            override fun getCount(): Int {
                return items.size
            }

        }
    }

    private val tab: TabLayout by lazy {
        view!!.findViewById<TabLayout>(R.id.tab_fragment_deal_detail)
    }

    private val viewPager: androidx.viewpager.widget.ViewPager by lazy {
        view!!.findViewById<androidx.viewpager.widget.ViewPager>(R.id.pager_fragment_deal_detail)
    }

    /**
     * The child fragment manager is used because the pages live inside this fragment.
     */
    private val pagerAdapter: PagerAdapter by lazy{
        val childFragmentManager = getChildFragmentManager()
        PagerAdapter(childFragmentManager)
    }

    override fun getLayout(): Int {
        return R.layout.fragment_deal_detail
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        listView.adapter = listAdapter

        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val item = parent?.getItemAtPosition(position) as Item
               // A bubble holding any digit is cleared, and anything else, including null (whose
               // toString() is "null"), becomes "Position n"; for example, tapping row 1 with a
               // null bubble sets "Position 1", and a second tap finds the digit 1 and clears it.
               if (Regex("\\d").containsMatchIn(item.bubbleText.toString())) {
                    item.bubbleText = null
                } else {
                    item.bubbleText = "Position $position"
                }
                // The item was changed inside items itself, so this redraw is what lets getView
                // show the new bubble.
                listAdapter.notifyDataSetChanged()
            }
        }
        viewPager.adapter = pagerAdapter
        // Runs after the adapter is set, so the tabs are built from the pager's page titles.
        tab.setupWithViewPager(viewPager)
    }

    /**
     * bubbleText is var so a click can change it on the shared item.
     */
    data class Item(
        val label: String,
        var bubbleText: String?,
        val imageVisibility: Int
    )

    /**
     * Count, titles and fragments line up by index: position 0 is the requests page and 1 the
     * pending review page.
     */
    class PagerAdapter(fm: FragmentManager): FragmentStatePagerAdapter(fm) {
        private val titleList = listOf("Requests Page", "Pending Review Page")
        /**
         * Both pages are created once with the adapter, and each getItem call returns the same
         * instance.
         */
        private val fragments = listOf(
            RequestsFragment(),
            PendingReviewFragment()
        )

        override fun getCount(): Int {
            return 2
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titleList[position]
        }
    }
}
