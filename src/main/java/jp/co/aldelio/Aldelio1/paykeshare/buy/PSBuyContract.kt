package jp.co.aldelio.Aldelio1.paykeshare.buy

/**
 * Declares the navigation a buy-flow host must offer: each call shows one screen, or pops the
 * current one.
 */
interface PSBuyContract {
    interface View {
        fun showPSRequestDetailFragment()
        fun showPSDetailFragment()
        fun showPSConfirmationFragment()
        fun showPSCompleteFragment()
        fun showPSRegisterCardFragment()
        fun showOriginalProductFragment(originalProductID: String?)
        fun popCurrentFragment()
    }
}
