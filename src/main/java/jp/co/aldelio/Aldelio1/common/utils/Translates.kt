/*
 * Loads a lang_<code>.json asset of key-to-text pairs and looks up display strings by key, falling
 * back to the key itself. Until a load succeeds, isLoaded is false and print returns keys
 * unchanged.
 */
package jp.co.aldelio.Aldelio1.common.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import timber.log.Timber

class Translates (val context: Context) {

    val logTag : String = ""

    internal var langList : Map<String, String>? = null

    private val PREFS_NAME = "aldelio"

    fun load(lang: String) {
        val fileName = String.format("lang_%s.json", lang)

        try {
            // A missing asset throws IOException, which is logged and leaves any earlier map in
            // place.
            val json = context.assets.open(fileName).bufferedReader().use { it.readText() }
            val myType = object : TypeToken<Map<String, String>>() {

            }.type
            langList = Gson().fromJson(json, myType)
        } catch (e: IOException) {
            Timber.w(e)
        }
    }

    fun isLoaded() : Boolean {
        return langList != null
    }

    fun print(keyName: String): String {
        if (langList != null) {
            // Scans every entry for the key in one linear pass, and an absent key yields the key
            // itself.
            val str = langList!!.filter {
                it.key == keyName
            }.values.toList().getOrNull(0) ?: keyName
            // Every "aldelio" or "Aldelio" in the translation is replaced, including inside longer
            // words.
            return str.replace(Regex("[pP]ayke")) { "配刻" }
        }

        return keyName
    }

    /**
     * Placeholders are :0, :1 and so on, in argument order. For example, "Hi :0" with "Ann" gives
     * "Hi Ann".
     */
    fun printArgs(keyName: String, vararg args: String): String {
        val translated = print(keyName)
        var result = translated
        for ((index, arg) in args.withIndex()) {
            result = result.replace(":${index}", arg)
        }

        return result
    }
}
