// Stand-in for Branch (io.branch.referral.util.LinkProperties): the properties of a link to be made.
package io.branch.referral.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinkProperties {

    private String mFeature;
    private final Map<String, String> mControlParams = new LinkedHashMap<>();

    public LinkProperties() {}

    public LinkProperties setFeature(String feature) {
        mFeature = feature;
        return this;
    }

    public String getFeature() {
        return mFeature;
    }

    public LinkProperties addControlParameter(String key, String value) {
        mControlParams.put(key, value);
        return this;
    }

    public Map<String, String> getControlParams() {
        return mControlParams;
    }
}
