/*
 * Shows a placeholder when a want-list tab has no items. newInstance stores the tab under the
 * "type" argument, and onCreateView reads it back lazily to choose one of two fixed Japanese
 * messages. Create the fragment through newInstance or give it that argument, because without it
 * the cast of a null value fails when the view is built.
 */
package jp.co.aldelio.Aldelio1.wantlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import jp.co.aldelio.Aldelio1.R

class WantListEmptyFragment: Fragment() {
    
    private val type by lazy { arguments?.getSerializable("type") as WantListChildTab }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_want_list_empty, container, false)
        (view.findViewById(R.id.text_fragment_want_list_empty) as TextView).apply {
            // WANT gets the first message, and any other tab gets the second.
            text = if (type == WantListChildTab.WANT) """「欲しいもの」に商品が登録されていません。
商品画面の❤️アイコンを押して欲しいものを集めると
訪日時の買い物に役立ちます！""" else """「欲しい出品物」に商品が登録されていません。
実際に購入した「欲しいもの」は☑️を押して
「欲しい出品物」に移動できます。"""
        }
        
        return view
    }
    
    
    
    companion object {
        
        fun newInstance(tab: WantListChildTab): WantListEmptyFragment {
            return WantListEmptyFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("type", tab)
                }
            }
        }
        
    }
    
}
