/*
 * Gson deserializer that builds an AdsSource from one nested object inside the incoming JSON
 * object, found under the key given at construction.
 */
package co.cytero.core.api.model.serializer;

import co.cytero.core.api.model.AdsSource;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class AdsSourceDeserializer implements JsonDeserializer<AdsSource>{
    private final String mAdsSourcePath;

    public AdsSourceDeserializer(String adsSourcePath) {
        mAdsSourcePath = adsSourcePath;
    }

    @Override
    public AdsSource deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // This throws if the element is not a JSON object, while a missing key at the configured
        // path yields null rather than an error.
        JsonObject jsonObject = json.getAsJsonObject();
        JsonObject adsSource = jsonObject.getAsJsonObject(mAdsSourcePath);
        if (adsSource != null) {
            return new AdsSource(adsSource);
        } else {
            return null;
        }
    }
}
