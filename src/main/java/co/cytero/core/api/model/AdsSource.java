/*
 * An ad source built from one JSON object. Name and id are required, while the VMAP flag,
 * DoubleClick size and string-map extras are optional. isVast is the opposite of isVmap, and
 * isKnownType checks a name against the three recognized source kinds.
 */
package co.cytero.core.api.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Map;

public class AdsSource
          implements AdsItem, Serializable {

    public static final String SPOTX = "spotx";
    public static final String ADSTACK = "ast";
    public static final String DOUBLECLICK = "doubleclick";

    private String mName;
    private String mId;
    private String mDoubleClickSz;
    private boolean mVmap = false;
    private Map<String,String> mExtras;

    public AdsSource(JsonObject source) {
        // If "name" or "id" is missing, get returns null and the getAsString call throws, so the
        // object must carry both.
        mName = source.get("name").getAsString();
        mId = source.get("id").getAsString();
        JsonElement vmapElt = source.get("vmap");
        // When "vmap" is absent the field keeps its default of false, so the source counts as
        // VAST.
        if (vmapElt != null) {
            mVmap = vmapElt.getAsBoolean();
        }
        if (source.has("sz")) {
            mDoubleClickSz = source.get("sz").getAsString();
        }
        // Without an "extras" key the map stays null, so both getExtras and getExtraParams can
        // return null.
        if (source.has("extras")) {
            Gson gson = new Gson();
            Type type = new TypeToken<Map<String, String>>(){}.getType();
            mExtras = gson.fromJson(source.get("extras").getAsJsonObject(), type);
        }
    }

    static boolean isKnownType(String maybeKnownAdSourceType) {
        // Builds and fills a new anonymous HashSet on every call; the check is an exact,
        // case-sensitive match against "spotx", "doubleclick" and "ast".
        return new HashSet<String>() {{
            add(SPOTX);
            add(DOUBLECLICK);
            add(ADSTACK);
        }}.contains(maybeKnownAdSourceType);
    }


    @Override public String getSource() {
        return mName;
    }

    @Override public String getId() {
        return mId;
    }

    @Override public String getDoubleClickSz() {
        return mDoubleClickSz;
    }

    @Override public boolean isVast() {
        return !isVmap();
    }

    @Override public boolean isVmap() {
        return mVmap;
    }

    @Override public Map<String, String> getExtraParams() { return mExtras; }

    public Map<String, String> getExtras() { return mExtras; }

    public String toString() {
        return String.format("AdsSource:[Name:[%s], Id:[%s]]", mName, mId);
    }
}
