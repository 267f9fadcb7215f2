// Stand-in for Play services' advertising-id client, which needs the Google Play services app: the
// id is made on the device (a random UUID kept for the process) and ad tracking is not limited.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

object AdvertisingIdClient {
    private val deviceId = UUID.randomUUID().toString()

    /**
     * Allowed on the main thread, where the real call throws.
     */
    fun getAdvertisingIdInfo(context: Context): Info = Info(deviceId, false)

    class Info(val id: String, val isLimitAdTrackingEnabled: Boolean)
}
