/*
 * Builds the left menu from a bundle's "leftMenu" array and keeps only items whose type is in an
 * allowed set. The Gson context first turns each item into a LeftMenuItem. Overlay toggles are
 * then merged by their effective type, so each such type adds one entry and later toggles only
 * contribute their tabs. Other allowed items are added in array order.
 */
package co.cytero.core.api.model.serializer;

import co.cytero.core.api.model.LeftMenu;
import co.cytero.core.api.model.LeftMenuItem;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class LeftMenuDeserializer implements JsonDeserializer<LeftMenu> {
    /**
     * Items whose type is outside this set are dropped without error.
     */
    private static final Set<String> ALLOWED_TYPES = new HashSet<>();
    static {
        ALLOWED_TYPES.add("overlay-toggle");
        ALLOWED_TYPES.add("directory");
        ALLOWED_TYPES.add("subscribe");
        ALLOWED_TYPES.add("epg");
    }


    @Override
    public LeftMenu deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject bundle = json.getAsJsonObject();
        JsonArray leftMenuArray = bundle.getAsJsonArray("leftMenu");
        LeftMenu menu = new LeftMenu();
        HashMap<String, LeftMenuItem> addedItemTypes = new HashMap<>();
        // A bundle without "leftMenu" gives an empty menu, not null.
        if (leftMenuArray != null) {
            for (int i = 0; i < leftMenuArray.size(); i++) {
                JsonObject menuItemJson = leftMenuArray.get(i).getAsJsonObject();
                // Every element must be an object with a "type" field, or parsing throws.
                String type = menuItemJson.get("type").getAsString();
                LeftMenuItem menuItem = context.deserialize(menuItemJson, LeftMenuItem.class);
                if (ALLOWED_TYPES.contains(type)) {
                    switch (type) {
                        // An overlay toggle with no tabs is dropped. One whose first tab uses the
                        // epg template is retyped to "epg", so two such toggles give one entry
                        // holding both sets of tabs. Plain "epg" items take the default branch and
                        // are not merged.
                        case "overlay-toggle": {
                            if (menuItem.getTabs() != null && menuItem.getTabs().size() > 0) {
                                String template = menuItem.getTabs().get(0).getTemplate();
                                if ("epg".equals(template)) {
                                    String epgType = "epg";
                                    menuItem.setType(epgType);
                                    copyTabsAndAddToLeftMenuIfNeeded(menu, addedItemTypes, epgType, menuItem);
                                } else {
                                    copyTabsAndAddToLeftMenuIfNeeded(menu, addedItemTypes, type, menuItem);
                                }
                            }
                            break;
                        }
                        default:
                            menu.addItem(menuItem);
                    }
                }
            }
        }
        return menu;
    }

    /**
     * The first item seen for a type is added and remembered. Later items of that type only have
     * their tabs copied into it and are never added themselves.
     */
    private void copyTabsAndAddToLeftMenuIfNeeded(LeftMenu menu, HashMap<String, LeftMenuItem> addedItemTypes, String type, LeftMenuItem menuItem) {
        LeftMenuItem addedLeftMenuItem = addedItemTypes.get(type);
        if (addedLeftMenuItem != null) {
            addedLeftMenuItem.copyTabs(menuItem);
        } else {
            menu.addItem(menuItem);
            addedItemTypes.put(type, menuItem);
        }
    }

}
