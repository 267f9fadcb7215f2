/*
 * Exercises the scan tab from the app's start: the camera permission dialog, barcodes handed to
 * ScanFragment.handleResult, and which ProductDetailFragment opens as a result.
 * MainActivity.cameraPermissionGranted and the fused location are static, so @Before resets both.
 * Helpers find the scan fragment by its tag, feed in a decoded result as the camera would, and
 * list the product ids now shown.
 */
package jp.co.aldelio.Aldelio1

import android.Manifest
import android.provider.Settings
import android.widget.TextView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.productdetail.ProductDetailFragment
import jp.co.aldelio.Aldelio1.scan.ScanFragment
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
import org.robolectric.shadows.ShadowAlertDialog

/** The scan tab, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class ScanTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host by lazy { AppHost() }

    @Before
    fun server() {
        StubServer.start()
        StubServer.reset()
        // Static state survives between tests in one JVM, so each test starts with the permission
        // denied and no location.
        MainActivity.cameraPermissionGranted = false
        FusedLocationProviderClient.currentLocation = null
    }

    /**
     * Throws if the scan tab has not been opened, because the tag lookup then returns null and the
     * cast to ScanFragment fails.
     */
    private val scan get() = host.mainFragment.childFragmentManager.findFragmentByTag("ScanFragment") as ScanFragment

    /** The scanner hands in a decoded barcode, as the camera does. */
    private fun scanned(text: String, format: BarcodeFormat = BarcodeFormat.EAN_13) {
        // Raw bytes and result points are null; only the text and the format matter to
        // handleResult here.
        scan.handleResult(Result(text, null, null, format))
        host.settle()
    }

    private fun opened() = host.visibleFragments().filterIsInstance<ProductDetailFragment>().map { it.requireArguments().getString("productId") }

    @Test
    fun scanTabAsksForTheCameraThenABarcodeOpensItsProduct() {
        host.mainWith()
        host.click(R.id.bottom_scan)
        // Without the permission, the tab shows a dialog. Its link opens this app's system
        // settings page (data package:<name>) and closes the dialog.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        val settings = dialog.findViewById<TextView>(R.id.text_open_popup_scan)
        assertEquals("Open settings", settings.text)
        settings.performClick()
        host.settle()
        assertFalse(dialog.isShowing)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, host.external.last().action)
        assertEquals("package:" + app.packageName, host.external.last().dataString)

        // Both the shadow grant and the static flag are set. Going home and back to scan then
        // shows no new dialog: the latest dialog is still the old one.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        MainActivity.cameraPermissionGranted = true
        host.click(R.id.bottom_home)
        host.click(R.id.bottom_scan)
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog())
        scanned("4901001000021")
        assertEquals(listOf("4901001000021"), opened())
        // A scanned product opens with actionType "1"; products opened from search use "9".
        assertEquals("1", host.visibleFragments().filterIsInstance<ProductDetailFragment>().single().requireArguments().getString("actionType"))
        host.current.onBackPressed()
        host.settle()
        // With enableScan false, handleResult opens nothing.
        host.mainFragment.enableScan = false
        scanned("4901001000038")
        assertEquals(emptyList<String>(), opened())
    }

    @Test
    fun onlyProductBarcodesOpenAndEachIsCounted() {
        val storage = AldelioStorage(app)
        // The counter starts below zero, and the first counted scan sets it to 1, not -2.
        storage.set("scan_count", -3)
        host.mainWith()
        host.click(R.id.bottom_scan)
        // A QR code opens nothing and leaves the count alone.
        scanned("https://example.com/qr", BarcodeFormat.QR_CODE)
        assertEquals(emptyList<String>(), opened())
        assertEquals(-3, storage.getValueInt("scan_count"))
        // A 15-digit read opens its first 13 digits, so 490100100001499 gives 4901001000014. The
        // 12-digit UPC_A read below opens as read.
        scanned("490100100001499")
        assertEquals(listOf("4901001000014"), opened())
        assertEquals(1, storage.getValueInt("scan_count"))
        host.current.onBackPressed()
        scanned("012345678905", BarcodeFormat.UPC_A)
        assertEquals(listOf("012345678905"), opened())
        assertEquals(2, storage.getValueInt("scan_count"))
    }
}
