/*
 * Carries what a player screen needs about one video across Android components as a Parcelable:
 * channel id and item uid set at construction, plus source path, title, artist name and background
 * thumbnail set later. writeToParcel and the Parcel constructor must handle the fields in the same
 * order, since a Parcel stores no field names.
 */
package co.cytero.tvapp.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class MediaMetaData implements Parcelable {
    private Uri mMediaSourceUri = null;
    private String mMediaSourcePath;
    private String mMediaTitle;
    private String mMediaArtistName;
    private String mBgThumbnail;
    private String mChannelId;
    private String videoItemUid;

    public MediaMetaData(String channelId, String videoItemUid) {
        this.mChannelId = channelId;
        this.videoItemUid = videoItemUid;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a new field must be added at
     * the same position in both. Passing null to readParcelable uses the default class loader,
     * which finds framework classes such as Uri.
     */
    public MediaMetaData(Parcel in) {
        mMediaSourceUri = in.readParcelable(null);
        mMediaSourcePath = in.readString();
        mMediaTitle = in.readString();
        mMediaArtistName = in.readString();
        mBgThumbnail = in.readString();
        mChannelId = in.readString();
        videoItemUid = in.readString();
    }

    public String getMediaSourcePath() {
        return mMediaSourcePath;
    }

    public void setMediaSourcePath(String path) {
        mMediaSourcePath = path;
    }

    public String getMediaTitle() {
        return mMediaTitle;
    }

    public void setMediaTitle(String title) {
        mMediaTitle = title;
    }

    public String getMediaArtistName() {
        return mMediaArtistName;
    }

    public void setMediaArtistName(String name) {
        mMediaArtistName = name;
    }

    public String getBgThumbnail() {
        return mBgThumbnail;
    }

    public void setBgThumbnail(String thumbnail) {
        mBgThumbnail = thumbnail;
    }

    public String getVideoItemUid() {
        return videoItemUid;
    }

    public String getChannelId() {
        return mChannelId;
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel, as the
     * Parcelable contract requires.
     */
    public static final Creator<MediaMetaData> CREATOR = new Creator<MediaMetaData>() {
        @Override
        public MediaMetaData createFromParcel(Parcel in) {
            return new MediaMetaData(in);
        }

        @Override
        public MediaMetaData[] newArray(int size) {
            return new MediaMetaData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(mMediaSourceUri, i);
        parcel.writeString(mMediaSourcePath);
        parcel.writeString(mMediaTitle);
        parcel.writeString(mMediaArtistName);
        parcel.writeString(mBgThumbnail);
        parcel.writeString(mChannelId);
        parcel.writeString(videoItemUid);
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
