/*
 * Carries a player's status for a video message: content GUID, play state, position and duration,
 * volume, live flag, text track status, a capability bit mask and the state of any ad. The may...
 * methods each read one bit of the capability mask. toString adds position and ad details only
 * when their times are positive.
 */
package tv.belsario.sync.message;

import tv.belsario.utils.StringUtils;

public class VideoStatusMessage extends VideoInfoMessage
        implements ISyncVideoStatus, ISyncAdStatus {

    // GUID that identifies content
    private String mGUID = "";

    // playback status
    private String mVideoStatus = "";
    private long mVideoDuration = 0;
    private long mVideoPosition = 0;
    /**
     * Volume defaults to 100 and the ad quartile to -1 until set.
     */
    private int mVolumeLevel = 100;
    /**
     * Starts as an empty SyncTextTrackStatus, so getClosedCaptions returns non-null unless
     * setClosedCaptions is given null.
     */
    private SyncTextTrackStatus mSyncTextTrackStatus;

    // flag to identify live/non-live content
    private boolean mIsLive = false;

    // capabilities
    private int mCapabilities;

    // ad status
    private boolean mHasAd = false;
    private String mAdID = "";
    private String mAdStatus = "";
    private long mAdPosition = 0;
    private long mAdDuration = 0;
    private int mAdQuartile = -1;

    public VideoStatusMessage() {
        mSyncTextTrackStatus = new SyncTextTrackStatus();
    }

    public String getGUID() {
        return mGUID;
    }

    public void setGUID(String guid) {
        mGUID = guid;
    }

    public String getVideoStatus() {
        return mVideoStatus;
    }

    public void setVideoStatus(String videoStatus) {
        mVideoStatus = videoStatus;
    }

    public long getVideoDuration() {
        return mVideoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        mVideoDuration = videoDuration;
    }

    public long getVideoPosition() {
        return mVideoPosition;
    }

    public void setVideoPosition(long videoPosition) {
        mVideoPosition = videoPosition;
    }

    public int getVolumeLevel() {
        return mVolumeLevel;
    }

    public void setVolumeLevel(int volumeLevel) {
        mVolumeLevel = volumeLevel;
    }

    public void setClosedCaptions(SyncTextTrackStatus textTrackStatus) {
        mSyncTextTrackStatus = textTrackStatus;
    }

    public SyncTextTrackStatus getClosedCaptions() {
        return mSyncTextTrackStatus;
    }

    public boolean isLive() {
        return mIsLive;
    }

    public void setIsLive(boolean isLive) {
        mIsLive = isLive;
    }

    public int getCapabilities() {
        return mCapabilities;
    }

    /**
     * Replaces the whole mask; bits above 0x10 are kept, but no method here reads them.
     */
    public void setCapabilities(int capabilities) {
        mCapabilities = capabilities;
    }

    /**
     * Each may... method tests one bit: 1 play/pause, 2 seek forward, 4 seek backward, 8 captions,
     * 0x10 volume. For example, capabilities 13 (8+4+1) allows play/pause, seeking backward and
     * captions, but not seeking forward or volume; the default of 0 allows none.
     */
    public boolean mayPlayPause() {
        return ((mCapabilities & 1) == 1);
    }

    public boolean maySeekForward() {
        return ((mCapabilities & 2) == 2);
    }

    public boolean maySeekBackward() {
        return ((mCapabilities & 4) == 4);
    }

    public boolean mayShowCaptions() {
        return ((mCapabilities & 8) == 8);
    }

    public boolean mayAdjustVolume() {
        return ((mCapabilities & 0x10) == 0x10);
    }

    public boolean hasAd() {
        return mHasAd;
    }

    public void setHasAd(boolean hasAd) {
        mHasAd = hasAd;
    }

    public String getAdID() {
        return mAdID;
    }

    public void setAdID(String adID) {
        mAdID = adID;
    }

    public String getAdStatus() {
        return mAdStatus;
    }

    public void setAdStatus(String adStatus) {
        mAdStatus = adStatus;
    }

    public long getAdDuration() {
        return mAdDuration;
    }

    public void setAdDuration(long adDuration) {
        mAdDuration = adDuration;
    }

    public long getAdPosition() {
        return mAdPosition;
    }

    public void setAdPosition(long adPosition) {
        mAdPosition = adPosition;
    }

    public int getAdQuartile() {
        return mAdQuartile;
    }

    /**
     * Defaults to -1 and is stored as given, with no range check.
     */
    public void setAdQuartile(int quartile) {
        mAdQuartile = quartile;
    }

    /**
     * Position and duration are appended only when both are above zero, so a video at position 0
     * shows none. The long values are cast to int before getDisplayTimeText, so values outside int
     * range wrap.
     */
    public String toString() {
        String msgStr = String.format("%s %s %s", super.toString(), mGUID, mVideoStatus);

        if ((mVideoPosition > 0) && (mVideoDuration > 0)) {
            msgStr = String.format("%s %s/%s",
                    msgStr, StringUtils.getDisplayTimeText((int) mVideoPosition),
                    StringUtils.getDisplayTimeText((int) mVideoDuration));
        }

        // The ad block needs hasAd plus an ad position and duration above zero; an ad at position
        // 0 shows nothing even while hasAd is true.
        if (mHasAd) {
            if ((mAdPosition > 0) && (mAdDuration > 0)) {
                msgStr = String.format("%s ad(%s %s/%s)",
                        msgStr, mAdStatus, StringUtils.getDisplayTimeText((int) mAdPosition),
                        StringUtils.getDisplayTimeText((int) mAdDuration));
            }
        }

        return msgStr;
    }
}
