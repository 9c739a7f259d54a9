/*
 * Wraps one SharedPreferences instance in typed put and get calls, so callers never handle an
 * Editor. Every write opens an editor, stages its change and calls apply(): the in-memory values
 * change at once and the disk write happens in the background. addToStringSet and
 * removeFromStringSet read the current set, change a copy and pass it to putStringSet. Each
 * one-argument getter calls its two-argument form with a fixed default.
 */
package co.cytero.videoapp.data;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DPStorage {

    private SharedPreferences mSharedPreferences;

    DPStorage(SharedPreferences sharedPreferences) {
        this.mSharedPreferences = sharedPreferences;
    }


    /**
     * Each single-value put uses its own editor, so two calls in a row make two separate apply()
     * operations, not one batch.
     */
    public void putLong(@NonNull String key, long value) {
        mSharedPreferences.edit().putLong(key, value).apply();
    }

    public void putBoolean(@NonNull String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void putString(@NonNull String key, String value) {
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public void putInt(@NonNull String key, int value) {
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    public void putFloat(@NonNull String key, float value) {
        mSharedPreferences.edit().putFloat(key, value).apply();
    }

    /**
     * Throws UnsupportedOperationException below API 11, because Editor.putStringSet only exists
     * from Honeycomb on. The other set writers end by calling this method, so they pass through
     * the same check.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void putStringSet(@NonNull String key, Set<String> set) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            throw new UnsupportedOperationException("Cannot use putStringSet on pre-Honeycomb devices");
        }

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putStringSet(key , set);
        editor.apply();
    }

    /**
     * Collects the varargs into a HashSet, which drops duplicates: putStringSet(k, "a", "a", "b")
     * stores {"a", "b"}.
     */
    public void putStringSet(@NonNull String key, String... strings) {
        Set<String> stringSet = new HashSet<>();
        Collections.addAll(stringSet, strings);

        putStringSet(key, stringSet);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void addToStringSet(@NonNull String key, String... newStrings) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            throw new UnsupportedOperationException("Cannot use addToStringSet on pre-Honeycomb devices");
        }
        // Copies the stored set instead of adding to it, so the instance returned by
        // SharedPreferences is left unchanged. A missing key starts from an empty set. Example:
        // with {"a","b"} stored, adding "b","c" stores {"a","b","c"}.
        Set<String> strings = mSharedPreferences.getStringSet(key, null);
        Set<String> setToStore = strings != null ? new HashSet<>(strings) : new HashSet<String>();

        Collections.addAll(setToStore, newStrings);

        putStringSet(key, setToStore);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void removeFromStringSet(@NonNull String key, String... values) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            throw new UnsupportedOperationException("Cannot use removeFromStringSet on pre-Honeycomb devices");
        }
        // Uses the same copy step as addToStringSet. Removing from a missing key stores an empty
        // set under that key, so contains(key) is true afterwards.
        Set<String> strings = mSharedPreferences.getStringSet(key, null);
        Set<String> setToStore = strings != null ? new HashSet<>(strings) : new HashSet<String>();

        for (String value : values) {
            setToStore.remove(value);
        }

        putStringSet(key, setToStore);
    }

    /**
     * Unlike the put methods, this removes all the given keys in one editor and one apply().
     */
    public void remove(@NonNull String... keys) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    public boolean contains(@NonNull String key) {
        return mSharedPreferences.contains(key);
    }

    public long getLong(@NonNull String key, long defaultValue) {
        return mSharedPreferences.getLong(key, defaultValue);
    }

    /**
     * The one-argument getters fall back to 0, false, null or 0f, so a stored zero or false looks
     * the same as an absent key unless you check contains().
     */
    public long getLong(@NonNull String key) {
        return getLong(key, 0);
    }

    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    public boolean getBoolean(@NonNull String key) {
        return getBoolean(key, false);
    }

    public String getString(@NonNull String key, String defaultValue) {
        return mSharedPreferences.getString(key, defaultValue);
    }

    public String getString(@NonNull String key) {
        return getString(key, null);
    }

    public int getInt(@NonNull String key, int defaultValue) {
        return mSharedPreferences.getInt(key, defaultValue);
    }

    public int getInt(@NonNull String key) {
        return getInt(key, 0);
    }

    public float getFloat(@NonNull String key, float defaultValue) {
        return mSharedPreferences.getFloat(key, defaultValue);
    }

    public float getFloat(@NonNull String key) {
        return getFloat(key, 0f);
    }

    public Set<String> getStringSet(@NonNull String key, Set<String> defStrings) {
        return mSharedPreferences.getStringSet(key, defStrings);
    }

    public Set<String> getStringSet(@NonNull String key) {
        return getStringSet(key, null);
    }
}
