/*
 * Shows a product's images as swipeable pages with a page indicator. The outer fragment reads a
 * Product from its arguments and gives the product's image URL list to a pager adapter. The
 * adapter makes one nested ImageFragment per URL, and that fragment loads its single image into an
 * ImageView. Both fragments get their data only through argument bundles filled by their
 * newInstance factories.
 */
package jp.co.aldelio.Aldelio1.productdetail

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.rd.PageIndicatorView
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.load
import jp.co.aldelio.Aldelio1.common.model.Product

class ProductDetailImageFragment : BaseFragment() {
    override val logTag: String = ProductDetailImageFragment::class.java.simpleName

    /**
     * Read once, on first use. The "product" argument must be present, as newInstance sets it, or
     * the non-null cast throws.
     */
    private val product by lazy {
        arguments?.getSerializable("product") as Product
    }

    /**
     * Resolved from the current view on each access; must not be touched before onCreateView returns
     * a view, or view!! throws.
     */
    private val viewPager: ViewPager get() = view!!.findViewById(R.id.view_pager_fragment_product_image)
    private val pageIndicator: PageIndicatorView get() = view!!.findViewById(R.id.page_indicator)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // childFragmentManager makes the page fragments children of this fragment, so the pager
        // gets one page for each URL in imageUrlList.
        viewPager.adapter = ImagePagerAdapter(product.imageUrlList, childFragmentManager)
        pageIndicator.setRadius(4)
    }

    override fun getLayout(): Int = R.layout.fragment_product_image

    /**
     * getItem builds a fresh ImageFragment for each position the pager requests.
     */
    class ImagePagerAdapter(private val imageList: List<String>, fragmentManager: FragmentManager) :
        FragmentStatePagerAdapter(fragmentManager) {
        override fun getCount(): Int = imageList.size

        override fun getItem(position: Int): Fragment = ImageFragment.newInstance(imageList[position])
    }

    class ImageFragment : BaseFragment() {
        override val logTag: String = ImageFragment::class.java.simpleName

        private val imageUrl by lazy {
            // This is null when there are no arguments.
            arguments?.getString("imageUrl", "")
        }

        /**
         * Looked up once, on the first access after the view exists, and cached after that.
         */
        private val image by lazy { view!!.findViewById<ImageView>(R.id.image_fragment_image) }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // The target size is the full screen width by a third of the screen height; a height
            // of 1920 gives 640.
            image.load(mContext, imageUrl, screenWidth, screenHeight / 3)
        }

        override fun getLayout(): Int = R.layout.fragment_image

        companion object {
            /**
             * The URL goes in the arguments so that a recreated fragment can read it again.
             */
            fun newInstance(imageUrl: String): ImageFragment {
                return ImageFragment().apply {
                    arguments = Bundle().apply {
                        putString("imageUrl", imageUrl)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The product is stored as a Serializable under the key that the lazy product property
         * reads back.
         */
        fun newInstance(product: Product): ProductDetailImageFragment {
            return ProductDetailImageFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("product", product)
                }
            }
        }
    }
}
