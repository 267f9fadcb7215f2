package jp.co.aldelio.Aldelio1

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.profile.banktransfer.BankTransferActivity
import jp.co.aldelio.Aldelio1.profile.banktransfer.CaptureIdentificationActivity
import jp.co.aldelio.Aldelio1.profile.banktransfer.ConfirmFragment
import jp.co.aldelio.Aldelio1.profile.banktransfer.IdentificationFragment
import jp.co.aldelio.Aldelio1.profile.banktransfer.SwiftCodeFragment
import jp.co.aldelio.Aldelio1.profile.banktransfer.TransferAmountFragment
import jp.co.aldelio.Aldelio1.profile.banktransfer.accountinformation.AccountInformationFragment
import jp.co.aldelio.Aldelio1.profile.paykeshare.usagefee.UsageFeeActivity
import jp.co.aldelio.Aldelio1.profile.points.BuyPointsActivity
import jp.co.aldelio.Aldelio1.profile.setting.SettingFragment
import jp.co.aldelio.start.AppHost
import jp.co.aldelio.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** J34: the sales proceeds, moved to a bank account or exchanged for points, and the usage fee page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class ProceedsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host by lazy { AppHost() }
    private val member get() = StubServer.members.getValue("100001")
    private val account = listOf("Mizuho", "Ginza", "1-1 Ginza, Tokyo", "MIKA CHEN", "123", "4567890", "2-2 Ueno, Tokyo")

    @Before
    fun server() {
        StubServer.start()
        StubServer.reset()
    }

    /** The saved member, signed in, on the settings screen, which lists the proceeds rows. */
    private fun settings() {
        signedIn()
        host.mainWith()
        host.click(R.id.bottom_map)
        host.click(R.id.image_button_settings_profile)
        assertTrue(host.visible(SettingFragment::class.java))
    }

    private fun type(id: Int, text: String, root: View = host.current.window.decorView) {
        host.views(root).filter { it.id == id && it.isShown }.filterIsInstance<EditText>().single().setText(text)
        host.settle()
    }

    private fun enabled(id: Int) = host.views(host.current.window.decorView).single { it.id == id && it.isShown }.isEnabled

    private fun tap(id: Int) {
        host.views(host.current.window.decorView).single { it.id == id && it.isShown }.performClick()
        host.settle()
    }

    /** The account rows (country first), filled with [values] where given. */
    private fun fillAccount(values: List<String?>, country: Boolean = true) {
        val rows = host.current.findViewById<RecyclerView>(R.id.recycler_fragment_account_information)
        if (country) rows.getChildAt(0).performClick()
        values.forEachIndexed { i, value -> value?.let { type(R.id.edit_recyclerview_account_information_other, it, rows.getChildAt(i + 1)) } }
        host.settle()
    }

    /** Takes the photo: the capture screen asks the camera app, which hands back its picture. */
    private fun takePhoto(bank: Activity) {
        tap(R.id.button_upload_fragment_identification)
        val capture = host.current as CaptureIdentificationActivity
        tap(R.id.button_capture_activity_capture_identification)
        val camera = host.external.last()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK,
            Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)))
        returnResult(bank, capture)
    }

    /** Hands a finished screen's result back to the one that started it, as the device does. */
    private fun returnResult(caller: Activity, done: Activity) {
        assertTrue(done.isFinishing)
        shadowOf(caller).receiveResult(done.intent, shadowOf(done).resultCode, shadowOf(done).resultIntent)
        host.settle()
    }

    @Test
    fun bankTransferTakesTheAccountCodeAmountAndPhotoToTheConfirmation() {
        settings()
        host.tap("Transfer of Sales Proceeds")
        val bank = host.current as BankTransferActivity
        assertTrue(host.visible(AccountInformationFragment::class.java))
        fillAccount(account)
        tap(R.id.button_next_fragment_account_information)
        assertTrue(host.visible(SwiftCodeFragment::class.java))
        type(R.id.edit_recyclerview_swift_code_other, "MHCBJPJT")
        tap(R.id.button_next_fragment_swift_code)
        assertTrue(host.visible(TransferAmountFragment::class.java))
        type(R.id.edit_amount_fragment_transfer_amount, "300")
        tap(R.id.button_next_fragment_transfer_amount)
        assertTrue(host.visible(IdentificationFragment::class.java))
        takePhoto(bank)
        tap(R.id.button_next_fragment_identification)
        assertTrue(host.visible(ConfirmFragment::class.java))
        val texts = host.visibleTexts()
        assertTrue(texts.toString(), texts.containsAll(listOf("300", "日本", "MHCBJPJT") + account))
        tap(R.id.button_apply_fragment_confirm)
        assertEquals("Completed", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(bank.isFinishing)
        assertTrue(host.current is MainActivity)
    }

    @Test
    fun emptyOrBadFieldsKeepNextOff() {
        settings()
        host.tap("Transfer of Sales Proceeds")
        val next = R.id.button_next_fragment_account_information
        assertFalse(enabled(next))
        fillAccount(account, country = false)
        assertFalse("no country", enabled(next))
        fillAccount(listOf(null, null, null, null, null, ""))
        assertFalse("an emptied field", enabled(next))
        val warnings = host.views(host.current.window.decorView).filter { it.id == R.id.text_warning_recyclerview_account_information_other }
        assertEquals(listOf(false, false, false, false, false, true, false), warnings.map { it.visibility == View.VISIBLE })
        fillAccount(listOf(null, null, null, null, null, "4567890"))
        assertTrue(enabled(next))
        tap(next)

        for (code in listOf("mhcbjpjt", "MHCB JPJT", "MHCB-JPJT", "")) {
            type(R.id.edit_recyclerview_swift_code_other, code)
            assertFalse(code, enabled(R.id.button_next_fragment_swift_code))
            assertTrue(host.views(host.current.window.decorView).single { it.id == R.id.text_warning_recyclerview_swift_code_other }.isShown)
        }
        type(R.id.edit_recyclerview_swift_code_other, "MHCBJPJT")
        tap(R.id.button_next_fragment_swift_code)

        val amountNext = R.id.button_next_fragment_transfer_amount
        assertFalse(enabled(amountNext))
        for ((amount, on) in listOf("0" to false, "12" to true, "" to false)) {
            type(R.id.edit_amount_fragment_transfer_amount, amount)
            assertEquals(amount, on, enabled(amountNext))
        }
    }

    @Test
    fun photoIsNeededAndBackStepsKeepWhatWasTyped() {
        settings()
        host.tap("Transfer of Sales Proceeds")
        val bank = host.current as BankTransferActivity
        fillAccount(account)
        tap(R.id.button_next_fragment_account_information)
        type(R.id.edit_recyclerview_swift_code_other, "MHCBJPJT")
        tap(R.id.image_back_fragment_swift_code)
        assertTrue(host.visible(AccountInformationFragment::class.java))
        assertTrue(enabled(R.id.button_next_fragment_account_information))
        tap(R.id.button_next_fragment_account_information)
        type(R.id.edit_recyclerview_swift_code_other, "MHCBJPJT")
        tap(R.id.button_next_fragment_swift_code)
        type(R.id.edit_amount_fragment_transfer_amount, "300")
        tap(R.id.button_next_fragment_transfer_amount)

        assertFalse(enabled(R.id.button_next_fragment_identification))
        tap(R.id.button_upload_fragment_identification)
        val capture = host.current as CaptureIdentificationActivity
        tap(R.id.image_back_activity_capture_identification)
        returnResult(bank, capture)
        assertFalse("no photo", enabled(R.id.button_next_fragment_identification))
        takePhoto(bank)
        assertTrue(enabled(R.id.button_next_fragment_identification))

        for (back in listOf(R.id.image_back_fragment_identification, R.id.image_back_fragment_transfer_amount,
                R.id.image_back_fragment_swift_code)) tap(back)
        assertTrue(host.visible(AccountInformationFragment::class.java))
        tap(R.id.image_back_fragment_account_information)
        assertTrue(bank.isFinishing)
    }

    @Test
    fun buyPointsExchangesProceedsAtTheServersRate() {
        settings()
        host.tap("Buy Points")
        assertTrue(host.current is BuyPointsActivity)
        assertTrue(host.visibleTexts().containsAll(listOf("NT$ 350", "120 pt", "NT$ 1 = 1.5 pt")))
        type(R.id.edit_amount_activity_buy_points, "101")
        tap(R.id.button_buy_activity_buy_points)
        assertTrue(host.current is MainActivity)
        assertEquals("249", member.getString("sales_proceeds"))
        assertEquals(271, member.getInt("aldelio_point"))
        val again = AppHost().mainWith()
        again.click(R.id.bottom_map)
        again.click(R.id.image_button_settings_profile)
        again.tap("Buy Points")
        assertTrue(again.visibleTexts().containsAll(listOf("NT$ 249", "271 pt")))
    }

    @Test
    fun buyPointsRefusalsAndEmptyAmounts() {
        settings()
        host.tap("Buy Points")
        val buy = host.current
        for (amount in listOf("", "0")) {
            type(R.id.edit_amount_activity_buy_points, amount)
            tap(R.id.button_buy_activity_buy_points)
            assertTrue(host.current === buy)
        }
        type(R.id.edit_amount_activity_buy_points, "351")
        tap(R.id.button_buy_activity_buy_points)
        assertTrue(host.current === buy && !buy.isFinishing)
        assertEquals(Translates(app).apply { load("1") }.print("confirm_share_error"), ShadowToast.getTextOfLatestToast())
        assertEquals("350", member.getString("sales_proceeds"))
        assertEquals(120, member.getInt("aldelio_point"))
        type(R.id.edit_amount_activity_buy_points, "350")
        tap(R.id.button_buy_activity_buy_points)
        assertEquals("0", member.getString("sales_proceeds"))
    }

    @Test
    fun usageFeeOpensTheFeeNoticeInTheStoredLanguage() {
        host.mainWith()
        host.click(R.id.bottom_map)
        host.tap("Aldelio Share")
        host.tap("Usage Fee")
        val fee = host.current as UsageFeeActivity
        val page = fee.findViewById<WebView>(R.id.webview_activity_usage_fee)
        assertEquals("https://portal.example/web/sctrules/?lang=en", shadowOf(page).lastLoadedUrl)
        tap(R.id.image_back_activity_usage_fee)
        assertTrue(fee.isFinishing)
    }
}
