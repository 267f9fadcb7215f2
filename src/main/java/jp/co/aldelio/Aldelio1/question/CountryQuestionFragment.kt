/*
 * Lets the user answer a country question with a four-column grid of eight fixed countries and a
 * button that opens a dialog listing many more. Either choice ends the question by passing a
 * numeric id and a country code to QuestionActivity.onFinishQuestion. onViewCreated fills the grid
 * through CountryAdapter and wires the button to showOtherCountries. That method builds a new
 * AlertDialog around an inflated popup, stores it in the dialog field, and fills an
 * OtherCountriesAdapter from countryList with this fragment as the click listener. Grid taps call
 * the activity directly from the adapter, while popup taps come back through onCountryClick, which
 * dismisses the stored dialog first.
 */
package jp.co.aldelio.Aldelio1.question

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.load
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder

/**
 * Serves as both the screen and the OnCountryClickListener for the popup list. That lets the popup
 * adapter report a choice back here, where the open dialog can be closed before the activity is
 * told.
 */
class CountryQuestionFragment : BaseFragment(), OnCountryClickListener {

    /**
     * Uses the class's simple name as the tag required by BaseFragment.
     */
    override val logTag: String = CountryQuestionFragment::class.java.simpleName
    /**
     * Supplies the layout resource to BaseFragment. It must contain the recycler and the "other
     * countries" button looked up below, or the lazy lookups return null for the non-null types
     * and fail on first use.
     */
    override fun getLayout(): Int { return R.layout.fragment_question_country }
    /**
     * The lazy lookup runs on first access and caches the result. It depends on view being
     * non-null, so it may only be touched after the view exists, which holds when it is first read
     * in setupRecyclerView from onViewCreated.
     */
    private val recyclerView: RecyclerView by lazy { view!!.findViewById<RecyclerView>(R.id.recycler_fragment_country) }
    /**
     * Also lazy and view-dependent. It is first read in onViewCreated, after super.onViewCreated,
     * when the fragment's view is already available.
     */
    private val otherButton: Button by lazy { view!!.findViewById<Button>(R.id.button_other_countries_fragment_country) }
    /**
     * Holds the most recently built popup dialog so that onCountryClick can close it. It is
     * assigned only in showOtherCountries. Every popup click listener is created there after the
     * assignment, so onCountryClick is never reached through the popup before this is set.
     */
    private lateinit var dialog: AlertDialog

    /**
     * Runs once the fragment's view exists, which is the earliest point where the lazy view
     * lookups above can succeed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Lets BaseFragment complete its own view setup before this fragment touches child views.
        super.onViewCreated(view, savedInstanceState)
        // Fills the grid with the eight fixed countries before any user interaction can occur.
        setupRecyclerView()
        // Each tap of the button opens a fresh dialog through showOtherCountries. Nothing here
        // prevents a second dialog if the button is tapped again while one is showing.
        otherButton.setOnClickListener { showOtherCountries() }
    }

    /**
     * Suppresses the lint warning about inflating with a null parent. The popup view is created
     * before any dialog exists to act as its parent, so there is nothing to pass.
     */
    @SuppressLint("InflateParams")
    private fun showOtherCountries() {
        // Inflates the popup with no root, so its layout parameters are resolved when the
        // AlertDialog sets it as its content.
        val popupView = LayoutInflater.from(mContext).inflate(R.layout.popup_other_countries, null)
        // The builder only receives the custom view, so the dialog's title, buttons and list all
        // come from popup_other_countries.
        val builder: AlertDialog.Builder = AlertDialog.Builder(mContext)
            .setView(popupView)
        // Replaces any earlier dialog reference. After several openings, onCountryClick and the
        // popup buttons act on the newest dialog; the close and cancel lambdas read the field when
        // clicked.
        dialog = builder.create()
        // Showing the dialog before wiring the buttons is harmless. popupView was already
        // inflated, so the findViewById calls below find their children regardless of whether the
        // dialog is on screen.
        dialog.show()
        // Looked up by id in the popup layout. The lookup is non-null only if
        // popup_other_countries declares this ImageButton.
        val closeButton = popupView.findViewById<ImageButton>(R.id.button_close_popup_other_countries)
        // The cancel button and the close button below do the same thing: they dismiss the dialog
        // without reporting any country.
        popupView.findViewById<Button>(R.id.button_cancel_popup_other_countries).setOnClickListener {
            // Reads the field at click time, so it closes whichever dialog the field holds when
            // the button is pressed.
            dialog.dismiss()
        }
        // A second dismissal path that mirrors cancel.
        closeButton.setOnClickListener { dialog.dismiss() }
        // This local shadows the fragment's recyclerView property. Everything below configures the
        // popup's list, not the grid on the main screen.
        val recyclerView = popupView.findViewById<RecyclerView>(R.id.recycler_popup_other_countries)
        // Passes this fragment as the listener, so a popup tap calls onCountryClick instead of
        // contacting the activity from inside the adapter.
        OtherCountriesAdapter(mContext, this).let {
            // Loads the whole countryList in its declared order. Every entry has countryID "99",
            // so the upper-case isocode is the only field that tells a popup choice apart.
            it.addAll(countryList)
            // Attaches the adapter only after it has been filled, so the list is populated when it
            // is first laid out.
            recyclerView.adapter = it
        }
    }

    /**
     * Called by OtherCountriesAdapter when a popup row is tapped. It closes the dialog first, then
     * forwards the choice to the host activity. The cast of mContext to QuestionActivity is
     * unchecked, so a different host throws ClassCastException. country!! throws if the adapter
     * hands over a null item. countryID.toInt() turns "99" into 99, so a tap on "Afghanistan"
     * sends 99 and "AF".
     */
    override fun onCountryClick(country: Country?) {
        // This must run before onFinishQuestion so the popup does not stay on screen over whatever
        // the activity does next. The dialog field is set by then, because only listeners created
        // in showOtherCountries lead here.
        dialog.dismiss()
        (mContext as QuestionActivity).onFinishQuestion(country!!.countryID.toInt(), country.isocode)
    }

    /**
     * Sets up the main grid. It must run after the view exists, because it reads the lazy
     * recyclerView property.
     */
    private fun setupRecyclerView() {
        // Four columns split the eight countries into two rows. Japan, Thailand, China and Vietnam
        // fill the first row; Taiwan, Korea, Hong Kong and USA fill the second.
        recyclerView.layoutManager = GridLayoutManager(mContext, 4)
        // CountryAdapter receives only a context and no listener. Its rows call QuestionActivity
        // themselves, so grid choices never pass through onCountryClick or touch the dialog field.
        CountryAdapter(mContext).let {
            // A new list is built on each call, and the adapter shows it in list order.
            it.addAll(getCountries())
            // The adapter is attached after it has been filled, matching the popup's order of
            // steps.
            recyclerView.adapter = it
        }
    }

    /**
     * Returns the fixed grid entries. List order sets the grid position, while countryID sets the
     * number sent to the activity. The ids are not in list order: the third cell, China, sends 1,
     * and the fifth cell, Taiwan, sends 2. Unlike the popup entries, these codes are lower-case.
     */
    private fun getCountries(): List<Country> {
        // Each countryID here is a distinct digit string, so toInt() on click gives a different
        // number per cell. Tapping "Korea" sends 6 with "kr".
        return listOf(
            Country("5", "Japan", R.drawable.jp, "jp"),
            Country("7", "Thailand", R.drawable.th, "th"),
            Country("1", "China", R.drawable.cn, "cn"),
            Country("8", "Vietnam", R.drawable.vn, "vn"),
            Country("2", "Taiwan", R.drawable.tw, "tw"),
            Country("6", "Korea", R.drawable.kr, "kr"),
            Country("3", "Hong Kong", R.drawable.hk, "hk"),
            Country("4", "USA", R.drawable.us, "us")
        )
    }

    /**
     * Binds the fixed grid. Unlike OtherCountriesAdapter, it handles clicks itself by calling
     * QuestionActivity directly rather than going through a listener.
     */
    class CountryAdapter(private val context: Context): BaseRecyclerAdapter<Country>() {
        /**
         * Tag required by BaseRecyclerAdapter.
         */
        override val logTag: String = CountryAdapter::class.java.simpleName
        /**
         * Row layout handed to BaseRecyclerAdapter. It must contain the image and text ids looked
         * up in onBindViewHolder.
         */
        override val getLayout: Int = R.layout.recyclerview_fragment_country

        /**
         * Sets the flag image, the title and a click handler on each bound row. The handler
         * captures this position's country, so a recycled row's handler is replaced on the next
         * bind.
         */
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            // itemList is read with safe calls below, because its element here is treated as
            // nullable.
            val country = itemList[position]
            // apply scopes the calls to the row's root view, so findViewById and
            // setOnClickListener act on that row.
            holder.itemView.apply {
                // Hands the flag's drawable resource id to the load extension along with the
                // adapter's context.
                findViewById<ImageView>(R.id.image_recyclerview_country).load(context, country?.drawable)
                // Shows the English title. A null item leaves the text null.
                findViewById<TextView>(R.id.text_recyclerview_country).apply { text = country?.title }
                // The whole row is the click target, not only the image or the text.
                setOnClickListener {
                  // This safe cast gives null when the context is not a QuestionActivity, and the
                  // tap then does nothing. onCountryClick, by contrast, uses a hard cast.
                  val question = (context as? QuestionActivity)
                      // country!! throws on a null item. countryID.toInt() turns, for example, "5"
                      // into 5, so a tap on "Japan" sends 5 and "jp".
                      question?.onFinishQuestion(country!!.countryID.toInt(), country.isocode)
                }
            }
        }
    }

    // Countries offered in the "other countries" popup
    private val countryList = listOf(
        Country(countryID = "99", title = "Afghanistan", drawable = R.drawable.af, isocode = "AF"),
        Country(countryID = "99", title = "\u00c5land Islands", drawable = R.drawable.ax, isocode = "AX"),
        Country(countryID = "99", title = "Albania", drawable = R.drawable.al, isocode = "AL"),
        Country(countryID = "99", title = "Algeria", drawable = R.drawable.dz, isocode = "DZ"),
        Country(countryID = "99", title = "American Samoa", drawable = R.drawable.`as`, isocode = "AS"),
        Country(countryID = "99", title = "Andorra", drawable = R.drawable.ad, isocode = "AD"),
        Country(countryID = "99", title = "Angola", drawable = R.drawable.ao, isocode = "AO"),
        Country(countryID = "99", title = "Anguilla", drawable = R.drawable.ai, isocode = "AI"),
        Country(countryID = "99", title = "Antarctica", drawable = R.drawable.aq, isocode = "AQ"),
        Country(countryID = "99", title = "Antigua And Barbuda", drawable = R.drawable.ag, isocode = "AG"),
        Country(countryID = "99", title = "Argentina", drawable = R.drawable.ar, isocode = "AR"),
        Country(countryID = "99", title = "Armenia", drawable = R.drawable.am, isocode = "AM"),
        Country(countryID = "99", title = "Aruba", drawable = R.drawable.aw, isocode = "AW"),
        Country(countryID = "99", title = "Australia", drawable = R.drawable.au, isocode = "AU"),
        Country(countryID = "99", title = "Austria", drawable = R.drawable.at, isocode = "AT"),
        Country(countryID = "99", title = "Azerbaijan", drawable = R.drawable.az, isocode = "AZ"),
        Country(countryID = "99", title = "Bahamas", drawable = R.drawable.bs, isocode = "BS"),
        Country(countryID = "99", title = "Bahrain", drawable = R.drawable.bh, isocode = "BH"),
        Country(countryID = "99", title = "Bangladesh", drawable = R.drawable.bd, isocode = "BD"),
        Country(countryID = "99", title = "Barbados", drawable = R.drawable.bb, isocode = "BB"),
        Country(countryID = "99", title = "Belarus", drawable = R.drawable.by, isocode = "BY"),
        Country(countryID = "99", title = "Belgium", drawable = R.drawable.be, isocode = "BE"),
        Country(countryID = "99", title = "Belize", drawable = R.drawable.bz, isocode = "BZ"),
        Country(countryID = "99", title = "Benin", drawable = R.drawable.bj, isocode = "BJ"),
        Country(countryID = "99", title = "Bermuda", drawable = R.drawable.bm, isocode = "BM"),
        Country(countryID = "99", title = "Bhutan", drawable = R.drawable.bt, isocode = "BT"),
        Country(countryID = "99", title = "Bolivia", drawable = R.drawable.ic_bo, isocode = "BO"),
        Country(countryID = "99", title = "Bonaire", drawable = R.drawable.bq, isocode = "BQ"),
        Country(countryID = "99", title = "Bosnia And Herzegowina", drawable = R.drawable.ba, isocode = "BA"),
        Country(countryID = "99", title = "Botswana", drawable = R.drawable.bw, isocode = "BW"),
        Country(countryID = "99", title = "Bouvet Island", drawable = R.drawable.bv, isocode = "BV"),
        Country(countryID = "99", title = "Brazil", drawable = R.drawable.br, isocode = "BR"),
        Country(countryID = "99", title = "British Indian Ocean Territory", drawable = R.drawable.io, isocode = "IO"),
        Country(countryID = "99", title = "Brunei Darussalam", drawable = R.drawable.bn, isocode = "BN"),
        Country(countryID = "99", title = "Bulgaria", drawable = R.drawable.bg, isocode = "BG"),
        Country(countryID = "99", title = "Burkina Faso", drawable = R.drawable.bf, isocode = "BF"),
        Country(countryID = "99", title = "Burundi", drawable = R.drawable.bi, isocode = "BI"),
        Country(countryID = "99", title = "Cambodia", drawable = R.drawable.kh, isocode = "KH"),
        Country(countryID = "99", title = "Cameroon", drawable = R.drawable.cm, isocode = "CM"),
        Country(countryID = "99", title = "Canada", drawable = R.drawable.ca, isocode = "CA"),
        Country(countryID = "99", title = "Cape Verde", drawable = R.drawable.cv, isocode = "CV"),
        Country(countryID = "99", title = "Cayman Islands", drawable = R.drawable.ky, isocode = "KY"),
        Country(countryID = "99", title = "Central African Republic", drawable = R.drawable.cf, isocode = "CF"),
        Country(countryID = "99", title = "Chad", drawable = R.drawable.td, isocode = "TD"),
        Country(countryID = "99", title = "Chile", drawable = R.drawable.cl, isocode = "CL"),
        Country(countryID = "99", title = "China", drawable = R.drawable.cn, isocode = "CN"),
        Country(countryID = "99", title = "Christmas Island", drawable = R.drawable.cx, isocode = "CX"),
        Country(countryID = "99", title = "Cocos (Keeling) Islands", drawable = R.drawable.cc, isocode = "CC"),
        Country(countryID = "99", title = "Colombia", drawable = R.drawable.co, isocode = "CO"),
        Country(countryID = "99", title = "Comoros", drawable = R.drawable.km, isocode = "KM"),
        Country(countryID = "99", title = "Congo", drawable = R.drawable.cg, isocode = "CG"),
        Country(countryID = "99", title = "Cook Islands", drawable = R.drawable.ck, isocode = "CK"),
        Country(countryID = "99", title = "Costa Rica", drawable = R.drawable.cr, isocode = "CR"),
        Country(countryID = "99", title = "Croatia (Hrvatska)", drawable = R.drawable.hr, isocode = "HR"),
        Country(countryID = "99", title = "Cuba", drawable = R.drawable.cu, isocode = "CU"),
        Country(countryID = "99", title = "Cura\u00e7ao", drawable = R.drawable.cw, isocode = "CW"),
        Country(countryID = "99", title = "Cyprus", drawable = R.drawable.cy, isocode = "CY"),
        Country(countryID = "99", title = "Czech Republic", drawable = R.drawable.cz, isocode = "CZ"),
        Country(countryID = "99", title = "C\u00f4te d'Ivoire", drawable = R.drawable.ci, isocode = "CI"),
        Country(countryID = "99", title = "Democratic Republic of the Congo", drawable = R.drawable.cd, isocode = "CD"),
        Country(countryID = "99", title = "Denmark", drawable = R.drawable.dk, isocode = "DK"),
        Country(countryID = "99", title = "Djibouti", drawable = R.drawable.dj, isocode = "DJ"),
        Country(countryID = "99", title = "Dominica", drawable = R.drawable.dm, isocode = "DM"),
        Country(countryID = "99", title = "Dominican Republic", drawable = R.drawable.doo, isocode = "DO"),
        Country(countryID = "99", title = "EU", drawable = R.drawable.eu, isocode = "EU"),
        Country(countryID = "99", title = "Ecuador", drawable = R.drawable.ec, isocode = "EC"),
        Country(countryID = "99", title = "Egypt", drawable = R.drawable.eg, isocode = "EG"),
        Country(countryID = "99", title = "El Salvador", drawable = R.drawable.sv, isocode = "SV"),
        Country(countryID = "99", title = "Equatorial Guinea", drawable = R.drawable.gq, isocode = "GQ"),
        Country(countryID = "99", title = "Eritrea", drawable = R.drawable.er, isocode = "ER"),
        Country(countryID = "99", title = "Estonia", drawable = R.drawable.ee, isocode = "EE"),
        Country(countryID = "99", title = "Ethiopia", drawable = R.drawable.et, isocode = "ET"),
        Country(countryID = "99", title = "Falkland Islands (Malvinas)", drawable = R.drawable.fk, isocode = "FK"),
        Country(countryID = "99", title = "Faroe Islands", drawable = R.drawable.fo, isocode = "FO"),
        Country(countryID = "99", title = "Fiji", drawable = R.drawable.fj, isocode = "FJ"),
        Country(countryID = "99", title = "Finland", drawable = R.drawable.fi, isocode = "FI"),
        Country(countryID = "99", title = "France", drawable = R.drawable.fr, isocode = "FR"),
        Country(countryID = "99", title = "French Guiana", drawable = R.drawable.gf, isocode = "GF"),
        Country(countryID = "99", title = "French Polynesia", drawable = R.drawable.pf, isocode = "PF"),
        Country(countryID = "99", title = "French Southern Territories", drawable = R.drawable.tf, isocode = "TF"),
        Country(countryID = "99", title = "Gabon", drawable = R.drawable.ga, isocode = "GA"),
        Country(countryID = "99", title = "Gambia", drawable = R.drawable.gm, isocode = "GM"),
        Country(countryID = "99", title = "Georgia", drawable = R.drawable.ge, isocode = "GE"),
        Country(countryID = "99", title = "Germany", drawable = R.drawable.de, isocode = "DE"),
        Country(countryID = "99", title = "Ghana", drawable = R.drawable.gh, isocode = "GH"),
        Country(countryID = "99", title = "Gibraltar", drawable = R.drawable.gi, isocode = "GI"),
        Country(countryID = "99", title = "Great Britain(United Kingdom)", drawable = R.drawable.gb, isocode = "GB"),
        Country(countryID = "99", title = "Greece", drawable = R.drawable.gr, isocode = "GR"),
        Country(countryID = "99", title = "Greenland", drawable = R.drawable.gl, isocode = "GL"),
        Country(countryID = "99", title = "Grenada", drawable = R.drawable.gd, isocode = "GD"),
        Country(countryID = "99", title = "Guadeloupe", drawable = R.drawable.gp, isocode = "GP"),
        Country(countryID = "99", title = "Guam", drawable = R.drawable.gu, isocode = "GU"),
        Country(countryID = "99", title = "Guatemala", drawable = R.drawable.gt, isocode = "GT"),
        Country(countryID = "99", title = "Guernsey", drawable = R.drawable.gg, isocode = "GG"),
        Country(countryID = "99", title = "Guinea", drawable = R.drawable.gn, isocode = "GN"),
        Country(countryID = "99", title = "Guinea-Bissau", drawable = R.drawable.gw, isocode = "GW"),
        Country(countryID = "99", title = "Guyana", drawable = R.drawable.gy, isocode = "GY"),
        Country(countryID = "99", title = "Haiti", drawable = R.drawable.ht, isocode = "HT"),
        Country(countryID = "99", title = "Heard And Mc Donald Islands", drawable = R.drawable.hm, isocode = "HM"),
        Country(countryID = "99", title = "Honduras", drawable = R.drawable.hn, isocode = "HN"),
        Country(countryID = "99", title = "Hong Kong", drawable = R.drawable.hk, isocode = "HK"),
        Country(countryID = "99", title = "Hungary", drawable = R.drawable.hu, isocode = "HU"),
        Country(countryID = "99", title = "Iceland", drawable = R.drawable.iss, isocode = "IS"),
        Country(countryID = "99", title = "India", drawable = R.drawable.`in`, isocode = "IN"),
        Country(countryID = "99", title = "Indonesia", drawable = R.drawable.id, isocode = "ID"),
        Country(countryID = "99", title = "Iran (Islamic Republic Of)", drawable = R.drawable.ir, isocode = "IR"),
        Country(countryID = "99", title = "Iraq", drawable = R.drawable.iq, isocode = "IQ"),
        Country(countryID = "99", title = "Ireland", drawable = R.drawable.ie, isocode = "IE"),
        Country(countryID = "99", title = "Isle of Man", drawable = R.drawable.im, isocode = "IM"),
        Country(countryID = "99", title = "Israel", drawable = R.drawable.il, isocode = "IL"),
        Country(countryID = "99", title = "Italy", drawable = R.drawable.it, isocode = "IT"),
        Country(countryID = "99", title = "Jamaica", drawable = R.drawable.jm, isocode = "JM"),
        Country(countryID = "99", title = "Jersey", drawable = R.drawable.ic_je, isocode = "JE"),
        Country(countryID = "99", title = "Jordan", drawable = R.drawable.jo, isocode = "JO"),
        Country(countryID = "99", title = "Kazakhstan", drawable = R.drawable.kz, isocode = "KZ"),
        Country(countryID = "99", title = "Kenya", drawable = R.drawable.ke, isocode = "KE"),
        Country(countryID = "99", title = "Kiribati", drawable = R.drawable.ki, isocode = "KI"),
        Country(countryID = "99", title = "Korea(North)", drawable = R.drawable.kp, isocode = "KP"),
        Country(countryID = "99", title = "Korea", drawable = R.drawable.kr, isocode = "KR"),
        Country(countryID = "99", title = "Kuwait", drawable = R.drawable.kw, isocode = "KW"),
        Country(countryID = "99", title = "Kyrgyzstan", drawable = R.drawable.kg, isocode = "KG"),
        Country(countryID = "99", title = "Laos", drawable = R.drawable.la, isocode = "LA"),
        Country(countryID = "99", title = "Latvia", drawable = R.drawable.lv, isocode = "LV"),
        Country(countryID = "99", title = "Lebanon", drawable = R.drawable.lb, isocode = "LB"),
        Country(countryID = "99", title = "Lesotho", drawable = R.drawable.ls, isocode = "LS"),
        Country(countryID = "99", title = "Liberia", drawable = R.drawable.lr, isocode = "LR"),
        Country(countryID = "99", title = "Libyan Arab Jamahiriya", drawable = R.drawable.ly, isocode = "LY"),
        Country(countryID = "99", title = "Liechtenstein", drawable = R.drawable.li, isocode = "LI"),
        Country(countryID = "99", title = "Lithuania", drawable = R.drawable.lt, isocode = "LT"),
        Country(countryID = "99", title = "Luxembourg", drawable = R.drawable.lu, isocode = "LU"),
        Country(countryID = "99", title = "Macau", drawable = R.drawable.mo, isocode = "MO"),
        Country(countryID = "99", title = "Macedonia", drawable = R.drawable.mk, isocode = "MK"),
        Country(countryID = "99", title = "Madagascar", drawable = R.drawable.mg, isocode = "MG"),
        Country(countryID = "99", title = "Malawi", drawable = R.drawable.mw, isocode = "MW"),
        Country(countryID = "99", title = "Malaysia", drawable = R.drawable.my, isocode = "MY"),
        Country(countryID = "99", title = "Maldives", drawable = R.drawable.mv, isocode = "MV"),
        Country(countryID = "99", title = "Mali", drawable = R.drawable.ml, isocode = "ML"),
        Country(countryID = "99", title = "Malta", drawable = R.drawable.ic_mt, isocode = "MT"),
        Country(countryID = "99", title = "Marshall Islands", drawable = R.drawable.mh, isocode = "MH"),
        Country(countryID = "99", title = "Martinique", drawable = R.drawable.mq, isocode = "MQ"),
        Country(countryID = "99", title = "Mauritania", drawable = R.drawable.mr, isocode = "MR"),
        Country(countryID = "99", title = "Mauritius", drawable = R.drawable.mu, isocode = "MU"),
        Country(countryID = "99", title = "Mayotte", drawable = R.drawable.yt, isocode = "YT"),
        Country(countryID = "99", title = "Mexico", drawable = R.drawable.mx, isocode = "MX"),
        Country(countryID = "99", title = "Micronesia", drawable = R.drawable.fm, isocode = "FM"),
        Country(countryID = "99", title = "Moldova", drawable = R.drawable.md, isocode = "MD"),
        Country(countryID = "99", title = "Monaco", drawable = R.drawable.mc, isocode = "MC"),
        Country(countryID = "99", title = "Mongolia", drawable = R.drawable.mn, isocode = "MN"),
        Country(countryID = "99", title = "Montenegro", drawable = R.drawable.me, isocode = "ME"),
        Country(countryID = "99", title = "Montserrat", drawable = R.drawable.ms, isocode = "MS"),
        Country(countryID = "99", title = "Morocco", drawable = R.drawable.ma, isocode = "MA"),
        Country(countryID = "99", title = "Mozambique", drawable = R.drawable.mz, isocode = "MZ"),
        Country(countryID = "99", title = "Myanmar", drawable = R.drawable.mm, isocode = "MM"),
        Country(countryID = "99", title = "Namibia", drawable = R.drawable.na, isocode = "NA"),
        Country(countryID = "99", title = "Nauru", drawable = R.drawable.nr, isocode = "NR"),
        Country(countryID = "99", title = "Nepal", drawable = R.drawable.np, isocode = "NP"),
        Country(countryID = "99", title = "Netherlands", drawable = R.drawable.nl, isocode = "NL"),
        Country(countryID = "99", title = "New Caledonia", drawable = R.drawable.nc, isocode = "NC"),
        Country(countryID = "99", title = "New Zealand", drawable = R.drawable.nz, isocode = "NZ"),
        Country(countryID = "99", title = "Nicaragua", drawable = R.drawable.ni, isocode = "NI"),
        Country(countryID = "99", title = "Niger", drawable = R.drawable.ne, isocode = "NE"),
        Country(countryID = "99", title = "Nigeria", drawable = R.drawable.ng, isocode = "NG"),
        Country(countryID = "99", title = "Niue", drawable = R.drawable.nu, isocode = "NU"),
        Country(countryID = "99", title = "Norfolk Island", drawable = R.drawable.nf, isocode = "NF"),
        Country(countryID = "99", title = "Northern Mariana Islands", drawable = R.drawable.mp, isocode = "MP"),
        Country(countryID = "99", title = "Norway", drawable = R.drawable.no, isocode = "NO"),
        Country(countryID = "99", title = "Oman", drawable = R.drawable.om, isocode = "OM"),
        Country(countryID = "99", title = "Pakistan", drawable = R.drawable.pk, isocode = "PK"),
        Country(countryID = "99", title = "Palau", drawable = R.drawable.pw, isocode = "PW"),
        Country(countryID = "99", title = "Palestina", drawable = R.drawable.ps, isocode = "PS"),
        Country(countryID = "99", title = "Panama", drawable = R.drawable.pa, isocode = "PA"),
        Country(countryID = "99", title = "Papua New Guinea", drawable = R.drawable.pg, isocode = "PG"),
        Country(countryID = "99", title = "Paraguay", drawable = R.drawable.py, isocode = "PY"),
        Country(countryID = "99", title = "Peru", drawable = R.drawable.pe, isocode = "PE"),
        Country(countryID = "99", title = "Philippines", drawable = R.drawable.ph, isocode = "PH"),
        Country(countryID = "99", title = "Pitcairn", drawable = R.drawable.pn, isocode = "PN"),
        Country(countryID = "99", title = "Poland", drawable = R.drawable.pl, isocode = "PL"),
        Country(countryID = "99", title = "Portugal", drawable = R.drawable.pt, isocode = "PT"),
        Country(countryID = "99", title = "Puerto Rico", drawable = R.drawable.pr, isocode = "PR"),
        Country(countryID = "99", title = "Qatar", drawable = R.drawable.qa, isocode = "QA"),
        Country(countryID = "99", title = "Reunion", drawable = R.drawable.re, isocode = "RE"),
        Country(countryID = "99", title = "Romania", drawable = R.drawable.ro, isocode = "RO"),
        Country(countryID = "99", title = "Russian Federation", drawable = R.drawable.ru, isocode = "RU"),
        Country(countryID = "99", title = "Rwanda", drawable = R.drawable.rw, isocode = "RW"),
        Country(countryID = "99", title = "Saint Barth\u00e9lemy", drawable = R.drawable.bl, isocode = "BL"),
        Country(countryID = "99", title = "Saint Kitts And Nevis", drawable = R.drawable.kn, isocode = "KN"),
        Country(countryID = "99", title = "Saint Lucia", drawable = R.drawable.lc, isocode = "LC"),
        Country(countryID = "99", title = "Saint Vincent And The Grenadines", drawable = R.drawable.vc, isocode = "VC"),
        Country(countryID = "99", title = "Samoa", drawable = R.drawable.ws, isocode = "WS"),
        Country(countryID = "99", title = "San Marino", drawable = R.drawable.sm, isocode = "SM"),
        Country(countryID = "99", title = "Sao Tome And Principe", drawable = R.drawable.st, isocode = "ST"),
        Country(countryID = "99", title = "Saudi Arabia", drawable = R.drawable.sa, isocode = "SA"),
        Country(countryID = "99", title = "Senegal", drawable = R.drawable.sn, isocode = "SN"),
        Country(countryID = "99", title = "Serbia", drawable = R.drawable.ic_rs, isocode = "RS"),
        Country(countryID = "99", title = "Seychelles", drawable = R.drawable.sc, isocode = "SC"),
        Country(countryID = "99", title = "Sierra Leone", drawable = R.drawable.sl, isocode = "SL"),
        Country(countryID = "99", title = "Singapore", drawable = R.drawable.sg, isocode = "SG"),
        Country(countryID = "99", title = "Sint Maarten", drawable = R.drawable.sx, isocode = "SX"),
        Country(countryID = "99", title = "Slovakia (Slovak Republic)", drawable = R.drawable.sk, isocode = "SK"),
        Country(countryID = "99", title = "Slovenia", drawable = R.drawable.si, isocode = "SI"),
        Country(countryID = "99", title = "Solomon Islands", drawable = R.drawable.sb, isocode = "SB"),
        Country(countryID = "99", title = "Somalia", drawable = R.drawable.so, isocode = "SO"),
        Country(countryID = "99", title = "South Africa", drawable = R.drawable.za, isocode = "ZA"),
        Country(countryID = "99", title = "South Georgia And The South Sandwich Islands", drawable = R.drawable.gs, isocode = "GS"),
        Country(countryID = "99", title = "South Sudan", drawable = R.drawable.ss, isocode = "SS"),
        Country(countryID = "99", title = "Spain", drawable = R.drawable.ic_es, isocode = "ES"),
        Country(countryID = "99", title = "Sri Lanka", drawable = R.drawable.lk, isocode = "LK"),
        Country(countryID = "99", title = "St. Helena", drawable = R.drawable.ic_sh, isocode = "SH"),
        Country(countryID = "99", title = "St. Pierre And Miquelon", drawable = R.drawable.pm, isocode = "PM"),
        Country(countryID = "99", title = "Sudan", drawable = R.drawable.sd, isocode = "SD"),
        Country(countryID = "99", title = "Suriname", drawable = R.drawable.sr, isocode = "SR"),
        Country(countryID = "99", title = "Svalbard And Jan Mayen Islands", drawable = R.drawable.sj, isocode = "SJ"),
        Country(countryID = "99", title = "Swaziland", drawable = R.drawable.sz, isocode = "SZ"),
        Country(countryID = "99", title = "Sweden", drawable = R.drawable.se, isocode = "SE"),
        Country(countryID = "99", title = "Switzerland", drawable = R.drawable.ch, isocode = "CH"),
        Country(countryID = "99", title = "Syrian Arab Republic", drawable = R.drawable.sy, isocode = "SY"),
        Country(countryID = "99", title = "Tajikistan", drawable = R.drawable.tj, isocode = "TJ"),
        Country(countryID = "99", title = "Tanzania", drawable = R.drawable.tz, isocode = "TZ"),
        Country(countryID = "99", title = "Timor-Leste", drawable = R.drawable.tl, isocode = "TL"),
        Country(countryID = "99", title = "Togo", drawable = R.drawable.tg, isocode = "TG"),
        Country(countryID = "99", title = "Tokelau", drawable = R.drawable.tk, isocode = "TK"),
        Country(countryID = "99", title = "Tonga", drawable = R.drawable.to, isocode = "TO"),
        Country(countryID = "99", title = "Trinidad And Tobago", drawable = R.drawable.tt, isocode = "TT"),
        Country(countryID = "99", title = "Tunisia", drawable = R.drawable.tn, isocode = "TN"),
        Country(countryID = "99", title = "Turkey", drawable = R.drawable.tr, isocode = "TR"),
        Country(countryID = "99", title = "Turkmenistan", drawable = R.drawable.tm, isocode = "TM"),
        Country(countryID = "99", title = "Turks And Caicos Islands", drawable = R.drawable.tc, isocode = "TC"),
        Country(countryID = "99", title = "Tuvalu", drawable = R.drawable.tv, isocode = "TV"),
        Country(countryID = "99", title = "Uganda", drawable = R.drawable.ug, isocode = "UG"),
        Country(countryID = "99", title = "Ukraine", drawable = R.drawable.ua, isocode = "UA"),
        Country(countryID = "99", title = "United Arab Emirates", drawable = R.drawable.ae, isocode = "AE"),
        Country(countryID = "99", title = "United States Minor Outlying Islands", drawable = R.drawable.um, isocode = "UM"),
        Country(countryID = "99", title = "United States", drawable = R.drawable.us, isocode = "US"),
        Country(countryID = "99", title = "Uruguay", drawable = R.drawable.uy, isocode = "UY"),
        Country(countryID = "99", title = "Uzbekistan", drawable = R.drawable.uz, isocode = "UZ"),
        Country(countryID = "99", title = "Vanuatu", drawable = R.drawable.vu, isocode = "VU"),
        Country(countryID = "99", title = "Vatican City State (Holy See)", drawable = R.drawable.va, isocode = "VA"),
        Country(countryID = "99", title = "Venezuela", drawable = R.drawable.ve, isocode = "VE"),
        Country(countryID = "99", title = "Virgin Islands (British)", drawable = R.drawable.vg, isocode = "VG"),
        Country(countryID = "99", title = "Virgin Islands (U.S.)", drawable = R.drawable.vi, isocode = "VI"),
        Country(countryID = "99", title = "Wallis And Futuna Islands", drawable = R.drawable.wf, isocode = "WF"),
        Country(countryID = "99", title = "Western Sahara", drawable = R.drawable.eh, isocode = "EH"),
        Country(countryID = "99", title = "Yemen", drawable = R.drawable.ye, isocode = "YE"),
        Country(countryID = "99", title = "Zambia", drawable = R.drawable.zm, isocode = "ZM"),
        Country(countryID = "99", title = "Zimbabwe", drawable = R.drawable.zw, isocode = "ZW")
    )

    /**
     * Binds the long list inside the popup dialog. It reports taps only through the given
     * listener, which lets the fragment dismiss its dialog before the activity is called.
     */
    class OtherCountriesAdapter(private val context: Context,
                                private val listener: OnCountryClickListener):
        BaseRecyclerAdapter<CountryQuestionFragment.Country>() {
        // Tag required by BaseRecyclerAdapter.
        override val logTag: String = OtherCountriesAdapter::class.java.simpleName
        // Row layout for popup entries. It must declare the image and text ids used in
        // onBindViewHolder.
        override val getLayout: Int = R.layout.recyclerview_other_countries

        // Sets the flag, the title and a click handler on each row. The handler forwards the
        // possibly null item unchanged, and onCountryClick then applies !! to it.
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            // Read by position. The item captured by the click lambda below is the one bound at
            // this position.
            val item = itemList[position]
            // Scopes the lookups and the click listener to this row's root view.
            holder.itemView.apply {
                // Passes the flag's drawable resource id to the load extension. A null item yields
                // a null id.
                findViewById<ImageView>(R.id.image_recyclerview_other_countries).load(context, item?.drawable)
                // Shows the display title.
                findViewById<TextView>(R.id.text_recyclerview_other_countries).apply { text = item?.title }
                // Delegates to the listener instead of calling the activity. The listener is the
                // fragment, which owns the dialog that has to be closed.
                setOnClickListener { listener.onCountryClick(item) }
            }
        }
    }

    /**
     * Holds one selectable entry. countryID is a digit string converted with toInt() on selection,
     * title is the shown label, drawable is a resource id for the flag, and isocode is sent to the
     * activity as is. Equality covers all four fields, so the grid's China ("1", "cn") and the
     * popup's China ("99", "CN") are different values.
     */
    data class Country(val countryID: String, val title: String, val drawable: Int, val isocode: String)
}
