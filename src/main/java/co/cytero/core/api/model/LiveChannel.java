/*
 * Models a live channel with its programme guide, site options and thumbnails. Guide entries parse
 * their start and stop strings lazily with DateTime.parse and cache the millis, while Space holds
 * a gap with fixed times. Both implement IntervalEntry. getCurrentEntry scans epg.modifiedEntries
 * rather than entries, so that list must be filled before a current programme can be found.
 */
package co.cytero.core.api.model;

import android.arch.persistence.room.Ignore;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class LiveChannel {
    @SerializedName("_id")
    public String channelId;
    public String name;
    public String url;
    public Epg epg;
    public SiteOptions siteOptions;
    public Thumbnails thumbnails;
    public boolean lastViewed;

    public class Thumbnails {
        public String light;
        public String dark;

        /**
         * Prefers light, falls back to dark, and gives null when both are null.
         */
        public String get() {
            return light != null ? light : dark;
        }
    }

    public class Epg {
        public String stop;

        public ArrayList<Entry> entries;
        public ArrayList<IntervalEntry> modifiedEntries;
    }

    public class SiteOptions {
        public ArrayList<String> categories;
        public Integer channelNumber;
    }

    public class Entry implements IntervalEntry {
        public String start;
        public String stop;
        public String title;
        public String category;
        public String description;

        /**
         * Room ignores these cached millis. Zero means not yet parsed, so the first getter call
         * parses the string and later calls reuse the result, unless a setter stored a non-zero
         * value first.
         */
        @Ignore
        private long startTime;
        @Ignore
        private long stopTime;

        @Override
        public long getStartTime() {
            if (startTime == 0) {
                startTime = DateTime.parse(start).getMillis();
            }
            return startTime;
        }

        @Override
        public long getStopTime() {
            if (stopTime == 0) {
                stopTime = DateTime.parse(stop).getMillis();
            }
            return stopTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setStopTime(long stopTime) {
            this.stopTime = stopTime;
        }
    }

    /**
     * Both ends are inclusive and the first match in list order wins. With 10:00–11:00 and
     * 11:00–12:00 at exactly 11:00, the earlier entry is returned. Gives null when there is no
     * guide, no modified list or no covering entry.
     */
    public IntervalEntry getCurrentEntry() {
        if (epg == null || epg.modifiedEntries == null) return null;
        long timeNow = System.currentTimeMillis();
        for (IntervalEntry e : epg.modifiedEntries) {
            if (e.getStartTime() <= timeNow && e.getStopTime() >= timeNow) return e;
        }
        return null;
    }

    /**
     * Only Entry has a title, so a Space gap covering the current time gives null, the same as no
     * entry.
     */
    public String getCurrentProgramName() {
        IntervalEntry entry = getCurrentEntry();
        if (entry != null && entry instanceof Entry) return ((Entry) entry).title;
        return null;
    }

    public interface IntervalEntry {
        long getStartTime();

        long getStopTime();
    }

    public static class Space implements IntervalEntry {
        public long startTime;
        public long stopTime;

        public Space(long start, long stop) {
            startTime = start;
            stopTime = stop;
        }

        @Override
        public long getStartTime() {
            return startTime;
        }

        @Override
        public long getStopTime() {
            return stopTime;
        }
    }
}
