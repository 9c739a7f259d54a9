/*
 * Randomly decides whether a named feature is on and stores that decision in SharedPreferences
 * under "feature_toggles." plus the name, with the probability used beside it. A toggle is redrawn
 * only when its probability changes, and isOn reads the stored decision.
 */
package com.brarevio.internal.settings;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.brarevio.internal.core.SPXContext;

import java.util.Random;

public class FeatureToggles
{
  private SharedPreferences _settings;

  public FeatureToggles( SPXContext fvCtx )
  {
    _settings = fvCtx.getSettings();
  }

  public boolean setToggleOnWithProbability( float prop, @NonNull String name )
  {

    String key = "feature_toggles." + name;
    String probKey = key + ".probability";

    // look for a previous setting and use it if the probability hasn't changed
    float previousProb = _settings.getFloat(probKey, -1.0f);
    // A stored value of -1 means no probability has been saved yet.
    if( previousProb != -1f && previousProb == prop )
    {
      return _settings.getBoolean(key, false);
    }

    // otherwise, recalculate the probability and store

    boolean onOff = calculateProbability( prop );

    SharedPreferences.Editor settingsEdit = _settings.edit();
    settingsEdit.putFloat(probKey, prop);
    settingsEdit.putBoolean(key, onOff);
    settingsEdit.apply();

    return onOff;
  }

  public boolean isOn( @NonNull String name, boolean defVal )
  {
    return _settings.getBoolean("feature_toggles." + name, defVal);
  }

  private boolean calculateProbability(float many)
  {
      int few = 100; // Percentage. Truncates accuracy to 2 decimal places

      int r = new Random().nextInt(few);
      // r runs from 0 to 99, so this is 0.00 to 0.99. A prop of 0.25 turns the toggle on for r of
      // 0 to 24. Any prop above 0.99 is always on, and a prop of 0 or less is always off.
      float randomProbability = r / (float)few;

      // if it's less, enable
      return randomProbability < many;
  }
}
