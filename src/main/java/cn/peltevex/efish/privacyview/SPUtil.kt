/*
 * Wraps the private preferences file "config": put picks the typed editor call from the runtime
 * type of the value, and get picks the typed getter from the runtime type of the default. Reading
 * a key with a different type than it was written with is left to SharedPreferences.
 */
package cn.peltevex.efish.privacyview

import android.content.Context
import android.content.SharedPreferences

/**
 * Saved preferences. A value is read with the type of its default and written with the type of
 * the value: String, Boolean, Int, Long or Float.
 */
object SPUtil {
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("config", Context.MODE_PRIVATE)

    @JvmStatic
    fun put(context: Context, key: String, value: Any) {
        val editor = prefs(context).edit()
        // Any other type, such as a Double, throws before anything is written.
        when (value) {
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> throw IllegalArgumentException("unsupported type for $key")
        }
        // apply writes to disk in the background, but get sees the new value at once.
        editor.apply()
    }

    @JvmStatic
    operator fun get(context: Context, key: String, default: Any): Any? {
        val prefs = prefs(context)
        // The default fixes the result type: SPUtil[context, "ADDAY", ""] returns a String.
        return when (default) {
            is String -> prefs.getString(key, default)
            is Boolean -> prefs.getBoolean(key, default)
            is Int -> prefs.getInt(key, default)
            is Long -> prefs.getLong(key, default)
            is Float -> prefs.getFloat(key, default)
            else -> throw IllegalArgumentException("unsupported type for $key")
        }
    }
}
