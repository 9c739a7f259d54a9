/*
 * Receives a set of results delivered as a JSONArray.
 */
package com.valbedex.arnage.common;

import org.json.JSONArray;

public interface JSResultCallback {

  public void onResult(JSONArray results);
}
