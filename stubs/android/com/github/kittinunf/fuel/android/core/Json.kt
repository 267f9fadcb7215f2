// Stand-in for fuel-android 1.x's Json, which is not served: Fuel 2's FuelJson (fuel-json, over
// org.json) does the same work.
package com.github.kittinunf.fuel.android.core

typealias Json = com.github.kittinunf.fuel.json.FuelJson
