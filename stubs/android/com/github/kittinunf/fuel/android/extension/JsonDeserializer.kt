// Stand-in for fuel-android 1.x's jsonDeserializer, which is not served: hands on to fuel-json's.
package com.github.kittinunf.fuel.android.extension

fun jsonDeserializer() = com.github.kittinunf.fuel.json.jsonDeserializer()
