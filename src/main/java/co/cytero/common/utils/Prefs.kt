package co.cytero.common.utils

import android.content.SharedPreferences
import android.preference.PreferenceManager

import co.cytero.core.BaseCyteroApplication

/**
 * The app's default shared preferences, with typed access for the keys below.
 */
object Prefs {

    /**
     * The enum names are the stored keys, so renaming a constant loses the saved values.
     */
    enum class Keys {
        TvLoggedInAsEmail,
        MomentsEnabled,
        SwipeToNextVideo
    }

    /**
     * Looked up on each call through the application instance.
     */
    fun defaultPrefs(): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(BaseCyteroApplication.getBaseInstance())

    fun edit(prefs: SharedPreferences, operation: (SharedPreferences.Editor) -> Unit) {
        val editor = prefs.edit()
        operation(editor)
        // apply writes to disk in the background; the in-memory values change at once.
        editor.apply()
    }

    /**
     * Reads a string value; def when the key is not set.
     */
    fun get(key: Keys, def: String?): String? = defaultPrefs().getString(key.toString(), def)

    /**
     * Saves a string value; null removes the key.
     */
    fun save(key: Keys, value: String?) = edit(defaultPrefs()) {
        if (value == null) it.remove(key.toString()) else it.putString(key.toString(), value)
    }
}
