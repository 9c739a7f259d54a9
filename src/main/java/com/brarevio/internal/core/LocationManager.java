/*
 * Supplies the device's current location, or null when none is known.
 */
package com.brarevio.internal.core;

import android.location.Location;
import android.support.annotation.Nullable;

public interface LocationManager
{
  @Nullable Location getCurrentLocation();
}
