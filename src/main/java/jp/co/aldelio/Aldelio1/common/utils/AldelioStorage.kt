package jp.co.aldelio.Aldelio1.common.utils

import android.content.Context
import android.content.SharedPreferences

class AldelioStorage(val context: Context) {
    private val PREFS_NAME = "aldelio"
    /**
     * Every instance shares the same private "aldelio" file, so keys are global across the app.
     */
    private val sharedPref: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // Set value based on key name
    fun set(key: String, value: String?){
        val editor = sharedPref.edit()
        editor.putString(key, value)
        // apply() writes to disk in the background; a read right after still sees the new value in
        // memory.
        editor.apply()
    }

    // Set value based on key name, written synchronously
    fun setSync(key: String, value: String?){
        val editor = sharedPref.edit()
        editor.putString(key, value)
        // commit() blocks until the write is done; use it when the value must survive an immediate
        // process exit.
        editor.commit()
    }

    // Set value based on key name
    fun set(key: String, value: Int){
        val editor = sharedPref.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    // Set value based on key name
    fun set(key: String, value: Boolean){
        val editor = sharedPref.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    // Get value based on key name
    fun get(key: String):String?{
        // Returns null when the key is absent; same as getValueString.
        return sharedPref.getString(key, null)
    }

    // Get value based on key name
    fun getValueString(key: String):String?{
        return sharedPref.getString(key, null)
    }

    // Get value based on key name
    fun getValueInt(key: String):Int{
        // Returns 0 when the key is absent, so a stored 0 and a missing key look the same.
        return sharedPref.getInt(key, 0)
    }

    // Get value based on key name
    fun getValueBoolean(key: String, defaultValue: Boolean):Boolean{
        return sharedPref.getBoolean(key, defaultValue)
    }

    // Clear all value which was saved
    fun clearAllValue(){
        val editor = sharedPref.edit()
        // Removes every key in the shared file, including the stored location.
        editor.clear()
        editor.apply()
    }

    // Remove value based on key name
    fun removeValue(key: String){
        val editor = sharedPref.edit()
        editor.remove(key)
        editor.apply()
    }
}
