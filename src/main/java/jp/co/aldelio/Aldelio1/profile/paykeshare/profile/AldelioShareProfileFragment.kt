/*
 * Shows another user's public profile: onViewCreated wires the back button, sets up a two-page
 * pager of that user's sold products and reviews with tabs, and then fetchData requests the user
 * detail and fills the header widgets from the JSON. The user id travels from newInstance through
 * the arguments bundle into userId, and from there to both child pages through ChildAdapter. The
 * widget getters look up the current view on each access, so they and fetchData work only while a
 * view exists.
 */
package jp.co.aldelio.Aldelio1.profile.paykeshare.profile

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.google.android.material.tabs.TabLayout
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.setInvisible

class AldelioShareProfileFragment : BaseFragment() {

    companion object {
        /**
         * Stores the id under the "id" key, which is the key userId reads back.
         */
        fun newInstance(id: String): AldelioShareProfileFragment {
            return AldelioShareProfileFragment().apply {
                arguments = Bundle().apply {
                    putString("id", id)
                }
            }
        }
    }

    override val logTag = AldelioShareProfileFragment::class.java.simpleName

    /**
     * These lookups resolve on each access, so they are valid only after the view exists, and find
     * the current view's widgets.
     */
    private val backButton
        get() = view!!.findViewById<ImageButton>(R.id.image_back_fragment_aldelio_share_profile)

    private val tab
        get() = view!!.findViewById<TabLayout>(R.id.tab_fragment_aldelio_share_profile)

    private val viewPager
        get() = view!!.findViewById<ViewPager>(R.id.pager_fragment_aldelio_share_profile)

    /**
     * Read once, on first use; if the argument is absent, toString on null yields the text "null",
     * which is then passed on as the id.
     */
    private val userId by lazy {
        arguments?.getString("id").toString()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // mainFragment is nullable, so a click does nothing when there is none.
        backButton.setOnClickListener {
            mainFragment?.onBackButtonClicked()
        }

        //set viewPager
        viewPager.adapter = ChildAdapter(userId, childFragmentManager)

        //set tabLayout
        tab.setupWithViewPager(viewPager)

        //get view data
        fetchData()
    }

    private fun fetchData() {
        // The reply arrives after the request completes, so the isAdded check drops it if the
        // fragment has been removed meanwhile; a failure is only logged, and the header keeps its
        // layout defaults.
        Api.getUserDetail(userId).httpGet().responseJson { req, res, result ->
            if (!isAdded) return@responseJson
            when (result) {
                is Result.Success -> {
                    showLog("getUserDetail Success")

                    result.value.obj().apply {
                        view!!.findViewById<TextView>(R.id.text_username_aldelio_share_profile).text = get("username").toString()

                        // A non-empty photo field is loaded with Picasso; for an empty one, the
                        // gender code picks an avatar, with "1" male and "2" female, and any other
                        // code leaves the image as it is.
                        if (get("image_profile") != "") {
                            Picasso
                                .get()
                                .load(get("image_profile").toString())
                                .into(view!!.findViewById<CircleImageView>(R.id.image_profile_aldelio_share_profile))
                        } else {
                            when (get("gender").toString()) {
                                "1" -> view!!.findViewById<CircleImageView>(R.id.image_profile_aldelio_share_profile).setImageResource(R.drawable.ic_avatar_male)
                                "2" -> view!!.findViewById<CircleImageView>(R.id.image_profile_aldelio_share_profile).setImageResource(R.drawable.ic_avatar_female)
                            }
                        }

                        // Country codes "1" to "8" each pick one icon, and any other value, such
                        // as "9", hides the icon instead.
                        when (get("country").toString()) {
                            "1" -> view!!.findViewById<CircleImageView>(R.id.image_profile_country_icon).setImageResource(R.drawable.ic_kantaiji)
                            "2" -> view!!.findViewById<CircleImageView>(R.id.image_profile_country_icon).setImageResource(R.drawable.ic_hantaiji)
                            "3" -> view!!.findViewById<CircleImageView>(R.id.image_profile_country_icon).setImageResource(R.drawable.ic_hongkong)
                            "4" -> view!!.findViewById<CircleImageView>(R.id.image_profile_country_icon).setImageResource(R.drawable.ic_english)
                            "5" -> view!!.findViewById<CircleImageView>(R.id.image_profile_country_icon).setImageResource(R.drawable.ic_japan)
                            "6" -> view!!.findViewById<CircleImageView>(R.id.image_profile_country_icon).setImageResource(R.drawable.ic_hangul)
                            "7" -> view!!.findViewById<CircleImageView>(R.id.image_profile_country_icon).setImageResource(R.drawable.ic_thai)
                            "8" -> view!!.findViewById<CircleImageView>(R.id.image_profile_country_icon).setImageResource(R.drawable.ic_vietnam)
                            else -> view!!.findViewById<CircleImageView>(R.id.image_profile_country_icon).setInvisible()
                        }

                        // Each count and rating is shown as its JSON value's text, so a number 3
                        // appears as "3".
                        getJSONObject("count").apply {
                            view!!.findViewById<TextView>(R.id.text_list_count_aldelio_share_profile).text = get("shareitemlist").toString()
                            view!!.findViewById<TextView>(R.id.text_transaction_count_aldelio_share_profile).text = get("transaction").toString()
                            view!!.findViewById<TextView>(R.id.text_review_count_aldelio_share_profile).text = get("review").toString()
                        }

                        getJSONObject("evaluate").apply {
                            view!!.findViewById<TextView>(R.id.text_good_count_aldelio_share_profile).text = get("good").toString()
                            view!!.findViewById<TextView>(R.id.text_normal_count_aldelio_share_profile).text = get("normal").toString()
                            view!!.findViewById<TextView>(R.id.text_bad_count_aldelio_share_profile).text = get("bad").toString()
                        }

                    }
                }
                is Result.Failure -> {
                    showLog("getUserDetail Failure")
                }
            }
        }
    }

    /**
     * Both pages are built once, up front, with the same id, and getItem hands back these same
     * instances; titles are matched by index, so fragments and titleList must keep the same length
     * and order, with position 0 as Sold Products and position 1 as Reviews.
     */
    class ChildAdapter(id: String, fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        private val fragments = listOf(ProfileSoldProductsFragment.newInstance(id), ProfileReviewsFragment.newInstance(id))

        private val titleList = listOf("Sold Products", "Reviews")

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titleList[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }

    /**
     * The layout must hold every widget id looked up in this class.
     */
    override fun getLayout() = R.layout.fragment_aldelio_share_profile
}
