/*
 * Sets up process-wide logging and makes every Fuel response callback run on the main thread,
 * before any activity or fragment can start a request.
 */
package jp.co.aldelio.Aldelio1

import android.app.Application
import android.os.Handler
import android.os.Looper

import com.github.kittinunf.fuel.core.FuelManager

import java.util.concurrent.Executor

import jp.co.aldelio.Aldelio1.common.utils.CrashReportingTree

import timber.log.Timber

class AldelioApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Timber.plant(CrashReportingTree())

        // Fuel's response handlers touch views, so they run on the main thread, as on a device.
        val mainHandler = Handler(Looper.getMainLooper())
        // Replaces Fuel's default executor for every request made through FuelManager.instance.
        FuelManager.instance.callbackExecutor = Executor { command -> mainHandler.post(command) }
    }
}
