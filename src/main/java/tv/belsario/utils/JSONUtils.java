/*
 * Converts between string maps, JSON objects and arrays with org.json, printing any JSONException
 * and returning whatever was built so far, or the input.
 */
package tv.belsario.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    public static JSONObject serialize(HashMap<String, String> hashMap) {
        JSONObject jsonObject = new JSONObject();
        Iterator<String> keyIterator = hashMap.keySet().iterator();

        try {
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                // A null map value makes org.json drop the key, so such entries are absent from
                // the result.
                jsonObject.put(key, hashMap.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Malformed input yields an empty map; a failure partway leaves the keys read before it.
     */
    public static HashMap<String, String> deserialize(String serializedStr) {
        HashMap<String, String> hashMap = new HashMap<>();

        try {
            JSONObject jsonObject = new JSONObject(serializedStr);
            Iterator<String> keyIterator = jsonObject.keys();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                hashMap.put(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    public static JSONObject merge(JSONObject masterJSON, JSONObject overrideJSON) {
        try {
            // Round-tripping through toString gives a copy, so masterJSON is not modified;
            // override keys replace top-level entries wholesale, without recursing into nested
            // objects.
            JSONObject mergedJSON = new JSONObject(masterJSON.toString());
            Iterator<String> keyIterator = overrideJSON.keys();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                mergedJSON.put(key, overrideJSON.get(key));
            }
            return mergedJSON;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when copying or merging throws; callers then get the original object
        // itself.
        return masterJSON;
    }

    public static JSONArray toJSONArray(ArrayList<Long> arrayList) {
        JSONArray jsonArray = new JSONArray();

        for (Long value : arrayList) {
            jsonArray.put(value);
        }

        return jsonArray;
    }
}
