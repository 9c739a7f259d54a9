/*
 * Site set-up read by Gson. Its getters replace a missing menu or geofencing list with a new empty
 * list. The two find methods pick a left-menu item by its type, and the ads config alone can come
 * back null.
 */
package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The site set-up: left menu, ads config and geofencing rules.
 */
public class Consumer implements Serializable {
    @SerializedName("layout")
    private LeftMenu mLeftMenu;
    @SerializedName("adsConfig")
    private AdsConfig mAdsConfig;
    @SerializedName("geofencing")
    private ArrayList<Geofencing> mGeofencing;

    public List<LeftMenuItem> getLeftMenuItems() {
        return mLeftMenu != null ? mLeftMenu.getItems() : new ArrayList<LeftMenuItem>();
    }

    public AdsConfig getAdsConfig() {
        return mAdsConfig;
    }

    /**
     * When absent, each call gives a new empty list, so changes made to it are lost.
     */
    public ArrayList<Geofencing> getGeofencing() {
        return mGeofencing != null ? mGeofencing : new ArrayList<Geofencing>();
    }

    public LeftMenuItem findDirectoryItem() {
        return findItem(LeftMenuItem.TYPE_DIRECTORY);
    }

    public LeftMenuItem findDiscoverItem() {
        return findItem(LeftMenuItem.TYPE_DISCOVER);
    }

    /**
     * Returns the first menu item whose type matches, or null. Calling equals on the type argument
     * copes with items whose own type is null.
     */
    private LeftMenuItem findItem(String type) {
        for (LeftMenuItem item : getLeftMenuItems()) {
            if (type.equals(item.getType())) {
                return item;
            }
        }
        return null;
    }
}
