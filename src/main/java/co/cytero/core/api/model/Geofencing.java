package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A country where the app may be used, optionally narrowed to some of its states.
 */
public class Geofencing implements Serializable {
    @SerializedName("country")
    private String mCountry;
    @SerializedName("states")
    private ArrayList<String> mStates;

    public String getCountry() {
        return mCountry;
    }

    public ArrayList<String> getStates() {
        // Null when no states were sent; no empty default is substituted.
        return mStates;
    }
}
