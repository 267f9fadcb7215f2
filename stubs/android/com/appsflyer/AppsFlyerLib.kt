// Stand-in for AppsFlyer's AppsFlyerLib, which is not served. The app only takes the instance and
// never reports anything through it.
package com.appsflyer

class AppsFlyerLib private constructor() {
    companion object {
        private val instance = AppsFlyerLib()

        fun getInstance(): AppsFlyerLib = instance
    }
}
