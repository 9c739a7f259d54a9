/*
 * Represents a playlist that Gson fills from the keys uid, name, thumbnail and items, and exposes
 * it through ImaVideoGroup. getName returns the title and getBaseId returns the inherited id, not
 * uid. Both channel accessors return null.
 */
package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Playlist extends VideoGroup implements Serializable, ImaVideoGroup {
    @SerializedName("uid")
    private String mUid;

    @SerializedName("name")
    private String mTitle;

    @SerializedName("thumbnail")
    private String mThumbnail;

    @SerializedName("items")
    private PlaylistItem[] mPlaylistItems;

    public Playlist() {

    }

    public String getTitle() {
        return mTitle;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    /**
     * Returns the array as parsed. It stays null when the JSON has no items key.
     */
    public PlaylistItem[] getPlaylistItems() {
        return mPlaylistItems;
    }

    public String getUid() {
        return mUid;
    }

    @NotNull
    @Override
    public String getBaseId() {
        return getId();
    }

    @NotNull
    @Override
    public String getName() {
        return getTitle();
    }

    @Nullable
    @Override
    public String getChannelsCode() {
        return null;
    }

    @Nullable
    @Override
    public String getChannelsTitle() {
        return null;
    }
}
