/*
 * String keys for intent extras and for content-type values. Several values share the same text:
 * both channel-id keys are "channelId", and "channel" and "movie" appear both as deprecated extra
 * keys and as content types, so each of these pairs reads and writes the same entry.
 */
package co.cytero.videoapp.util;

public class Consts {
    @Deprecated
    public static final String EXTRA_CHANNEL = "channel";
    @Deprecated
    public static final String EXTRA_MOVIE = "movie";
    public static final String EXTRA_CHANNEL_UID = "channelId";
    /**
     * Same text as EXTRA_CHANNEL_UID, so a bundle holds one value under both names.
     */
    public static final String BRAHCH_IO_EXTRA_CHANNEL_ID = "channelId";
    public static final String EXTRA_VIDEO_UID = "videoId";
    public static final String EXTRA_SERIES_UID = "seriesId";
    public static final String EXTRA_EPG_UID = "epgId";
    public static final String EXTRA_CONTENT_TYPE = "contentType";

    public static final String BELSARIO_VIDEO = "video";
    public static final String BELSARIO_PLAYBACK_POSITION = "playback_position";

    public static final String CONTENT_TYPE_CHANNEL = "channel";
    public static final String CONTENT_TYPE_EPISODE = "episode";
    public static final String CONTENT_TYPE_MOVIE   = "movie";
    public static final String CONTENT_TYPE_VIDEO   = "video";
    public static final String CONTENT_TYPE_LIVE    = "live";
    public static final String CONTENT_TYPE_SERIES  = "series";
    public static final String CONTENT_TYPE_EPG     = "epg";
}
