/*
 * Static wrappers that send a message to the Android log at debug, verbose, info, warning or error
 * level under one fixed tag.
 */
package com.valbedex.arnage.common;

import android.util.Log;

public class Logger {

  private static final String TAG = "Arnage";

  public static void d(String msg) {
    Log.d(TAG, msg);
  }

  public static void v(String msg) {
    Log.v(TAG, msg);
  }

  public static void i(String msg) {
    Log.i(TAG, msg);
  }

  public static void w(String msg) {
    Log.w(TAG, msg);
  }

  public static void e(String msg) {
    Log.e(TAG, msg);
  }
}
