/*
 * Base of every fragment. onAttach keeps the host activity and the screen metrics, and
 * onCreateView inflates the subclass layout. The storage, token and translation helpers are built
 * lazily from the context kept in onAttach, so they may be used only from onAttach on. Navigation
 * inside the main screen goes through mainFragment, which is looked up in the host's fragment
 * manager each time it is read.
 */
package jp.co.aldelio.Aldelio1.common.base

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import jp.co.aldelio.Aldelio1.common.model.ApiToken
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.common.utils.Permissions
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.main.MainContract
import jp.co.aldelio.Aldelio1.main.MainFragment

import timber.log.Timber

/**
 * Base of the app's fragments: inflates getLayout() and gives the host activity, storage, tokens,
 * translations for the stored language, the screen scale and the main screen's navigation.
 */
abstract class BaseFragment : Fragment() {

    /**
     * Tag for showLog and showError, so each subclass logs under its own name.
     */
    abstract val logTag: String

    abstract fun getLayout(): Int

    /**
     * Set in onAttach, so they must not be read before the fragment is attached.
     */
    lateinit var mActivity: AppCompatActivity
    lateinit var mContext: Context

    /**
     * Lazy, so it is built on first use. That use must come after onAttach, because it needs
     * mContext.
     */
    val aldelioStorage: AldelioStorage by lazy { AldelioStorage(mContext) }

    val apiToken: ApiToken by lazy { ApiToken(aldelioStorage) }

    /**
     * The language is read once, on first use, from the "lang" value ("1" when none is stored). A
     * later language change does not reach a fragment that has already loaded its translations.
     */
    val cTranslates: Translates by lazy {
        Translates(mContext).apply { load(aldelioStorage.getValueString("lang") ?: "1") }
    }

    /**
     * Display density rounded to a whole number, and the screen size in pixels, read in onAttach.
     */
    var scale: Int = 0
    var screenWidth: Int = 0
    var screenHeight: Int = 0

    /**
     * The main screen, found by its class-name tag in the host activity; null when the host does
     * not hold it.
     */
    val mainFragment: MainContract.View?
        get() = mActivity.supportFragmentManager
            .findFragmentByTag(MainFragment::class.java.simpleName) as? MainContract.View

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        // The host must be an AppCompatActivity; any other host throws a ClassCastException here.
        mActivity = context as AppCompatActivity
        // These are set before onCreateView, so they are ready when subclasses build and size
        // their views.
        scale = Utils.Size.getScale(mActivity)
        screenWidth = Utils.Size.getScreenWidth(mActivity)
        screenHeight = Utils.Size.getScreenHeight(mActivity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(getLayout(), container, false)
    }

    fun hideKeyboard(view: View) {
        val inputMethodManager = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flags 0 put no condition on hiding, so the keyboard closes however it was opened.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Asks through the host activity, so the result arrives in the activity's
     * onRequestPermissionsResult, which hands it on to the fragment that asked.
     */
    fun requestPermission(permissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(mActivity, permissions, requestCode)
    }

    fun checkPermission(permission: Permissions.Permission): Boolean {
        return ContextCompat.checkSelfPermission(mContext, permission.name) == PackageManager.PERMISSION_GRANTED
    }

    fun showLog(message: Any?) {
        // message.toString() logs a null message as the text "null".
        Timber.tag(logTag).d(message.toString())
    }

    fun showError(message: String) {
        Timber.tag(logTag).e(message)
    }
}
