/*
 * Static helpers for building URLs, converting a Bundle to JSON, deleting file trees, copying and
 * reading streams, and reading configuration attributes in this library's XML namespace. The
 * stream helpers use a 64 KiB buffer and close the streams they are given.
 */
package com.valbedex.arnage.common;

import android.os.Bundle;
import android.util.AttributeSet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class Util {

  public static final String NAMESPACE = "http://schemas.android.com/apk/lib/com.valbedex.arnage";
  public static final int BUF_SIZE = 65536;

  /**
   * Starts from URLEncoder's form encoding and reverts the parts that differ from JavaScript's
   * encodeURIComponent: a space becomes %20 instead of +, and ! ' ( ) ~ stay literal. For example,
   * "a b(c)" becomes "a%20b(c)".
   */
  public static String encodeURIComponent(String s)
  {
      String result;

      try
      {
          result = URLEncoder.encode(s, "UTF-8")
                  .replaceAll("\\+", "%20")
                  .replaceAll("\\%21", "!")
                  .replaceAll("\\%27", "'")
                  .replaceAll("\\%28", "(")
                  .replaceAll("\\%29", ")")
                  .replaceAll("\\%7E", "~");
      }

      catch (UnsupportedEncodingException e)
      {
          result = s;
      }

      return result;
  }

  /**
   * Appends each non-null value as an encoded key=value pair, adding ? if the URL has none yet and
   * & otherwise. For example, "/p" with {a:1, b:2} gives "/p?a=1&b=2", with pairs in keySet order.
   */
  public static String addParameters(String url, Bundle params) {
    if(params == null)
      return url;
    Set<String> keys = params.keySet();
    for(String key : keys) {

      Object param = params.get(key);
      if(param == null)
        continue;

      url = url + (url.indexOf("?") == -1 ? "?" : "&") + encodeURIComponent(key) + "=" + encodeURIComponent(param.toString());
    }
    return url;
  }

  /**
   * Nested Bundles are converted recursively; all other values go to JSONObject.put unchanged.
   */
  public static JSONObject toJSON(Bundle data) throws JSONException {
    JSONObject res = new JSONObject();
    for (String key : data.keySet()) {
      Object value = data.get(key);
      if(value instanceof Bundle) {
        value = toJSON((Bundle) value);
      }
      res.put(key, value);
    }
    return res;
  }

  /**
   * Deletes the children depth-first and then the directory itself, because a directory that is
   * not empty cannot be deleted.
   */
  public static void deleteTree(File targetLocation) {
    if (targetLocation.isDirectory()) {
        File[] children = targetLocation.listFiles();
        for (File child : children) {
            deleteTree(child);
        }
    }
    targetLocation.delete();
  }

  public static void copyStream(InputStream in, OutputStream out) throws IOException {
    try {
      byte[] buf = new byte[BUF_SIZE];
      int len;
      while((len = in.read(buf)) > 0) {
        out.write(buf, 0, len);
      }
    }
    finally {
      out.close();
      in.close();
    }
  }

  /**
   * Joins all streams in order, decoding each as UTF-8, and closes each one after reading it.
   */
  public static String getStreamAsString(InputStream... streams) throws Exception {
    final char[] buffer = new char[BUF_SIZE];
    final StringBuilder out = new StringBuilder();
    for(InputStream s : streams) {
      Reader in = new InputStreamReader(s, "UTF-8");
      try {
        for (;;) {
          int rsz = in.read(buffer);
          if (rsz > 0)
            out.append(buffer, 0, rsz);
          if (rsz < 0)
              break;
        }
      } finally {
        in.close();
      }
    }
    return out.toString();
  }

  /**
   * Copies every attribute in NAMESPACE into the Bundle as a name-to-string entry; attributes in
   * other namespaces are skipped.
   */
  public static Bundle getConfig(XmlPullParser parser) {

    Bundle res = new Bundle();

    int c = parser.getAttributeCount ();

    for (int i = 0; i < c; ++i) {
      String ns = parser.getAttributeNamespace (i);
      if(ns != null && ns.equals(NAMESPACE)) {
        String name = parser.getAttributeValue (i);
        res.putString(parser.getAttributeName (i), name);
      }
    }

    return res;
  }

  /**
   * Reads only zone and debug from NAMESPACE; a missing attribute is stored as null.
   */
  public static Bundle getConfig(AttributeSet set) {

    Bundle res = new Bundle();

    if(set != null) {
      for(String key : new  String[]{ "zone", "debug"}) {
        res.putString(key, set.getAttributeValue(NAMESPACE, key));
      }
    }

    return res;
  }
}
