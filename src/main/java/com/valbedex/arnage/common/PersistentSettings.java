/*
 * Stores strings and JSON arrays in a named, private SharedPreferences file that is opened on
 * first access. JSON arrays are saved as text and parsed again on read. Writes use commit(), so
 * setString and delete save synchronously before they return.
 */
package com.valbedex.arnage.common;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

public class PersistentSettings {

  private Context mContext;

  private SharedPreferences mSettings;

  private String mName;

  protected SharedPreferences getSettings() {
    if(mSettings == null) {
      mSettings = mContext.getSharedPreferences(mName, Context.MODE_PRIVATE);
    }

    return mSettings;
  }

  public PersistentSettings(Context context, String name) {
    mContext = context;
    mName = name;
  }

  public void setObjects(String key, JSONArray value) {
    setString(key, value.toString());
  }

  /**
   * A missing key and text that does not parse as a JSON array both give an empty array, so
   * callers never receive null.
   */
  public JSONArray getObjects(String key) {
    String test = getString(key, null);
    try {
      return test != null ? new JSONArray(test) : new JSONArray();
    } catch(JSONException e) {
      return new JSONArray();
    }
  }

  public synchronized void setString(String key, String value) {
    SharedPreferences.Editor editor = getSettings().edit();
    editor.putString(key, value);
    editor.commit();
  }

  public synchronized String getString(String key, String defValue) {
    return getSettings().getString(key, defValue);
  }

  public synchronized void delete(String key) {
    SharedPreferences.Editor editor = getSettings().edit();
    editor.remove(key);
    editor.commit();
  }

}
