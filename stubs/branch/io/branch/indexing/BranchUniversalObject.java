// Stand-in for Branch (io.branch.indexing.BranchUniversalObject): the content a link is made for. A short link
// is made locally, on the main looper, from the link properties and the content: the host of "$desktop_url"
// (or "link.invalid") and a hash of the canonical identifier, feature and metadata.
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

import java.util.LinkedHashMap;
import java.util.Map;

public class BranchUniversalObject {

    /** Whether the content is indexed publicly. */
    public enum CONTENT_INDEX_MODE {
        PUBLIC, PRIVATE
    }

    private String mCanonicalIdentifier;
    private CONTENT_INDEX_MODE mIndexMode = CONTENT_INDEX_MODE.PUBLIC;
    private String mDescription;
    private String mImageUrl;
    private final Map<String, String> mMetadata = new LinkedHashMap<>();

    public BranchUniversalObject() {}

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        mCanonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE indexMode) {
        mIndexMode = indexMode;
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        mMetadata.put(key, value);
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        mDescription = description;
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
        return this;
    }

    public Map<String, String> getMetadata() {
        return mMetadata;
    }

    public void generateShortUrl(Context context, LinkProperties linkProperties, Branch.BranchLinkCreateListener callback) {
        String host = "link.invalid";
        String desktopUrl = linkProperties.getControlParams().get("$desktop_url");
        if (desktopUrl != null && Uri.parse(desktopUrl).getHost() != null) {
            host = Uri.parse(desktopUrl).getHost();
        }
        // The description and image are kept but take no part in the link here, whereas Branch
        // puts them in the link's data.
        int hash = (mCanonicalIdentifier + "|" + linkProperties.getFeature() + "|" + mMetadata).hashCode();
        String url = "https://" + host + "/l/" + Integer.toHexString(hash);
        new Handler(Looper.getMainLooper()).post(() -> callback.onLinkCreate(url, null));
    }
}
