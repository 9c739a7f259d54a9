package tv.belsario.api.session;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

/**
 * The states of a TV playing a video.
 *
 */
public class VideoStatus
{
    /**
     * Video not being played
     */
    public static final int PLAYER_STATE_IDLE = 1;

    /**
     * Video currently playing
     */
    public static final int PLAYER_STATE_PLAYING = 2;

    /**
     * Video is paused
     */
    public static final int PLAYER_STATE_PAUSED = 3;

    /**
     * Video is loading the next segment
     */
    public static final int PLAYER_STATE_BUFFERING = 4;

    @IntDef({PLAYER_STATE_IDLE, PLAYER_STATE_PLAYING, PLAYER_STATE_PAUSED, PLAYER_STATE_BUFFERING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayerStateDef
    {
    }

    // Private member variables

    private String guid;
    private long streamPosition;
    private long streamDuration;
    private boolean streamLive;
    /**
     * Holds one of the PLAYER_STATE constants; the constructor taking a raw int does not check the
     * range.
     */
    private int playerState;
    private boolean adPlaying;

    // Public methods

    /**
     * Default constructor.
     */
    VideoStatus()
    {
        // An empty status is idle with an empty guid and zero position and duration, matching what
        // the parser produces for an idle message.
        this.guid = "";
        this.streamPosition = 0;
        this.streamDuration = 0;
        this.streamLive = false;
        this.playerState = 1;
        this.adPlaying = false;
    }

    VideoStatus(String guid, long streamPosition, long streamDuration, boolean streamLive, int playerState, boolean isAdPlaying)
    {
        this.guid = guid;
        this.streamPosition = streamPosition;
        this.streamDuration = streamDuration;
        this.streamLive = streamLive;
        this.playerState = playerState;
        this.adPlaying = isAdPlaying;
    }

    /**
     * Returns the description of the {@link tv.belsario.api.session.VideoStatus} state.
     *
     * @return video state.
     */
    private String getPlayerStateName()
    {
        // A player state outside the four constants shows as this fallback in toString.
        String descr = "Unsupported state";

        switch (this.playerState) {
            case PLAYER_STATE_IDLE:
                descr = "Idle";
                break;

            case PLAYER_STATE_PLAYING:
                descr = "Playing";
                break;

            case PLAYER_STATE_PAUSED:
                descr = "Paused";
                break;

            case PLAYER_STATE_BUFFERING:
                descr = "Buffering";
                break;
        }

        return descr;
    }

    /**
     * Returns the currently playing video guid.
     *
     * @return currently playing video guid.
     */
    public String getGuid()
    {
        return this.guid;
    }

    /**
     * @return current video's playback state.
     */
    public @PlayerStateDef
    int getPlayerState()
    {
        return this.playerState;
    }

    /**
     * Returns the duration of the current video in milliseconds.
     *
     * @return duration of the current video in milliseconds.
     */
    public long getStreamDuration()
    {
        return this.streamDuration;
    }

    /**
     * Returns the position in the current video on the TV.
     *
     * @return position in the current video on the TV.
     */
    public long getStreamPosition()
    {
        return this.streamPosition;
    }

    /**
     * Returns boolean value indicating whether an advertisement is
     * currently being played.
     *
     * @return boolean value indicating whether an advertisement is
     * currently being played.
     */
    public boolean isAdPlaying()
    {
        return this.adPlaying;
    }

    /**
     * Returns boolean value indicating whether a live streaming
     * video is being watched.
     *
     * @return boolean value indicating whether a live streaming
     * video is being watched.
     */
    public boolean isStreamLive()
    {
        return this.streamLive;
    }

    //--------------------------------------------------
    // DebugToStringable methods
    //--------------------------------------------------

    @Override
    public String toString()
    {
        // Locale.US keeps the number formatting fixed regardless of device locale; each label is
        // left-aligned in a 20-character column.
        return String.format(Locale.US,
                "%-20s: %s\n" +
                        "%-20s: %d\n" +
                        "%-20s: %d\n" +
                        "%-20s: %s\n" +
                        "%-20s: %s\n" +
                        "%-20s: %s",
                "Guid", this.guid,
                "Stream position", this.streamPosition,
                "Stream duration", this.streamDuration,
                "Is live stream", this.streamLive,
                "Player state", getPlayerStateName(),
                "Is ad playing", adPlaying);
    }

}
