/*
 * Submits a NetworkRequest and hands back a Future for its result, and has an HTTPS switch.
 */
package com.brarevio.internal.core;

import android.support.annotation.NonNull;

import java.util.concurrent.Future;

public interface NetworkManager
{
  @NonNull <T> Future<T> execute(@NonNull NetworkRequest<T> request);

    void setUseHTTPS(boolean useHTTPS);
}
