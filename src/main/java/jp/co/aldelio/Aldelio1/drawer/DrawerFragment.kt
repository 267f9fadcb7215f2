/*
 * A drawer screen built on BaseFragment that supplies its layout resource and log tag through the
 * two overrides, with its only behavior set once the view is created.
 */
package jp.co.aldelio.Aldelio1.drawer

import android.os.Bundle
import android.view.View
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment

class DrawerFragment : BaseFragment() {

    override val logTag: String = DrawerFragment::class.java.simpleName
    override fun getLayout(): Int = R.layout.fragment_drawer

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // empty listener consumes clicks on the drawer background
        view.setOnClickListener { }
    }
}
