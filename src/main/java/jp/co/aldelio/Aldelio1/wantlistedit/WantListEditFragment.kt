/*
 * Hosts the want-list edit screen: a ViewPager backed by WantListEditFragmentPagerAdapter and a
 * TabLayout whose tabs are built from that pager. The screen also has an end button and a close
 * button, and both call onBackButtonClicked on the MainFragment found in the activity's fragment
 * manager. All of this is wired in setupView, which runs each time the view is created.
 */
package jp.co.aldelio.Aldelio1.wantlistedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.main.MainFragment

/**
 * ほしい物リスト編集画面
 */
class WantListEditFragment : Fragment() {

    companion object {
        private val TAG = WantListEditFragment::class.java.simpleName
    }

    private var mainFragment: MainFragment? = null

    /**
     * Assigned in setupView, so reading it before onCreateView has run throws.
     */
    private lateinit var pagerAdapter: WantListEditFragmentPagerAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_want_list_edit, container, false)

        // 画面構築
        setupView(view)
        return view
    }

    private fun setupView(view: View) {
        // ページャーアダプター作成
        pagerAdapter = WantListEditFragmentPagerAdapter(childFragmentManager)
        // The adapter is set before setupWithViewPager below, which builds the tabs from this
        // pager's adapter.
        view.findViewById<ViewPager>(R.id.pager_fragment_want_list_edit).adapter = pagerAdapter
        // TabLayoutに動的にタブを作成
        view.findViewById<TabLayout>(R.id.tab_fragment_want_list_edit).setupWithViewPager(
            view.findViewById(R.id.pager_fragment_want_list_edit)
        )
        // The cast throws outside a MainActivity; if no MainFragment is registered under its class
        // name, the result is null and both buttons do nothing.
        mainFragment = (context as MainActivity)
            .supportFragmentManager
            .findFragmentByTag(MainFragment::class.java.simpleName)
                as? MainFragment

        view.findViewById<Button>(R.id.button_end_fragment_want_list_edit).setOnClickListener {
            mainFragment?.onBackButtonClicked()
        }

        view.findViewById<ImageButton>(R.id.image_button_close_fragment_want_list_edit).setOnClickListener {
            mainFragment?.onBackButtonClicked()
        }
    }
}
