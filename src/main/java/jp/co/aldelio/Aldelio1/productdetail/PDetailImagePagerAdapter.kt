/*
 * Pages through image URLs, one PDetailImageFragment per entry; a null list gives zero pages.
 */
package jp.co.aldelio.Aldelio1.productdetail

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class PDetailImagePagerAdapter(fm: FragmentManager, private val imageList: List<String>?) :
    FragmentPagerAdapter(fm) {
    override fun getCount(): Int = imageList?.size ?: 0

    /**
     * Positions stay below the list size, so the empty-string fallback is only reached for a null
     * list.
     */
    override fun getItem(position: Int): Fragment =
        PDetailImageFragment.newInstance(imageList?.get(position) ?: "")
}
