/*
 * Builds a PlaylistItem from a JSON object, using "source" as the default name and "id" as the id.
 * Both are replaced by the Android entry under "platforms" when one exists.
 */
package co.cytero.core.api.model.serializer;

import co.cytero.core.api.model.PlaylistItem;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class PlaylistItemDeserializer implements JsonDeserializer<PlaylistItem> {
    @Override
    public PlaylistItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        String name = jsonObject.get("source").getAsString();
        String id =jsonObject.get("id").getAsString();
        // Both values come from the Android entry together. For example, source "a", id "1" and
        // platforms.android with name "b" and id "2" give id "2" and name "b".
        if (jsonObject.has("platforms")) {
            JsonObject platformsJson = jsonObject.get("platforms").getAsJsonObject();
            if (platformsJson.has("android")) {
                JsonObject jsonPlatform = platformsJson.get("android").getAsJsonObject();
                name = jsonPlatform.get("name").getAsString();
                id = jsonPlatform.get("id").getAsString();
            }
        }
        return new PlaylistItem(id, name);
    }
}
