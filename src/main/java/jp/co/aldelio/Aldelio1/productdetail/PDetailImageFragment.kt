/*
 * Shows one product image in a fragment. newInstance stores the image URL in the arguments under
 * "imageUrl", and the lazy property reads it back. Once the view exists, onViewCreated has Glide
 * load that URL into the ImageView with a cross-fade.
 */
package jp.co.aldelio.Aldelio1.productdetail

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment

class PDetailImageFragment : BaseFragment() {

    companion object {
        /**
         * The URL goes into the arguments Bundle rather than a field, so it is still there when
         * the system recreates the fragment.
         */
        fun newInstance(imageUrl: String) = PDetailImageFragment().also {
            val bundle = Bundle()
            bundle.putString("imageUrl", imageUrl)
            it.arguments = bundle
        }
    }

    override val logTag: String = this::class.java.simpleName

    /**
     * Read once and then kept; null if the arguments are missing or lack the key.
     */
    private val imageUrl: String? by lazy { arguments?.getString("imageUrl") }
    /**
     * Resolved on each use, which must come after the view exists; onViewCreated is the earliest
     * point here.
     */
    private val imageView get() = view!!.findViewById<ImageView>(R.id.image_fragment_product_detail_image)

    override fun getLayout() = R.layout.fragment_product_detail_image

    /**
     * Glide.with(this) ties the load to this fragment's lifecycle.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // show view image
        Glide.with(this)
            .load(imageUrl)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(imageView)
    }
}
