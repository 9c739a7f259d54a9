/*
 * A content category that Gson fills from the JSON keys _id, label, order and template; a missing
 * order reads as 0.
 */
package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Category implements Serializable {

    @SerializedName("_id")
    private String mId;
    @SerializedName("label")
    private String mLabel;
    @SerializedName("order")
    private int mOrder;
    @SerializedName("template")
    private String mTemplate;

    public String getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getOrder() {
        return mOrder;
    }

    public String getTemplate() {
        return mTemplate;
    }

    /**
     * Sets all four fields at once, so tests can build categories without JSON.
     */
    public void setDataForTest(String id, String label, int order, String template) {
        mId = id;
        mLabel = label;
        mOrder = order;
        mTemplate = template;
    }
}
