/*
 * Extends the video model with a creation date read from the JSON key createdAt and an optional
 * primary channel id that outranks the inherited channel array. getSomeChannelId picks one id, and
 * getAllChannels builds an ordered list with the primary first. Both read getChannels() from the
 * parent class.
 */
package co.cytero.core.api.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class FeaturedVideoItem extends VideoItem implements Serializable {
    @SerializedName("createdAt")
    private Date mCreationDate;

    private String mPrimaryChannel;

    @Nullable
    @Override
    public Date getCreationDate() {
        return mCreationDate;
    }

    public String getPrimaryChannel() {
        return mPrimaryChannel;
    }

    public void setPrimaryChannel(String channelId) {
        mPrimaryChannel = channelId;
    }

    /**
     * Returns a non-empty primary channel first, then the first inherited channel, and otherwise
     * an empty string, never null.
     */
    public String getSomeChannelId() {
        if (!TextUtils.isEmpty(mPrimaryChannel)) {
            return mPrimaryChannel;
        }
        if (getChannels() != null && getChannels().length > 0) {
            return getChannels()[0];
        }
        return "";
    }

    /**
     * Capacity is the channel count plus one for the primary. Example: primary b with channels [a,
     * b, c] gives [b, a, c], because the loop skips the primary.
     */
    public List<String> getAllChannels() {
        List<String> ids = new ArrayList<>((getChannels() == null ? 0 : getChannels().length) + 1);
        if (mPrimaryChannel != null) {
            ids.add(mPrimaryChannel);
        }
        if (getChannels() != null) {
            for (String id : getChannels()) {
                if (!id.equals(mPrimaryChannel)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

}
