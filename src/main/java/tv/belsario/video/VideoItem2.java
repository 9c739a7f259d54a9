/*
 * Bundles a video's app-side object, metadata and stream info, and fills them through three
 * fetchers, each configured with 3 retries and a 10000 ms timeout. The metadata and stream-info
 * fetchers are built from the stored app video. fetchAppVideo or setAppVideo must therefore run
 * first, or they receive null. Successful fetches overwrite the matching field before the caller's
 * callback runs. Getters fall back to empty strings, false or an empty JSONArray when metadata is
 * null. Setters create metadata on demand.
 */
package tv.belsario.video;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONArray;

import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class VideoItem2 implements Parcelable {

  private static final String TAG = "d";
  private static final int MAX_RETRIES = 3;
  private static final long TIMEOUT_MS = 10000L;

  private Object appVideo;
  private VideoMetadata metadata;
  private VideoStreamInfo streamInfo;

  public VideoItem2() {
    metadata = new VideoMetadata();
    streamInfo = new VideoStreamInfo();
  }

  /**
   * Chains fetchAppVideo and then fetchMetadata, and reports a new VideoItem2 holding those two
   * results. That new item keeps the default stream info from its constructor. Both fetches also
   * update this object's own fields as a side effect.
   */
  public void fetchVideo(String guid, final ICommandCallback<VideoItem2> callback) {
    fetchAppVideo(guid, new ICommandCallback<Object>() {
      @Override
      public void onSuccess(Object o) {
        fetchMetadata(new ICommandCallback<VideoMetadata>() {
          @Override
          public void onSuccess(VideoMetadata metadata) {
            VideoItem2 videoItem = new VideoItem2();
            videoItem.setAppVideo(o);
            videoItem.setMetadata(metadata);
            callback.onSuccess(videoItem);
          }

          @Override
          public void onFailure(BelsarioError error) {
            callback.onFailure(error);
          }
        });
      }

      @Override
      public void onFailure(BelsarioError error) {
        callback.onFailure(error);
      }
    });
  }

  /**
   * Creates metadata first if it is null, so the guid always has somewhere to go.
   */
  public void setGuid(String guid) {
    if (this.metadata == null) {
      this.metadata = new VideoMetadata();
    }
    this.metadata.setGUID(guid);
  }

  public VideoMetadata getMetadata() {
    return metadata;
  }

  public void setMetadata(VideoMetadata metadata) {
    this.metadata = metadata;
  }

  public VideoStreamInfo getStreamInfo() {
    return streamInfo;
  }

  public void setStreamInfo(VideoStreamInfo streamInfo) {
    this.streamInfo = streamInfo;
  }

  public String getGuid() {
    if (this.metadata != null) return this.metadata.getGUID();
    else return "";
  }

  // ------------
  // METADATA
  // ------------
  public void fetchMetadata(final ICommandCallback<VideoMetadata> callback) {
    Logger.d(TAG, "Fetching Metadata");
    // Uses the app video as it is now; no fetch is attempted to obtain it first.
    new MetadataFetcher(appVideo)
            .setRetries(MAX_RETRIES)
            .setTimeout(TIMEOUT_MS)
            .execute(new ICommandCallback<VideoMetadata>() {
      @Override
      public void onSuccess(VideoMetadata metadata) {
        Logger.d(TAG, "Fetched Metadata!");
        // The result is stored even when it is null, which makes the getters below fall back to
        // their empty values.
        VideoItem2.this.metadata = metadata;
        callback.onSuccess(metadata);
      }

      @Override
      public void onFailure(BelsarioError error) {
        Logger.d(TAG, "Failed to fetch metadata: "+ error.getMessage());
        callback.onFailure(error);
      }
    });
  }

  public boolean isLive() {
    if (this.metadata != null) return this.metadata.isLive();
    else return false;
  }

  public void setLive(boolean isLive) {
    if (this.metadata == null) {
      this.metadata = new VideoMetadata();
    }
    this.metadata.setLive(isLive);
  }

  /**
   * Both cue-point setters create metadata lazily, like setGuid; they differ only in the unit they
   * pass on.
   */
  public void setCuePointsInMilliseconds(List<Long> list) {
    if (this.metadata == null) {
      this.metadata = new VideoMetadata();
    }
    this.metadata.setCuePointsInMilliseconds(list);
  }

  public void setCuePointsInSeconds(List<Long> list) {
    if (this.metadata == null) {
      this.metadata = new VideoMetadata();
    }
    this.metadata.setCuePointsInSeconds(list);
  }

  public String getTitle() {
    if (this.metadata != null) return this.metadata.getTitle();
    else return "";
  }

  public String getSubtitle() {
    if (this.metadata != null) return this.metadata.getSubtitle();
    else return "";
  }

  public String getImageUrl() {
    if (this.metadata != null) return this.metadata.getImageURL();
    else return "";
  }

  public JSONArray getCuePointsJsonArray() {
    if (this.metadata != null) return this.metadata.getCuePointsJSONArray();
    else return new JSONArray();
  }

  // ------------
  // StreamInfo
  // ------------

  public void fetchStreamInfo(final ScreenType screenType, final ICommandCallback<VideoStreamInfo> callback) {
    Logger.d(TAG, "Fetching StreamInfo");
    // The screen type is passed through unchanged to the fetcher.
    new StreamInfoFetcher(appVideo, screenType)
            .setRetries(MAX_RETRIES)
            .setTimeout(TIMEOUT_MS)
            .execute(new ICommandCallback<VideoStreamInfo>() {
      @Override
      public void onSuccess(VideoStreamInfo streamInfo) {
        Logger.d(TAG, "Fetched stream info!");
        VideoItem2.this.streamInfo = streamInfo;
        callback.onSuccess(streamInfo);
      }

      @Override
      public void onFailure(BelsarioError error) {
        Logger.d(TAG, "Failed to fetch stream info: " + error.getMessage());
        callback.onFailure(error);
      }
    });
  }

  // ------------
  // App Video
  // ------------

  public void fetchAppVideo(String guid, final ICommandCallback<Object> callback) {
    Logger.d(TAG, "Fetching AppVideo for GUID=" + guid);
    new AppVideoFetcher(guid)
            .setRetries(MAX_RETRIES)
            .setTimeout(TIMEOUT_MS)
            .execute(new ICommandCallback<Object>() {
              @Override
              public void onSuccess(Object o) {
                Logger.d(TAG, "Fetched AppVideo!");
                // Stored before the callback runs, so a fetch started from that callback already
                // sees this app video.
                appVideo = o;
                callback.onSuccess(o);
              }

              @Override
              public void onFailure(BelsarioError error) {
                Logger.d(TAG, "Failed to fetch AppVideo: " + error.getMessage());
                callback.onFailure(error);
              }
            });
  }

  public String toString() {
    if (this.metadata != null) {
      return "[GUID: " + metadata.getGUID() +
              " TITLE: " + metadata.getTitle() +
              " IMAGE: " + metadata.getImageURL() +
              " LIVE: " + metadata.isLive() + "]";
    } else
      return super.toString();
  }

  /**
   * Requires an app video plus metadata whose title and image URL are both non-empty.
   */
  public boolean isPlayable() {
    return (this.appVideo != null && this.metadata != null && !metadata.getTitle().isEmpty() && !metadata.getImageURL().isEmpty());
  }

  public void setAppVideo(Object video) {
    this.appVideo = video;
  }

  public Object getAppVideo() {
    return appVideo;
  }

  /**
   * Parcelable recreation method
   */

  private VideoItem2(Parcel in) {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {

  }

  /**
   * The app video is shared with the copy, while metadata and stream info go through their own
   * copy(). Both of those must be non-null here.
   */
  public VideoItem2 copy() {
    VideoItem2 copy = new VideoItem2();
    copy.appVideo = appVideo;
    copy.metadata = metadata.copy();
    copy.streamInfo = streamInfo.copy();
    return copy;
  }

  /**
   * Instances come from the private Parcel constructor, which reads nothing from the parcel.
   */
  public static final Creator<VideoItem2> CREATOR = new Creator<VideoItem2>() {
    public VideoItem2 createFromParcel(Parcel in) {
      return new VideoItem2(in);
    }

    public VideoItem2[] newArray(int size) {
      return new VideoItem2[size];
    }
  };
}
