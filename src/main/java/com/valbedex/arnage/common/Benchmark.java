/*
 * Records named events, each with the milliseconds elapsed since creation or the last clear(), in
 * one shared instance reached through getInstance(), and prints them as lines of text. The list is
 * synchronized, and toString locks it while iterating.
 */
package com.valbedex.arnage.common;

import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Benchmark {

  private class Entry {
    private String mKey;
    private Long mValue;

    public Entry(String key, Long value) {
      mKey = key;
      mValue = value;
    }

    public String getKey() {
      return mKey;
    }

    public Long getValue() {
      return mValue;
    }
  }

  private long mStart = Calendar.getInstance().getTimeInMillis();
  private List<Entry> mData = Collections.synchronizedList( new LinkedList<Entry>() );

  private Benchmark() {
  }

  public void recEvent(String key) {
    // Elapsed time is relative to mStart, so an event recorded 250 ms after the start is stored as
    // 250.
    Long moment = Calendar.getInstance().getTimeInMillis() - mStart;
    mData.add(new Entry(key, moment));
  }

  public void clear() {
    mStart = Calendar.getInstance().getTimeInMillis();
    mData.clear();
  }

  @Override
  public String toString() {
    String res = "";
    synchronized (mData) {
      for(Entry e : mData) {
        res += e.getKey() + " -> " + e.getValue() + "\n";
      }
    }
    return res;
  }

  private static Benchmark sInstance;
  public static Benchmark getInstance() {
    if(sInstance == null)
      sInstance = new Benchmark();
    return sInstance;
  }
}
