/*
 * Base for HTTP requests run as Callables. In each attempt, call() runs the subclass hooks
 * onPrepare, onCreateURL and onRequest before connecting, and onResponse after it. Any exception
 * starts the next attempt. The base itself adds the optional http-to-https rewrite and a device
 * user agent header.
 */
package com.brarevio.internal.core;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;

abstract public class NetworkRequest<T> implements Callable<T>
{
    private static final String TAG = NetworkRequest.class.getSimpleName();
    private int _retry;
    private boolean _useHTTPS = false;

    protected SPXContext _ctx;

  protected NetworkRequest(SPXContext ctx)
  {
    _ctx = ctx;
    // The attempt budget comes from shared settings, with a default of 3. The field counts down
    // for the life of the object.
    _retry = _ctx.getSettings().getInt("network_request.retry", 3);
  }

  public void setUseHTTPS(boolean useHTTPS)
  {
    _useHTTPS = useHTTPS;
  }

  abstract protected void onPrepare();
  abstract protected String onCreateURL();
  abstract protected void onRequest(HttpURLConnection connection) throws IOException;
  abstract protected T onResponse(HttpURLConnection connection) throws IOException;

  @Nullable @Override public T call() throws Exception
  {
    // This is a post-decrement, so with 3 the test sees 3, 2 and 1, which makes three attempts. A
    // zero or negative setting makes no attempt and returns null.
    while( _retry-- > 0 )
    {
      onPrepare();

      HttpURLConnection conn;
      try
      {
        URL url = createURL(onCreateURL());
        conn = (HttpURLConnection) url.openConnection();

        // pass the device's user agent along in its own header
        conn.setRequestProperty("X-Device-User-Agent", System.getProperty("http.agent"));

        onRequest(conn);

        conn.connect();

        return onResponse(conn);
      }
      catch (Exception e)
      {
        // A failure here is logged and the loop moves on to the next attempt. Failures include a
        // bad URL, a throwing hook and a connection error.
        Log.w("", "Request Failed", e);
      }
    }

    return null;
  }

  private URL createURL(@NonNull String str) throws MalformedURLException
  {
    Uri uri = Uri.parse(str);
    String scheme = uri.getScheme();

    if( _useHTTPS && scheme.equals("http") )
    {
      scheme = "https";
    }

    Uri.Builder builder = uri.buildUpon();
    builder.scheme(scheme);
    URL url = new URL(builder.build().toString());

    return url;
  }
}
