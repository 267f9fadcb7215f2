/*
 * Decides where the app goes at launch. With no network it hands off to a maintenance screen. With
 * no stored user id it first loads a bundled web page and copies that page's saved session data
 * into local storage. Otherwise it runs startup directly. startup takes a target URL from a
 * notification extra or an opened link, then picks one of three routes from local storage:
 * register a new member, answer the question screen, or show the main fragment (or the tutorial).
 * The user id and language are pushed into the shared Api object before the requests that need
 * them, and permission results are kept in companion flags and forwarded to nested fragments by
 * request code.
 */
package jp.co.aldelio.Aldelio1.main

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.iid.FirebaseInstanceId

import java.util.Locale
import java.util.UUID

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseActivity
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.transact
import jp.co.aldelio.Aldelio1.common.extension.transactAllowLoss
import jp.co.aldelio.Aldelio1.common.model.ApiToken
import jp.co.aldelio.Aldelio1.common.request.Paykeshare
import jp.co.aldelio.Aldelio1.common.request.UserMemberRegister
import jp.co.aldelio.Aldelio1.common.request.v1UserAdid
import jp.co.aldelio.Aldelio1.common.request.v1UserNotifyVersion
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.common.utils.Permissions
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.eventlogger.EventLogger
import jp.co.aldelio.Aldelio1.maintenance.MaintenanceType
import jp.co.aldelio.Aldelio1.map.MapFragment
import jp.co.aldelio.Aldelio1.map.WantListMapFragment
import jp.co.aldelio.Aldelio1.productdetail.ProductDetailBottomInfoFragment
import jp.co.aldelio.Aldelio1.productdetail.ProductDetailFragment
import jp.co.aldelio.Aldelio1.question.QuestionActivity
import jp.co.aldelio.Aldelio1.tutorial.latest.TutorialActivity
import jp.co.aldelio.Aldelio1.tutorial.old.TutorialFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

/**
 * Hosts one MainFragment instance in R.id.container_activity_main. Both show methods,
 * showTutorialFragment and the back handling use that same instance.
 */
class MainActivity : BaseActivity() {

    companion object {
        /**
         * Plain Int values; sendCameraPermission takes an Int status and puts it unchanged in its
         * JSON body, so passing CAMERA_OFF sends "status":1.
         */
        const val CAMERA_ON = 0
        const val CAMERA_OFF = 1

        /**
         * These flags live in the companion, so they are shared across all MainActivity instances
         * and stay false until onRequestPermissionsResult (or, for the camera flag, onResume) sets
         * them.
         */
        var fineLocationPermissionGranted = false
        var coarseLocationPermissionGranted = false
        var cameraPermissionGranted = false
        var readStoragePermissionGranted = false
        var writeStoragePermissionGranted = false
    }

    /**
     * Stays null until init() runs, and while it is null onBackPressed does nothing at all, not
     * even the default back action.
     */
    private var mainFragmentView: MainContract.View? = null
    private val logTag = MainActivity::class.java.simpleName
    private val logTagStartUp = "StartUp"
    /**
     * Created with the activity and never replaced, so arguments and the enableScan flag set on it
     * carry over to every later transaction.
     */
    private val mainFragment = MainFragment()
    /**
     * When true, the fully-registered route in startUpAfterGetAdid opens TutorialActivity instead
     * of the main fragment.
     */
    private var isQuestionCompleted = false
    private var isFirstOpen: Boolean = true
    /**
     * Lazy so the storage object is built on first use, after the activity context exists;
     * apiToken and every branch below read and write through this one instance.
     */
    internal val localStorage: AldelioStorage by lazy {
        AldelioStorage(this)
    }
    val apiToken: ApiToken by lazy { ApiToken(localStorage) }
    private val cTranslates: Translates by lazy { Translates(this) }

    override fun getLogTag(): String = logTag

    override fun getLayout(): Int = R.layout.activity_main

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Defaults to false when the launching intent has no such extra.
        isQuestionCompleted = intent.getBooleanExtra("isQuestionCompleted", false)

        // The connectivity check comes before any web view or startup work, and the return stops
        // onCreate so neither runs after finish().
        if (!Utils.Connectivity.isConnected(this@MainActivity)) {
            gotoMaintenanceActivity(MaintenanceType.ERROR)
            finish()
            overridePendingTransition(R.anim.enter_from_bottom, R.anim.fade_out)
            return
        }

        // Edittext tap -> pan content above the keyboard
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        // With no stored user id, the bundled page is loaded so its browser storage can be copied
        // over; startup is then called from onPageFinished instead of here.
        if (localStorage.getValueString("user_id") == null) {
            val webView = findViewById<View>(R.id.empty_webview) as WebView?

            if (webView != null) {

                // Remote web debugging is turned on only when the app is built debuggable, judged
                // from the FLAG_DEBUGGABLE bit of applicationInfo.flags.
                WebView.setWebContentsDebuggingEnabled(0 != (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE))
                // JavaScript and DOM storage must be enabled for the evaluateJavascript call in
                // webViewClient to read localStorage.
                webView.settings.javaScriptEnabled = true
                webView.settings.domStorageEnabled = true
                // The client is attached before loadUrl, so onPageFinished fires for this page.
                // webViewClient is a property initializer, which means it is already set when
                // onCreate runs, even though it is declared below.
                webView.setWebViewClient(webViewClient)
                webView.loadUrl("file:///android_asset/www/index.html")
            }
        } else {
            startup()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!Utils.Connectivity.isConnected(this@MainActivity)) {
            gotoMaintenanceActivity(MaintenanceType.ERROR)
            finish()
            overridePendingTransition(R.anim.enter_from_bottom, R.anim.fade_out)
        }

        // checkMaintenance reports through a callback, and a true result swaps this activity for
        // the maintenance screen.
        checkMaintenance {
            if (it) {
                gotoMaintenanceActivity(MaintenanceType.MAINTENANCE)
                finish()
                overridePendingTransition(R.anim.enter_from_bottom, R.anim.fade_out)
            }
        }
        // Only the first entry of Permissions.PERMISSIONS is checked again on resume, and its live
        // state is stored in cameraPermissionGranted.
        cameraPermissionGranted = checkPermission(Permissions.PERMISSIONS[0])
    }

    /**
     * Reads every localStorage key of the loaded page and copies the user, the question answers
     * and the API tokens into local storage, then calls startup.
     */
    private val webViewClient: WebViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {

            if (view != null) {
                // The script folds localStorage into one object, so each value comes back as the
                // stored string, and nested entries such as currentUser are JSON text that must be
                // parsed a second time.
                view.evaluateJavascript("""
                                Object.keys(localStorage).reduce((a, c) => {
                                    a[c] = localStorage[c]
                                    return a
                                }, {})
                            """.trimIndent()
                ) { returnValue ->
                    try {
                        // returnValue は　JSON
                        if (returnValue != "null") {
                            // The callback gets the literal text "null" when the script result is
                            // null, and that case skips parsing and goes straight to startup.
                            val jsonObject = JSONObject(returnValue)
                            var currentUser: String?

                            try {
                                // A missing key makes JSONObject's get throw, and the catch turns
                                // that into the same "null" string a JSON null would give, so both
                                // cases are skipped below.
                                currentUser = jsonObject["currentUser"].toString()
                            } catch (e: JSONException) {
                                currentUser = "null"
                            }

                            if (currentUser != "null") {
                                // If currentUser lacks "id" or "lang", get throws JSONException,
                                // the outer catch logs it and finally still runs startup.
                                val currentUserJson = JSONObject(currentUser)

                                // 保存すべき情報を保存
                                val user_id = currentUserJson["id"].toString()
                                val lang = currentUserJson["lang"].toString()

                                // The check on the text "null" keeps a JSON null from being stored
                                // as the word "null".
                                if (user_id != "null") localStorage.set("user_id", user_id)
                                if (lang != "null") localStorage.set("lang", lang)
                            }

                            var question: String?

                            try {
                                question = jsonObject["question"].toString()
                            } catch (e: JSONException) {
                                question = "null"
                            }

                            if (question != "null") {
                                val questionJson = JSONObject(question)

                                val country = questionJson["country"].toString()
                                val age = questionJson["age"].toString()
                                val gender = questionJson["gender"].toString()

                                if (country != "null") localStorage.set("question_country", country)
                                if (age != "null") localStorage.set("question_age", age)
                                if (gender != "null") localStorage.set("question_gender", gender)

                                // "question" is set to "1" only when all three answers exist, and
                                // startUpAfterGetAdid sends the user to the question screen while
                                // this key is missing.
                                if (country != "null" && age != "null" && gender != "null") {
                                    localStorage.set("question", "1")
                                }
                            }

                            var api_token: String?

                            try {
                                api_token = jsonObject["api_tokens"].toString()
                            } catch (e: JSONException) {
                                api_token = "null"
                            }

                            if (api_token != "null") {
                                val tokenJson = JSONObject(api_token)

                                val accessToken = tokenJson["accessToken"].toString()
                                val refreshToken = tokenJson["refreshToken"].toString()
                                val accessTokenExpired = tokenJson["accessTokenExpired"].toString()
                                val refreshTokenExpired = tokenJson["refreshTokenExpired"].toString()

                                // Tokens are saved only when an access token is present, and the
                                // expiry strings are parsed with toInt, so "3600" becomes 3600.
                                if (accessToken != "null") apiToken.saveToken(
                                    accessToken,
                                    refreshToken,
                                    accessTokenExpired.toInt(),
                                    refreshTokenExpired.toInt()
                                )
                            }
                        }
                    } catch (e: JSONException) {
                        Timber.w(e)
                    } catch (e: IndexOutOfBoundsException) {
                        Timber.w(e)
                    } finally {
                        // finally runs startup after parsing whether it succeeded or threw one of
                        // the two caught exceptions, so a malformed page still lets the app start.
                        startup()
                    }
                }
            } else {
                // A null view skips the copy but still starts the app.
                startup()
            }
            super.onPageFinished(view, url)
        }
    }

    internal fun startup() {

        // Each call logs a new random UUID as the startup event's type.
        EventLogger(this).log("startup", hashMapOf("type" to UUID.randomUUID().toString()))

        Timber.tag(logTagStartUp).d("(MainActivity Intent check)")

        // Case notification tapped (app in background)
        var customUrl: String? = null

        // FCM データ受信時
        val bundle = intent.extras
        if (bundle != null) {
            Timber.tag(logTagStartUp).d("==> USER TAPPED NOTIFICATION")
            // Every notification extra is logged with its key, value and runtime class.
            for (key in bundle.keySet()) {
                val value = bundle.get(key)
                Timber.tag(logTagStartUp)
                    .d(String.format("[%s] = %s (%s)", key, value?.toString(), value?.javaClass?.name))
            }

            // customUrl from a notification tap is taken only from the "customUrl" extra.
            if (bundle.getString("customUrl") != null) {
                customUrl = bundle.getString("customUrl")
                Timber.tag(logTagStartUp).d("customUrl = $customUrl")
            }
        } else {
            Timber.tag(logTagStartUp).d("intent.extras is null")
        }

        // UniversalLink
        val intent = intent
        // This assignment comes after the extras check, so when an intent has both a customUrl
        // extra and data, the data URI wins.
        if (intent != null && intent.data != null) {
            Timber.tag(logTagStartUp).d("==> INTENT GETDATA")
            customUrl = intent.data!!.toString()
            Timber.tag(logTagStartUp).d("customUrl = $customUrl")
        } else {
            Timber.tag(logTagStartUp).d("intent.getData is null")
        }

        // Set lang
        Api.replaceLang(localStorage.getValueString("lang") ?: "1")

        // With a customUrl, the ad id lookup and startUpAfterGetAdid are skipped entirely, so no
        // member registration or question routing happens on this path.
        if (customUrl != null) {
            Timber.tag(logTagStartUp).d("customUrl found ($customUrl)")
            // UniversalLink may fired while app in background (so Api is related to user)

            // userIdAuthが取得できているかチェック
            var idAndHash = localStorage.getValueString("user_id") ?: ""
            // An empty stored id leaves Api's user auth as it was.
            if (idAndHash != "") {
                Api.replaceUserIdAuth(idAndHash)
                // Set lang
                Api.replaceLang(localStorage.getValueString("lang") ?: "1")
            }

            getServerConfig()

            init()
            checkPermissions()
            showMainFragmentWithCustomUrl(customUrl)
        } else {
            Timber.tag(logTagStartUp).d("customUrl not found")

            // getAdvertisingIdInfo must not run on the main thread, so it runs on
            // Dispatchers.Default. The result is handed back to Main because startUpAfterGetAdid
            // shows toasts, starts activities and changes fragments.
            GlobalScope.launch(Dispatchers.Main) {
                val advertisingID = withContext(Dispatchers.Default) {
                    // This default is what gets passed on when ad tracking is limited or the
                    // lookup throws.
                    var adId = "00000000-0000-0000-0000-000000000000"
                    try {
                        val adInfo: AdvertisingIdClient.Info =
                            AdvertisingIdClient.getAdvertisingIdInfo(this@MainActivity)
                        if (!adInfo.isLimitAdTrackingEnabled) {
                            Timber.d("AdId: ${adInfo.id}")
                            // orEmpty turns a null id into "" rather than keeping the default.
                            adId = adInfo.id.orEmpty()
                        } else {
                            Timber.d("isLimitAdTrackingEnabled: true")
                        }
                    } catch (t:Exception) {
                        Timber.w(t)
                    }
                    adId
                }
                startUpAfterGetAdid(advertisingID)
            }
        }
    }

    /**
     * Picks the route from local storage: no user_id means register, no question key means the
     * question screen, and anything else means fully set up. The ad id is sent only on the last
     * route.
     */
    internal fun startUpAfterGetAdid(adid:String) {
        if (localStorage.getValueString("user_id") == null) {
            Timber.tag(logTagStartUp).d("member_register")
            // Members register ( still if JS not posted )
            val localeDefault = Locale.getDefault()
            // The language code is kept, except that "zh" becomes a country-based key. zh-HK,
            // zh-MO and zh-TW give "TW", and any other zh locale, such as zh-SG, gives "CN".
            var keyLang = localeDefault.language
            if (keyLang == "zh") {
                keyLang = if (localeDefault.country != "HK" && localeDefault.country != "MO" &&
                    localeDefault.country != "TW"
                )
                    "CN" // Simplified Chinese
                else
                    "TW" // Traditional Chinese
            }
            // This runs before the request so the lang read just below is the one setFirstTimeLang
            // has just stored.
            setFirstTimeLang(keyLang)

            val request = UserMemberRegister(
                Api.sha256("12345").toLowerCase(),
                localStorage.getValueString("lang") ?: "2", // JP default
                "1",
                adid
            )
            // Only a JSON reply containing "user_id" counts as success. The id is then stored and
            // pushed to Api before the question screen opens. Otherwise a toast and showError
            // report error_message, or "" when the reply is null.
            Api.request(request) { result: JSONObject? ->
                if (result is JSONObject && result.has("user_id")) {
                    // After member create
                    // (set user id to local storage,
                    // replace [id+hash],
                    // replace language)
                    val user_id = result.getString("user_id")
                    localStorage.set("user_id", user_id)

                    Api.replaceUserIdAuth(user_id)

                    // Set lang
                    Api.replaceLang(localStorage.getValueString("lang") ?: "1")

                    gotoQuestionActivity()
                } else {
                    Toast.makeText(this@MainActivity, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT)
                        .show()
                    showError(result?.getString("error_message") ?: "")
                }
            }
        } else if (localStorage.getValueString("question") == null) {
            // Same locale-to-key mapping as the registration branch, so a user without answers
            // also gets a first-time language.
            val localeDefault = Locale.getDefault()
            var keyLang = localeDefault.language
            if (keyLang == "zh") {
                keyLang = if (localeDefault.country != "HK" && localeDefault.country != "MO" &&
                    localeDefault.country != "TW"
                )
                    "CN" // Simplified Chinese
                else
                    "TW" // Traditional Chinese
            }
            setFirstTimeLang(keyLang)

            Timber.tag(logTagStartUp).d("question")
            // A missing id is passed to Api as "".
            Api.replaceUserIdAuth(localStorage.getValueString("user_id") ?: "")
            gotoQuestionActivity()
        } else {
            Timber.tag(logTagStartUp).d("completed")

            Api.replaceUserIdAuth(localStorage.getValueString("user_id") ?: "")
            // Set lang
            Api.replaceLang(localStorage.getValueString("lang") ?: "1")

            // Server config and the ad id post run only on the fully-registered route.
            getServerConfig()

            val v1AdidReq = v1UserAdid(adid)
            Api.requestPost(v1AdidReq) { result: JSONObject? ->
                if (result is JSONObject) {
                    result.getBoolean("error")
                }
            }

            // The extra read in onCreate decides between the tutorial activity and the main
            // fragment.
            if (isQuestionCompleted) {
                gotoTutorialActivity()
            } else {
                init()
                checkPermissions()
                showMainFragment()
            }
        }

        // トークン、ユーザーIDが空の場合は送信しない
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { result ->
            if (TextUtils.isEmpty(result?.token)
                || TextUtils.isEmpty(Api.auth)
                || TextUtils.isEmpty(Api.userId)
            ) {
                // The token is not sent when the token, Api.auth or Api.userId is empty. This
                // listener is registered on all three routes, including those that finish the
                // activity.
                return@addOnSuccessListener
            }
            // The token is posted together with a fixed version string.
            val req = v1UserNotifyVersion(result?.token ?: "", "4.0.5")
            Api.requestPost(req) { result: JSONObject? ->
                if (result is JSONObject) {
                    result.getBoolean("error")
                }
            }

        }
    }

    /**
     * Maps a language key to the stored lang code: en→1, ja→2, CN→3, TW→4, ko→5, th→6, vi→7, and
     * anything else falls back to 1. CN and TW are matched against Locale country codes, which is
     * why the zh handling above produces those keys.
     */
    private fun setFirstTimeLang(country: String) {
        if (country == Locale.ENGLISH.language) {
            setLang("1")
        } else if (country == Locale.JAPANESE.language) {
            setLang("2")
        } else if (country == Locale.SIMPLIFIED_CHINESE.country) {
            setLang("3")
        } else if (country == Locale.TRADITIONAL_CHINESE.country) {
            setLang("4")
        } else if (country == Locale.KOREAN.language) {
            setLang("5")
        } else if (country == "th") {
            setLang("6")
        } else if (country == "vi") {
            setLang("7")
        } else {
            setLang("1")
        }
    }

    /**
     * Translations are loaded, the code is persisted, and Api is updated, so later printed strings
     * and requests all use the same language.
     */
    private fun setLang(lang: String) {
        cTranslates.load(lang)
        localStorage.set("lang", lang)
        Api.replaceLang(lang)
    }

    private fun checkPermissions() {
        // Request code 1 is used here, and onRequestPermissionsResult forwards only codes 2 and 3,
        // so results for this request only refresh the flags.
        ActivityCompat.requestPermissions(this, Permissions.PERMISSION_NAMES, 1)
    }

    /**
     * Returns the current granted state of the permission, independent of any grantResults array.
     */
    private fun checkPermission(permission: Permissions.Permission): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            permission.name
        ) == PackageManager.PERMISSION_GRANTED
    }

    // MARK: 権限の状態が変わった場合、各フラグメントに通知する
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Each lookup goes by the simple class name as tag through nested child managers; any
        // missing level gives null, and the matching forward is then skipped.
        val mainFragment =
            supportFragmentManager.findFragmentByTag(MainFragment::class.java.simpleName) as? MainFragment
        val productDetailFragment =
            mainFragment?.childFragmentManager?.findFragmentByTag(ProductDetailFragment::class.java.simpleName) as? ProductDetailFragment
        val productDetailBottomInfoFragment =
            productDetailFragment?.childFragmentManager?.findFragmentByTag(ProductDetailBottomInfoFragment::class.java.simpleName) as? ProductDetailBottomInfoFragment

        if (requestCode == 3)
            productDetailBottomInfoFragment?.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
            )

        val mapFragmentPagerAdapter =
            (mainFragment?.childFragmentManager?.findFragmentByTag(MapFragment::class.java.simpleName) as? MapFragment)?.adapter
        // Only the adapter's first page is used, and only when it is a WantListMapFragment.
        val wantListMapFragment = mapFragmentPagerAdapter?.getItem(0) as? WantListMapFragment

        // Every flag is recomputed from the live permission state for all entries, whatever the
        // request code.
        Permissions.PERMISSIONS.forEach {
            val result = checkPermission(it)
            when (it.name) {
                Manifest.permission.ACCESS_FINE_LOCATION -> fineLocationPermissionGranted = result
                Manifest.permission.ACCESS_COARSE_LOCATION -> coarseLocationPermissionGranted =
                    result
                Manifest.permission.CAMERA -> cameraPermissionGranted = result
                Manifest.permission.READ_EXTERNAL_STORAGE -> readStoragePermissionGranted = result
                Manifest.permission.WRITE_EXTERNAL_STORAGE -> writeStoragePermissionGranted =
                    result
            }
        }

        if (requestCode == 2)
            wantListMapFragment?.onRequestPermissionsResult(
                requestCode,
                permissions as Array<String>,
                grantResults
            )
    }

    // MARK: Question画面へ遷移
    private fun gotoQuestionActivity() {
        // finish() follows startActivity, so back from the question screen does not return here.
        val intent = Intent(this, QuestionActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_to_bottom)
        finish()
    }

    // Server config
    private fun getServerConfig() {

        // On a reply with error false, status.enable_paykeshare is stored as a Boolean. toBoolean
        // is true only for "true", ignoring case, so a value of "1" is stored as false.
        val req = Paykeshare()
        Api.request(req) { result: JSONObject? ->
            when (result) {
                is JSONObject -> {
                    if (!result.getBoolean("error")) {
                        val status = result.getJSONObject("status")
                        localStorage.set("enablePaykeshare", status["enable_paykeshare"].toString().toBoolean())
                    } else {
                        Toast.makeText(this, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                        showError(result.getString("error_message") ?: "")
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Connects back handling to the main fragment; the question and tutorial-activity routes never
     * call it.
     */
    private fun init() {
        mainFragmentView = mainFragment
    }

    private fun showMainFragment() {
        // Uses transactAllowLoss, while the customUrl path uses transact.
        supportFragmentManager.transactAllowLoss {
            replace(
                R.id.container_activity_main,
                mainFragment, MainFragment::class.java.simpleName
            )
        }
    }

    private fun showMainFragmentWithCustomUrl(customUrl: String) {
        val args = Bundle()
        args.putString("customUrl", customUrl)
        // Arguments are set before the fragment is placed, so MainFragment can read customUrl from
        // them.
        mainFragment.setArguments(args)

        supportFragmentManager.transact {
            replace(
                R.id.container_activity_main,
                mainFragment, MainFragment::class.java.simpleName
            )
        }
    }

    /**
     * Added over the main fragment with a back-stack entry, so back removes it; onBackPressed then
     * restores the status bar and scanning.
     */
    private fun showTutorialFragment() {
        // disable camera & show tutorial
        mainFragment.enableScan = false
        window.statusBarColor = Color.parseColor("#BF26D4FF")
        supportFragmentManager.transact {
            add(
                R.id.container_activity_main,
                TutorialFragment(),
                TutorialFragment::class.java.simpleName
            )
            addToBackStack(null)
        }
    }

    private fun gotoTutorialActivity() {
        val intent = Intent(this, TutorialActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_to_bottom)
        finish()
    }

    /**
     * mainFragmentView decides through its callback whether back may proceed. When it may and the
     * newest fragment is the tutorial, the status bar and scanning are restored before the default
     * back action.
     */
    override fun onBackPressed() {
        mainFragmentView?.onBackPressed {
            if (it) {
                val fragments = supportFragmentManager.fragments
                if (fragments.last() is TutorialFragment) {
                    window.statusBarColor = Color.TRANSPARENT
                    mainFragment.enableScan = true
                }
                super.onBackPressed()
            }
        }
    }

    /**
     * Posts user_id, auth and status as JSON to the address from Api.sendScanData(). A success
     * reply is ignored, and a failure shows a toast and the error text.
     */
    fun sendCameraPermission(status: Int) {
        // Send data
        val params = hashMapOf(
            "user_id" to Api.userId,
            "auth" to Api.auth,
            "status" to status
        )
        val jsonObject = JSONObject(params).toString()
        Api.sendScanData()
            .httpPost().body(jsonObject)
            .responseJson { _, _, result ->
                when (result) {
                    is Result.Success -> {
                    }
                    is Result.Failure -> {
                        Toast.makeText(this, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                        showError(result.error.toString())
                    }
                }
            }
    }

}
