/*
 * Builds a LeftMenuItem by hand from its id, order, label and type, then attaches its channel
 * array if present. Each tab is turned into a Category through the Gson context, and only tabs
 * whose template is discover or epg are kept.
 */
package co.cytero.core.api.model.serializer;

import co.cytero.core.api.model.Category;
import co.cytero.core.api.model.LeftMenuItem;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

public class LeftMenuItemDeserializer  implements JsonDeserializer<LeftMenuItem> {
    private static final Set<String> ALLOWED_TEMPLATES = new HashSet<>();
    static {
        ALLOWED_TEMPLATES.add("discover");
        ALLOWED_TEMPLATES.add("epg");
    }
    @Override
    public LeftMenuItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        // All four fields are required, because a missing key makes get return null and this call
        // throw.
        LeftMenuItem item = new LeftMenuItem(jsonObject.get("_id").getAsString(),
                jsonObject.get("order").getAsInt(),
                jsonObject.get("label").getAsString(),
                jsonObject.get("type").getAsString()
        );
        if (jsonObject.has("channels")) {
            item.setChannels(jsonObject.getAsJsonArray("channels"));
        }
        JsonElement tabs = jsonObject.get("tabs");
        // With no "tabs" key the item has no tabs, and tabs with any other template, or with no
        // template, are skipped.
        if (tabs != null) {
            JsonArray jsonarr = tabs.getAsJsonArray();
            for (int i = 0; i < jsonarr.size(); i++) {
                Category category = context.deserialize(jsonarr.get(i).getAsJsonObject(), Category.class);
                if (ALLOWED_TEMPLATES.contains(category.getTemplate())) {
                    item.addTab(category);
                }
            }

        }
        return item;
    }
}
