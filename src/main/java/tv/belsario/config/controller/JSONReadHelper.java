package tv.belsario.config.controller;

import android.support.annotation.NonNull;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.belsario.utils.Maybe;

/**
 * Each read returns Maybe.ofNothing instead of throwing when the key is missing or the value has
 * the wrong type; keys match case-insensitively.
 */
public class JSONReadHelper
{
    /**
     * Reads a value of type 'Boolean' from the JSON object.
     *
     * @param jsonObject
     * @param jsonKey
     * @return value wrapped in a Maybe object
     */
    @NonNull
    public static Maybe<Boolean> readBoolean(@NonNull JSONObject jsonObject, @NonNull String jsonKey) {
        try {
            // getBoolean also accepts the strings "true" and "false".
            return Maybe.of(jsonObject.getBoolean(sanitizeKey(jsonObject, jsonKey)));
        } catch (Exception e) {
            return Maybe.ofNothing();
        }
    }

    /**
     * Reads a value of type 'Integer' from the JSON object.
     *
     * @param jsonObject
     * @param jsonKey
     * @return value wrapped in a Maybe object
     */
    @NonNull
    public static Maybe<Integer> readInteger(@NonNull JSONObject jsonObject, @NonNull String jsonKey) {
        try {
            // getInt coerces numeric values and numeric strings, so a double is truncated.
            return Maybe.of(jsonObject.getInt(sanitizeKey(jsonObject, jsonKey)));
        } catch (Exception e) {
            return Maybe.ofNothing();
        }
    }

    /**
     * Reads an object of type 'JSONArray' from the JSON object.
     *
     * @param jsonObject
     * @param jsonKey
     * @return value wrapped in a Maybe object
     */
    @NonNull
    public static Maybe<JSONArray> readJSONArray(@NonNull JSONObject jsonObject, @NonNull String jsonKey) {
        try {
            return Maybe.of(jsonObject.getJSONArray(sanitizeKey(jsonObject, jsonKey)));
        } catch (Exception e) {
            return Maybe.ofNothing();
        }
    }

    /**
     * Reads an object of type 'JSONObject' from the JSON object.
     *
     * @param jsonObject
     * @param jsonKey
     * @return value wrapped in a Maybe object
     */
    @NonNull
    public static Maybe<JSONObject> readJSONObject(@NonNull JSONObject jsonObject, @NonNull String jsonKey) {
        try {
            return Maybe.of(jsonObject.getJSONObject(sanitizeKey(jsonObject, jsonKey)));
        } catch (Exception e) {
            return Maybe.ofNothing();
        }
    }

    /**
     * Reads an object of type 'String' from the JSON object.
     *
     * @param jsonObject
     * @param jsonKey
     * @return value wrapped in a Maybe object
     */
    @NonNull
    public static Maybe<String> readString(@NonNull JSONObject jsonObject, @NonNull String jsonKey) {
        try {
            // getString can turn a non-string value into its text instead of failing.
            return Maybe.of(jsonObject.getString(sanitizeKey(jsonObject, jsonKey)));
        } catch (Exception e) {
            return Maybe.ofNothing();
        }
    }

    // Private

    @NonNull
    private static String sanitizeKey(@NonNull JSONObject jsonObject, @NonNull String jsonKey) {
        // if it is already there
        if (jsonObject.has(jsonKey)) {
            return jsonKey;
        }
        // otherwise look for a key that matches ignoring case
        Iterator<String> iter = jsonObject.keys();
        while (iter.hasNext()) {
            String currentKey = iter.next();
            if (currentKey.equalsIgnoreCase(jsonKey)) {
                return currentKey;
            }
        }
        // Returning the key unchanged makes the getter throw, which the callers turn into
        // Maybe.ofNothing.
        return jsonKey;
    }
}
