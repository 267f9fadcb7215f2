/*
 * Hosts the five bottom-tab screens in one container through the child fragment manager and pushes
 * detail screens on top of them. The tab fragments are added once and are only ever hidden or
 * shown. Pushed screens are added with back stack entries, and a back stack listener puts the
 * current tab back when the stack returns to it. baseVisibleFragment, isBaseFragmentVisible and
 * the two back stack counts are the shared state that tab switches, pushes, pops and the listener
 * all read and update. Incoming links from arguments or the contract are sent by scheme to a
 * pushed screen, the store tab, an external app or WebViewActivity.
 */
package jp.co.aldelio.Aldelio1.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.columndetail.ColumnDetailFragment
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.extension.transact
import jp.co.aldelio.Aldelio1.common.model.ActionType
import jp.co.aldelio.Aldelio1.common.model.SearchCategory
import jp.co.aldelio.Aldelio1.common.request.PaykerapiRefreshToken
import jp.co.aldelio.Aldelio1.coupon.CouponDetailFragment
import jp.co.aldelio.Aldelio1.coupon.CouponListFragment
import jp.co.aldelio.Aldelio1.home.main.HomeFragment
import jp.co.aldelio.Aldelio1.home.ranking.RankingFragment
import jp.co.aldelio.Aldelio1.paykeshare.buy.PSDetailFragment
import jp.co.aldelio.Aldelio1.paykeshare.main.PSFragment
import jp.co.aldelio.Aldelio1.paykestore.AldelioStoreFragment
import jp.co.aldelio.Aldelio1.plugin.fcm.PushNotification
import jp.co.aldelio.Aldelio1.productdetail.ProductDetailFragment
import jp.co.aldelio.Aldelio1.profile.ProfileFragment
import jp.co.aldelio.Aldelio1.profile.accountsetting.AccountSettingFragment
import jp.co.aldelio.Aldelio1.profile.campaign.CampaignFragment
import jp.co.aldelio.Aldelio1.profile.contact.ContactActivity
import jp.co.aldelio.Aldelio1.profile.dealdetail.DealDetailFragment
import jp.co.aldelio.Aldelio1.profile.guide.GuideFragment
import jp.co.aldelio.Aldelio1.profile.log.LogFragment
import jp.co.aldelio.Aldelio1.profile.notif.NotifFragment
import jp.co.aldelio.Aldelio1.profile.paykeshare.ItemInfo
import jp.co.aldelio.Aldelio1.profile.paykeshare.profile.AldelioShareProfileFragment
import jp.co.aldelio.Aldelio1.profile.paykeshare.purchased.PurchaseTransactionDetailFragment
import jp.co.aldelio.Aldelio1.profile.paykeshare.purchased.PurchasedProductsFragment
import jp.co.aldelio.Aldelio1.profile.paykeshare.sold.DealProductDetailFragment
import jp.co.aldelio.Aldelio1.profile.paykeshare.sold.SoldProductsFragment
import jp.co.aldelio.Aldelio1.profile.points.BuyPointsActivity
import jp.co.aldelio.Aldelio1.profile.setting.SettingFragment
import jp.co.aldelio.Aldelio1.scan.ScanFragment
import jp.co.aldelio.Aldelio1.search.LargeCategoryFragment
import jp.co.aldelio.Aldelio1.search.MiddleCategoryFragment
import jp.co.aldelio.Aldelio1.search.SearchFragment
import jp.co.aldelio.Aldelio1.search.SmallCategoryFragment
import jp.co.aldelio.Aldelio1.search.SmallCategoryProductsFragment
import jp.co.aldelio.Aldelio1.webview.WebViewActivity
import jp.co.aldelio.Aldelio1.wishlist.WishListFragment
import jp.co.aldelio.Aldelio1.wishlistedit.WishListEditFragment

import org.json.JSONObject

/**
 * The MainContract.View show and goto methods are the entry points other screens use to navigate
 * inside this container.
 */
class MainFragment: BaseFragment(), MainContract.View {

    override val logTag = MainFragment::class.java.simpleName
    /**
     * Holds the five tab fragments in tab order. The back stack listener uses it to tell whether a
     * pop has brought a tab back to the top.
     */
    private val baseFragments: MutableList<Fragment> = mutableListOf()
    /**
     * Like the button lookups below, this resolves lazily through requireView, so it must not be
     * read before onViewCreated.
     */
    private val bottomToolbar: Toolbar by lazy {
        requireView().findViewById<Toolbar>(R.id.toolbar_bottom_fragment_main)
    }

    // bottom navigation
    private val homeButton: ImageButton by lazy {
        requireView().findViewById<ImageButton>(R.id.bottom_home)
    }

    private val rankingButton: ImageButton by lazy {
        requireView().findViewById<ImageButton>(R.id.bottom_ranking)
    }

    private val scanButton: ImageButton by lazy {
        requireView().findViewById<ImageButton>(R.id.bottom_scan)
    }

    private val storeButton: ImageButton by lazy {
        requireView().findViewById<ImageButton>(R.id.bottom_store)
    }

    /**
     * Opens the profileFragment tab.
     */
    private val mapButton: ImageButton by lazy {
        requireView().findViewById<ImageButton>(R.id.bottom_map)
    }

    // fragments
    private lateinit var homeFragment: HomeFragment
    private lateinit var rankingFragment: RankingFragment
    private lateinit var scanFragment: ScanFragment
    private lateinit var aldelioStoreFragment: AldelioStoreFragment
    private lateinit var profileFragment: ProfileFragment

    /**
     * The button currently marked selected; each tab switch clears its selection before choosing
     * the new one.
     */
    private lateinit var currentTab: ImageButton
    /**
     * These two counts are compared in the back stack listener so that a drop in entries is seen
     * as a pop.
     */
    private var currentBackStackEntryCount: Int = 0
    private var previousBackStackEntryCount: Int = 0
    /**
     * True while a tab fragment is on top of the container and false once showFragment has pushed
     * a screen. It decides which fragment the next push hides and whether the listener restores
     * the tab.
     */
    private var isBaseFragmentVisible: Boolean = true
    /**
     * The tab fragment last shown. It is hidden on a tab switch or the first push, and shown again
     * when the stack returns to the tabs.
     */
    private lateinit var baseVisibleFragment: Fragment
    private val containerResId = R.id.container_fragment_main
    override fun getLayout(): Int = R.layout.fragment_main

    /**
     * Order matters here. The token is loaded before setupFragments checks its expiry, and the
     * lateinit tab fragments are assigned before the click and back stack listeners can reference
     * them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        apiToken.loadToken()
        setupFragments()
        observeBottomNavigationView()
        observeBackStackEntryCount()
        // A stored Facebook token is handed to Api only when one is present.
        if (aldelioStorage.getValueString("facebookToken") != null) {
            Api.replaceFaceBookToken(aldelioStorage.getValueString("facebookToken").toString())
        }
        PushNotification.token
        Api.accessToken.length
        // A "customUrl" argument is treated as a link and sent through gotoPageFromLink once the
        // view is laid out.
        if (arguments != null) {
            val url = arguments?.getString("customUrl")
            url?.let {
                // after the tabs added above have their views, as a link may open one of them
                view.post { gotoPageFromLink(it) }
            }
        }
    }

    private fun setupFragments() {
        // Home is always the selected tab at start, including after a restore.
        currentTab = homeButton
        homeButton.isSelected = true
        // tabs kept by the child fragment manager come first in its list
        val restored = childFragmentManager.fragments.take(5)
        // Each slot reuses the restored fragment only if it has the expected type; otherwise a
        // fresh instance is made. On recreation, index 0 holds the HomeFragment added first below.
        homeFragment = restored.getOrNull(0) as? HomeFragment ?: HomeFragment()
        rankingFragment = restored.getOrNull(1) as? RankingFragment ?: RankingFragment()
        scanFragment = restored.getOrNull(2) as? ScanFragment ?: ScanFragment()
        aldelioStoreFragment = restored.getOrNull(3) as? AldelioStoreFragment ?: AldelioStoreFragment()
        profileFragment = restored.getOrNull(4) as? ProfileFragment ?: ProfileFragment()
        baseFragments.clear()
        baseFragments.add(homeFragment)
        baseFragments.add(rankingFragment)
        baseFragments.add(scanFragment)
        baseFragments.add(aldelioStoreFragment)
        baseFragments.add(profileFragment)
        baseVisibleFragment = homeFragment
        // isAdded means the tabs came back from saved state and must not be added twice. The tab
        // flag is recomputed from the restored back stack, and home is shown only when no pushed
        // screen is on top.
        if (homeFragment.isAdded) {
            previousBackStackEntryCount = childFragmentManager.backStackEntryCount
            isBaseFragmentVisible = previousBackStackEntryCount == 0
            childFragmentManager.transact {
                baseFragments.forEach { if (it !== homeFragment) hide(it) }
                if (isBaseFragmentVisible) show(homeFragment)
            }
        } else childFragmentManager.transact {
            add(containerResId, homeFragment, homeFragment::class.java.simpleName)
            add(containerResId, rankingFragment, rankingFragment::class.java.simpleName)
            hide(rankingFragment)
            add(containerResId, scanFragment, scanFragment::class.java.simpleName)
            hide(scanFragment)
            add(containerResId, aldelioStoreFragment, aldelioStoreFragment::class.java.simpleName)
            hide(aldelioStoreFragment)
            add(containerResId, profileFragment, profileFragment::class.java.simpleName)
            hide(profileFragment)
        }
        // An expired refresh token leads to logout. Otherwise the access token may be refreshed.
        if (apiToken.checkRefreshTokenExpire()) {
            logout()
        } else {
            refreshTokenExpire()
        }
    }

    private fun logout() {
        showLog("logout")
    }

    /**
     * Nothing is sent when there is no access token or when accessTokenShouldRefresh says it is
     * still fresh. A successful JSON reply replaces both tokens and their expiries through
     * saveToken. A reply with error true only logs error_message, and a reply that is not a
     * JSONObject is ignored.
     */
    private fun refreshTokenExpire() {
        if (!apiToken.accessToken.equals("")) {
            if (apiToken.accessTokenShouldRefresh()) {
                val request = PaykerapiRefreshToken(apiToken.refreshToken)
                Api.requestPost(request) {
                    if (it is JSONObject) {
                        if (it.getBoolean("error").not()) {
                            val accessToken = it.getString("access_token")
                            val refreshToken = it.getString("refresh_token")
                            // Both expiry fields are read as Int values, so getInt throws if the
                            // reply holds a value that does not fit.
                            val accessExpiresOn = it.getInt("access_token_expires_on")
                            val refreshExpiresOn = it.getInt("refresh_token_expires_on")
                            apiToken.saveToken(accessToken, refreshToken, accessExpiresOn, refreshExpiresOn)
                        } else {
                            val message = it.getString("error_message") ?: ""
                            showLog(message)
                        }
                    }
                }
            }
        }
    }

    /**
     * Every tab button runs the same steps: clear the old selection, empty the back stack, show
     * its tab fragment, then record itself as currentTab. The scan button records itself without
     * setting isSelected.
     */
    private fun observeBottomNavigationView() {
        homeButton.setOnClickListener {
            currentTab.isSelected = false
            popAllFragment()
            handleNavigation(homeFragment)
            homeButton.isSelected = true
            currentTab = homeButton
        }

        rankingButton.setOnClickListener {
            currentTab.isSelected = false
            popAllFragment()
            handleNavigation(rankingFragment)
            rankingButton.isSelected = true
            currentTab = rankingButton
        }

        scanButton.setOnClickListener {
            currentTab.isSelected = false
            popAllFragment()
            handleNavigation(scanFragment)
            currentTab = scanButton
        }

        storeButton.setOnClickListener {
            currentTab.isSelected = false
            popAllFragment()
            handleNavigation(aldelioStoreFragment)
            storeButton.isSelected = true
            currentTab = storeButton
        }

        mapButton.setOnClickListener {
            currentTab.isSelected = false
            popAllFragment()
            handleNavigation(profileFragment)
            mapButton.isSelected = true
            currentTab = mapButton
        }
    }

    /**
     * popBackStack only queues a pop, so this queues one per entry. With 3 entries, three pops are
     * queued and the stack empties once they run, firing the back stack listener each time.
     */
    private fun popAllFragment() {
        val backStackEntryCount = childFragmentManager.backStackEntryCount
        for (i in 0 until backStackEntryCount) {
            childFragmentManager.popBackStack()
        }
    }

    /**
     * On a pop (the count drops) where the fragment now last in the list is a tab, the tab flag is
     * set again. Whenever the flag is set, the last fragment is hidden and baseVisibleFragment is
     * shown. For example, with one pushed screen, a pop moves the count from 1 to 0, the last
     * fragment becomes the last-added tab, and the current tab is shown again.
     */
    private fun observeBackStackEntryCount() {
        childFragmentManager.addOnBackStackChangedListener(object: FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                currentBackStackEntryCount = childFragmentManager.backStackEntryCount
                if (currentBackStackEntryCount < previousBackStackEntryCount) {
                    if (baseFragments.contains(childFragmentManager.fragments.last())) {
                        isBaseFragmentVisible = true
                    }
                }
                previousBackStackEntryCount = currentBackStackEntryCount
                if (isBaseFragmentVisible) {
                    childFragmentManager.transact {
                        hide(childFragmentManager.fragments.last()).show(baseVisibleFragment)
                    }
                }
            }
        })
    }

    /**
     * The previous tab is hidden and the chosen one shown in one transaction. If both are the same
     * fragment, it stays shown. The flag is set right away, before any queued pops from
     * popAllFragment have run.
     */
    private fun handleNavigation(fragment: Fragment) {
        childFragmentManager.transact {
            hide(baseVisibleFragment).show(fragment)
        }
        baseVisibleFragment = fragment
        isBaseFragmentVisible = true
    }

    /**
     * Nothing is opened while enableScan is false or when the product id is empty. The action
     * string is mapped to an id through ActionType.
     */
    override fun showProductDetailFragment(productId: String, actionType: String) {
        if (!enableScan) {
            return
        }
        if (productId.isEmpty()) {
            return
        }
        showFragment(ProductDetailFragment.newInstance(productId, ActionType.getIdByString(actionType)))
    }

    override fun showColumnDetailFragment(id: String) {
        showFragment(ColumnDetailFragment.newInstance(id))
    }

    /**
     * The last fragment in the list is the top pushed screen. The wish-list edit and PS detail
     * screens run with the bottom toolbar hidden, so it is made visible again before they are
     * popped.
     */
    override fun onBackButtonClicked() {
        val latestChildFragment = childFragmentManager.fragments.last()
        if (latestChildFragment is WishListEditFragment || latestChildFragment is PSDetailFragment) {
            bottomToolbar.setVisible()
        }
        childFragmentManager.popBackStack()
    }

    override fun showWantListEditFragment() {
        // The toolbar stays invisible until onBackButtonClicked or onBackPressed pops this screen.
        bottomToolbar.setInvisible()
        showFragment(WishListEditFragment())
    }

    override fun showProfileFragment() {
        showFragment(ProfileFragment())
    }

    override fun showLogFragment() {
        showFragment(LogFragment())
    }

    override fun showNotifFragment() {
        showFragment(NotifFragment())
    }

    override fun showAldelioShareFragment() {
        showFragment(PSFragment())
    }

    override fun showSettingFragment() {
        showFragment(SettingFragment())
    }

    override fun showGuideFragment() {
        showFragment(GuideFragment())
    }

    override fun showCouponDetailFragment(couponId: String?) {
        showFragment(CouponDetailFragment.newInstance(couponId))
    }

    /**
     * Starts a separate activity that slides in from the bottom, so no back stack entry is made in
     * this container.
     */
    override fun showBuyPointsActivity() {
        mActivity.startActivity(Intent(mContext, BuyPointsActivity::class.java))
        mActivity.overridePendingTransition(R.anim.enter_from_bottom,R.anim.fade_out)
    }

    override fun showDealDetailFragment() {
        showFragment(DealDetailFragment())
    }

    override fun showAccountSettingFragment() {
        showFragment(AccountSettingFragment())
    }

    override fun showSoldProductsFragment() {
        showFragment(SoldProductsFragment())
    }

    override fun showPurchasedProductsFragment() {
        showFragment(PurchasedProductsFragment())
    }

    override fun showAldelioShareProfileFragment() {
        showFragment(AldelioShareProfileFragment.newInstance("b5e6a5e1-68ac-4587-9c1e-54145bea436c"))
    }

    override fun showDealProductDetailFragment(item: ItemInfo?) {
        showFragment(DealProductDetailFragment.newInstance(item))
    }

    override fun showPurchaseTransactionDetailFragment(item: ItemInfo?) {
        showFragment(PurchaseTransactionDetailFragment.newInstance(item))
    }

    override fun showSearchFragment() {
        showFragment(SearchFragment())
    }

    override fun showLargeCategoryFragment() {
        showFragment(LargeCategoryFragment())
    }

    override fun showMiddleCategoryFragment(category: SearchCategory?) {
        showFragment(MiddleCategoryFragment.newInstance(category))
    }

    override fun showSmallCategoryFragment(category: SearchCategory?) {
        showFragment(SmallCategoryFragment.newInstance(category))
    }

    override fun showSmallCategoryProductsFragmentCategory(category: SearchCategory?, level: Int) {
        showFragment(SmallCategoryProductsFragment.newInstanceCategory(category, level))
    }

    override fun showSmallCategoryProductsFragmentTag(tagitem: String) {
        showFragment(SmallCategoryProductsFragment.newInstanceTag(tagitem))
    }

    /**
     * The callback gets false when a pushed screen was popped here, and true when the stack is
     * empty so the caller can handle back itself.
     */
    override fun onBackPressed(callback: (Boolean) -> Unit) {
        if (childFragmentManager.backStackEntryCount > 0) {
            val latestChildFragment = childFragmentManager.fragments.last()
            if (latestChildFragment is WishListEditFragment || latestChildFragment is PSDetailFragment) {
                bottomToolbar.setVisible()
            }
            childFragmentManager.popBackStack()
            callback(false)
        } else {
            callback(true)
        }
    }

    /**
     * Read by showProductDetailFragment; each change is also logged.
     */
    var enableScan = true
        set(enable) {
            field = enable
            showLog(enable)
        }

    /**
     * When a tab is on top, that tab is hidden. Otherwise the last-added fragment, the top pushed
     * screen, is hidden. The new screen is added under its class name, and addToBackStack lets a
     * pop undo both the hide and the add. The flag is cleared inside the transaction block.
     */
    private fun showFragment(fragment: Fragment) {
        if (isBaseFragmentVisible) {
            childFragmentManager.transact {
                hide(baseVisibleFragment)
                    .add(containerResId, fragment, fragment::class.java.simpleName)
                    .addToBackStack(null)
                isBaseFragmentVisible = false
            }
        } else {
            childFragmentManager.transact {
                hide(childFragmentManager.fragments.last())
                    .add(containerResId, fragment, fragment::class.java.simpleName)
                    .addToBackStack(null)
            }
        }
    }

    override fun showProfile(id: String) {
        showFragment(AldelioShareProfileFragment.newInstance(id))
    }

    /**
     * Pushes a new HomeFragment as a stacked screen, separate from the home tab instance; initPage
     * 0 here and 2 in showTopCouponList.
     */
    fun showTopColumn() {
        showFragment(HomeFragment.newInstance(initPage = 0, recommend = true))
    }

    fun showTopCouponList() {
        showFragment(HomeFragment.newInstance(initPage = 2, recommend = true))
    }

    /**
     * Reached only from the "coupons" link.
     */
    private fun showCouponList() {
        showFragment(CouponListFragment())
    }

    override fun gotoPageFromLink(url: String?) {
        when {
            url?.contains("aldelio://") == true -> {
                val segments = url.replace("aldelio://aldelio.mobile/", "").split("/")
                when (segments[0]) {
                    "items" -> segments.getOrNull(1)?.let { showProductDetailFragment(it, ActionType.OTHER.toString()) }
                    "notification" -> showNotifFragment()
                    "coupons" -> showCouponList()
                    "coupon" -> segments.getOrNull(1)?.let { showCouponDetailFragment(it) }
                    "columns" -> segments.getOrNull(1)?.let { showColumnDetailFragment(it) }
                    "guide" -> showGuideFragment()
                    "contact" -> {
                        val intent = Intent(context, ContactActivity::class.java)
                        (context as AppCompatActivity).startActivity(intent)
                    }
                    "store" -> {
                        // Passes what follows "/store" as the store path. For example,
                        // ".../store/faq" gives "/faq", and a bare ".../store" gives an empty path
                        // that only switches tabs.
                        showAldelioStoreFragment(url.replace("aldelio://aldelio.mobile/store", ""))
                    }
                }
            }
            // line links go to whatever app handles ACTION_VIEW for that URI.
            url?.contains("line://") == true -> {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(url)
                startActivity(intent)
            }
            else -> {
                // Any other link, including a null url, opens WebViewActivity with the value under
                // "url_address".
                val intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("url_address", url)
                (context as AppCompatActivity).startActivity(intent)
            }
        }
    }

    /**
     * Switches to the store tab with the same steps as the store button, without opening a page.
     */
    override fun showWishList() {
        currentTab.isSelected = false
        popAllFragment()
        handleNavigation(aldelioStoreFragment)
        storeButton.isSelected = true
        currentTab = storeButton
    }

    /**
     * The store fragment is told which page to open before the tab is shown. A null or empty path
     * skips openPage and only switches tabs.
     */
    override fun showAldelioStoreFragment(path: String?) {
        if (!TextUtils.isEmpty(path)) {
            aldelioStoreFragment.openPage(path)
        }
        currentTab.isSelected = false
        popAllFragment()
        handleNavigation(aldelioStoreFragment)
        storeButton.isSelected = true
        currentTab = storeButton
    }

    override fun showWishListFragment() {
        showFragment(WishListFragment())
    }

    override fun gotoCampaign() {
        showFragment(CampaignFragment())
    }

    /**
     * Each of these store shortcuts is a path given to showAldelioStoreFragment, which loads it
     * and moves to the store tab.
     */
    override fun gotoEditAddress() {
        showAldelioStoreFragment("/customer/address/")
    }

    override fun gotoHistoryBuy() {
        showAldelioStoreFragment("/sales/order/history/")
    }

    override fun gotoPaymentMethod() {
        showAldelioStoreFragment("/vault/cards/listaction/")
    }

    override fun gotoStoreFAQ() {
        showAldelioStoreFragment("/faq")
    }

    override fun gotoStoreUseGuide() {
        showAldelioStoreFragment("/useguide")
    }

    override fun gotoStoreRequest() {
        showAldelioStoreFragment("/request")
    }
}
