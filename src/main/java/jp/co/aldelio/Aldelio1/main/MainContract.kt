/*
 * Declares the navigation calls that the main screen implements and that BaseFragment exposes as
 * mainFragment. Child screens use these calls to ask the main screen to change pages instead of
 * using its fragment manager themselves.
 */
package jp.co.aldelio.Aldelio1.main

import jp.co.aldelio.Aldelio1.common.model.SearchCategory
import jp.co.aldelio.Aldelio1.profile.paykeshare.ItemInfo

/**
 * Holds only the View side. BaseFragment casts the fragment it finds to MainContract.View and gets
 * null otherwise, so the main fragment must implement it to be reachable.
 */
interface MainContract {
    /**
     * Navigation the main screen offers to the fragments and adapters shown inside it.
     */
    interface View {
        fun showProductDetailFragment(productId: String, actionType: String)
        fun showColumnDetailFragment(id: String)
        fun onBackButtonClicked()
        fun showWantListEditFragment()
        fun showProfileFragment()
        fun showLogFragment()
        fun showNotifFragment()
        fun showAldelioShareFragment()
        fun showSettingFragment()
        fun showGuideFragment()
        fun showCouponDetailFragment(couponId: String?)
        fun showBuyPointsActivity()
        fun showDealDetailFragment()
        fun showAccountSettingFragment()
        fun showSoldProductsFragment()
        fun showPurchasedProductsFragment()
        fun showAldelioShareProfileFragment()
        fun showDealProductDetailFragment(item: ItemInfo?)
        fun showPurchaseTransactionDetailFragment(item: ItemInfo?)
        fun showSearchFragment()
        fun showLargeCategoryFragment()
        /**
         * The category, item, coupon, url and path arguments of these calls are nullable, so every
         * implementation must handle null.
         */
        fun showMiddleCategoryFragment(category: SearchCategory?)
        fun showSmallCategoryFragment(category: SearchCategory?)
        fun showSmallCategoryProductsFragmentCategory(category: SearchCategory?, level: Int)
        fun showSmallCategoryProductsFragmentTag(tagitem: String)

        /**
         * The callback gets true when nothing was left to pop, so the activity handles the back
         * press itself.
         */
        fun onBackPressed(callback: (Boolean) -> Unit)
        fun showProfile(id: String)
        fun gotoPageFromLink(url: String?)
        fun showWishList()
        fun showAldelioStoreFragment(path: String?)
        fun showWishListFragment()
        fun gotoCampaign()
        fun gotoEditAddress()
        fun gotoHistoryBuy()
        fun gotoPaymentMethod()
        fun gotoStoreFAQ()
        fun gotoStoreUseGuide()
        fun gotoStoreRequest()
    }
}
