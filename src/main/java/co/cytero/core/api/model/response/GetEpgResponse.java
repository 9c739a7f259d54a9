/*
 * Gson-mapped EPG payload holding the live channel categories and the live channels, plus two
 * private id fields that are not read here.
 */
package co.cytero.core.api.model.response;

import co.cytero.core.api.model.LiveChannel;
import co.cytero.core.api.model.LiveChannelCategory;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetEpgResponse {
    @SerializedName("id") private String id;
    @SerializedName("_id") private String _id;
    public ArrayList<LiveChannelCategory> categories;
    public ArrayList<LiveChannel> liveChannels;
}
