package co.cytero.tvapp.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled row of settings entries, wrapped in a SettingsListRow on the settings page.
 */
public class SettingsRow {

    private String mTitle;
    private List<Object> mItems = new ArrayList<>();

    public SettingsRow(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public List<Object> getItems() {
        // The live list: callers fill the row by adding to what this returns.
        return mItems;
    }
}
