/*
 * Shows a ranking list of items near the device's position, limited by a distance picked on a seek
 * bar. On view creation and on resume it subscribes to location updates, reads the last stored
 * position and wires the list and pull-to-refresh. A zero latitude or longitude counts as no
 * location, so a prompt view replaces the list. fetchData posts auth, user, language, coordinates
 * and distance, then fills the adapter from the response's "items" array. The seek bar,
 * pull-to-refresh, the allow button and a location arriving while the prompt shows all call
 * fetchData.
 */
package jp.co.aldelio.Aldelio1.home.ranking

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.google.android.gms.maps.model.LatLng

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.model.RankingItem
import jp.co.aldelio.Aldelio1.common.utils.CurrentLocation
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.main.MainFragment

import androidx.appcompat.app.AppCompatActivity

import org.json.JSONObject

class RankingAroundYouFragment : BaseFragment() {
    private var currentLocation: LatLng? = null
    override val logTag = RankingAroundYouFragment::class.java.simpleName
    /**
     * Each view is looked up once, on first use, and kept for later calls; view!! throws if that
     * first use comes when the fragment has no view.
     */
    private val accessLocation: Button by lazy { view!!.findViewById<Button>(R.id.button_admit_fragment_ranking_around_you) }
    private val seekBar: SeekBar by lazy { view!!.findViewById<SeekBar>(R.id.seek_bar_fragment_ranking_around_you) }
    private val recyclerView: RecyclerView by lazy { view!!.findViewById<RecyclerView>(R.id.recycle_around_you) }
    private val refresh: SwipeRefreshLayout by lazy { view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_fragment_ranking_around_me_child) }
    private val noLocationView: ConstraintLayout by lazy { view!!.findViewById<ConstraintLayout>(R.id.ctl_request_location) }
    private val haveLocationView: ConstraintLayout by lazy { view!!.findViewById<ConstraintLayout>(R.id.ctl_aroundme_data) }
    private val distanceTextView: TextView by lazy { view!!.findViewById<TextView>(R.id.text_current_distance_fragment_ranking_around_you) }
    /**
     * Starts at 100; the seek bar only stores progress values above 100, so once raised it keeps
     * the last value above 100 even if the bar is slid lower.
     */
    private var distance = 100

    /**
     * A location that arrives while the prompt shows (the allow button's request answers later)
     * brings up the ranking around it.
     */
    private val location by lazy {
        CurrentLocation(mContext, mActivity as AppCompatActivity) { latLng ->
            if (view != null && noLocationView.visibility == View.VISIBLE) {
                currentLocation = latLng
                noLocationView.setInvisible()
                haveLocationView.setVisible()
                fetchData()
            }
        }
    }
    /**
     * Built once on first use with context!!, so it must first be touched while attached.
     */
    private val mAdapter by lazy { RankingRecyclerAdapter(context!!) }

    /**
     * Found through MainFragment's child fragment manager by class-name tags and computed once; it
     * is null when either lookup fails, and then the seek bar's setSlideState calls are skipped.
     */
    private val rankingFragment : RankingFragment? by lazy {
        (mActivity as MainActivity).supportFragmentManager
                .findFragmentByTag(MainFragment::class.java.simpleName).run {
                    if (this is MainFragment) {
                        this.childFragmentManager.findFragmentByTag(RankingFragment::class.java.simpleName) as? RankingFragment
                    } else null
                }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lấy được latLng của local
        location.subcribeLocation()
        // If getLatLong returns null, both ?. comparisons below are false, so the list branch runs
        // and fetchData sends no real coordinates.
        currentLocation = location.getLatLong()
        setupView()

        // A 0.0 in either coordinate is treated as no location.
        if (currentLocation?.latitude == 0.0 || currentLocation?.longitude == 0.0) {
            noLocationView.setVisible()
            haveLocationView.setInvisible()
            listenButtonEvent()
            updateDistanceText()
        } else {
            noLocationView.setInvisible()
            haveLocationView.setVisible()
            fetchData()
            listenButtonEvent()
            updateDistanceText()
        }
    }
    override fun getLayout(): Int {
        return R.layout.fragment_ranking_around_you
    }

    override fun onResume() {
        super.onResume()
        location.subcribeLocation()
        // Only refreshes the stored position; the views are not switched and no fetch runs here,
        // which is left to the location callback while the prompt shows.
        currentLocation = location.getLatLong()
        setupView()
    }

    override fun onPause() {
        super.onPause()
        // onResume subscribes again.
        location.unsubcribeLocation()
    }

    private fun setupView() {
        setupRecyclerView()
        observeRefresh()
    }

    private fun listenButtonEvent() {
        accessLocation.setOnClickListener {
            location.requestLocation()
            // The location stored since the last read (the request above answers later)
            currentLocation = location.getLatLong()
            if (currentLocation?.latitude == 0.0 || currentLocation?.longitude == 0.0) {
                noLocationView.setVisible()
                haveLocationView.setInvisible()
            } else {
                noLocationView.setInvisible()
                haveLocationView.setVisible()
                fetchData()
            }
        }

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // For example, dragging from 5000 down to 40 leaves distance at the last reported
                // progress above 100.
                if (progress > 100) {
                    distance = progress
                }
                updateDistanceText()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Parent sliding and pull-to-refresh are off during the drag so the gesture moves
                // only the bar; both are restored on release, and one fetch runs then instead of
                // one per step.
                rankingFragment?.setSlideState(false)
                refresh.isEnabled = false
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                rankingFragment?.setSlideState(true)
                refresh.isEnabled = true
                fetchData()
            }
        })
    }

    private fun updateDistanceText() {
        // Integer division gives whole units: 500 shows 1, 2500 shows 2, 1000 shows 1.
        distanceTextView.text = cTranslates.printArgs("search_result_range_for",
                (if (distance < 1000) 1 else distance / 1000).toString())
    }

    private fun fetchData() {

        // The list is emptied before the request, and new results are appended to it; setting
        // isRefreshing to false stops the pull spinner straight away.
        mAdapter.clear()
        refresh.isRefreshing = false

        val parameters = hashMapOf("auth" to Api.auth,
                "user_id" to Api.userId,
                "lang" to Api.getLocalLang().toInt(),
                "lat" to currentLocation?.latitude,
                "lng" to currentLocation?.longitude,
                "distance" to distance)

        Api.getAroundMeRanking().httpPost()
                .body(JSONObject(parameters).toString())
                .responseJson { _, _, result ->
                    if (!isAdded) return@responseJson
                    when (result) {
                        is Result.Success -> {
                            val dataJSONObject = result.value.obj()
                            val items = dataJSONObject.getJSONArray("items")
                            for (i in 0 until (items?.length() ?: 0)) {
                                val item = items.getJSONObject(i)
                                // Each element is mapped to a RankingItem and added in the order
                                // the response lists them.
                                val rankingAroundYou = Utils.Object.toClassObject(item, RankingItem::class) as RankingItem
                                mAdapter.add(rankingAroundYou)
                            }
                            refresh.isRefreshing = false
                        }
                        is Result.Failure -> {
                            // A failed request leaves the list empty and shows a translated toast.
                            Toast.makeText(mContext,
                                    cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                            refresh.isRefreshing = false
                        }
                    }
                }
    }

    private fun setupRecyclerView() {
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        // Tells the RecyclerView its own size does not change when adapter content changes.
        recyclerView.setHasFixedSize(true)
    }

    private fun observeRefresh() {
        // setupView runs again on every resume, and this call replaces the previous listener
        // rather than adding another one.
        refresh.setOnRefreshListener {
            mAdapter.clear()
            fetchData()
        }
    }
}
