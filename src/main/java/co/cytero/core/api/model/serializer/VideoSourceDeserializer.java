/*
 * Deserializes a VideoSource with its own plain Gson instance, so the object is mapped by default
 * reflection and not through the calling context's registered adapters.
 */
package co.cytero.core.api.model.serializer;

import co.cytero.core.api.model.VideoSource;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class VideoSourceDeserializer implements JsonDeserializer<VideoSource> {
    Gson mGson;

    public VideoSourceDeserializer() {
        mGson = new Gson();
    }

    @Override
    public VideoSource deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Any element that is not an object, such as null, a string or an array, yields null.
        if (json.isJsonObject()) {
            return mGson.fromJson(json, VideoSource.class);
        } else {
            return null;
        }
    }
}
