/*
 * Describes one left-menu entry with an id, a label, a type string compared against the TYPE_
 * constants, a sort order read by LeftMenu.addItem, an optional channel id array and a list of
 * category tabs. The tab list is built with CategoryComparator, and addTab places each tab through
 * insertSorted.
 */
package co.cytero.core.api.model;

import co.cytero.core.api.model.util.CategoryComparator;
import co.cytero.core.util.SortedArrayList;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.Serializable;
import java.util.ArrayList;

public class LeftMenuItem implements Serializable {

    public static final String TYPE_EPG = "epg";
    public static final String TYPE_SUBSCRIBE = "subscribe";
    public static final String TYPE_DIRECTORY = "directory";
    public static final String TYPE_DISCOVER = "overlay-toggle";

    private String mId;
    private String mLabel;
    private int mOrder;
    private String mType;
    private SortedArrayList<Category> mTabs;
    private String[] mChannels;

    public LeftMenuItem(String id, int order, String label, String type) {
        mId = id;
        mOrder = order;
        mLabel = label;
        mType = type;
        mTabs = new SortedArrayList<>(new CategoryComparator());
    }

    /**
     * Replaces any earlier array. Each element is read with getAsString, so the array length
     * equals the JSON array size.
     */
    public void setChannels(JsonArray channels) {
        mChannels = new String[channels.size()];
        for (int i = 0; i < channels.size(); i++) {
            JsonElement channel = channels.get(i);
            mChannels[i] = channel.getAsString();
        }
    }

    public void addTab(Category tab) {
        mTabs.insertSorted(tab);
    }

    /**
     * Sorts the other item's tabs into a temporary list, then appends that whole list to the end
     * of this item's tabs rather than inserting each one into a sorted position.
     */
    public void copyTabs(LeftMenuItem item) {
        SortedArrayList<Category> temporaryCategories = new SortedArrayList<>(new CategoryComparator());
        for (Category category : item.mTabs) {
            temporaryCategories.insertSorted(category);
        }
        mTabs.addAll(temporaryCategories);
    }

    public int getOrder() {
        return mOrder;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    /**
     * Returns the live list, so callers' changes show up in this item.
     */
    public ArrayList<Category> getTabs() {
        return mTabs;
    }

    public String[] getChannels() {
        return mChannels;
    }

    public String getId() {
        return mId;
    }
}
