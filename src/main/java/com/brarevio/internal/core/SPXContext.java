/*
 * Gives SDK components one access point to the app context, shared settings, advertising info,
 * network and location managers and a background executor.
 */
package com.brarevio.internal.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarevio.internal.AdvertisingInfo;

import java.util.concurrent.ExecutorService;

public interface SPXContext
{
  String[] getSupportedInterfaces();
  Context getAppContext();
  SharedPreferences getSettings();
  AdvertisingInfo.Info getAdvertisingInfo();
  NetworkManager getNetworkManager();
  LocationManager getLocationManager();
  ExecutorService getBackgroundPool();
}
