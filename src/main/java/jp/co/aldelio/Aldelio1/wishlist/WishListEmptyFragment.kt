/*
 * Shows a placeholder message for a wish-list tab that has no items. newInstance stores the tab
 * and a message in the fragment's arguments. onCreateView reads them back lazily and picks the
 * text to show.
 */
package jp.co.aldelio.Aldelio1.wishlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import kotlinx.android.synthetic.main.fragment_want_list_empty.view.*

import jp.co.aldelio.Aldelio1.R

class WishListEmptyFragment : Fragment() {

    companion object {
        fun newInstance(type: WishListChildTab, notFoundText: String): WishListEmptyFragment {
            val fragment = WishListEmptyFragment()
            val bundle = Bundle()
            bundle.putSerializable("type", type)
            bundle.putString("notFoundText", notFoundText)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Both reads cast without a null check, so the fragment must be created through newInstance,
     * or its arguments are missing and the cast fails.
     */
    private val type by lazy { arguments?.getSerializable("type") as WishListChildTab }
    private val notFoundText by lazy { arguments?.getString("notFoundText") as String }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_want_list_empty, container, false)
        // The WANT tab shows the caller's text; the BOUGHT tab always shows this fixed message and
        // ignores notFoundText.
        view.text_fragment_want_list_empty.text = if(type == WishListChildTab.WANT) notFoundText else "「欲しい出品物」に商品が登録されていません。\n実際に購入した「欲しいもの」は☑️を押して\n「欲しい出品物」に移動できます。"
        return view
    }
}
