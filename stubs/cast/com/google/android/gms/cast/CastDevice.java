// Stand-in for Google Cast (com.google.android.gms.cast.CastDevice): a Cast device as a media route carries it
// in its extras. There are none unless a test makes one (public constructor) and adds it as a route to the
// stand-in MediaRouter, with putInBundle for the route's extras.
package com.google.android.gms.cast;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Only in this stub can tests build a device; Google Cast's CastDevice has no public constructor.
 */
public final class CastDevice implements Parcelable {

    private static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

    private final String mDeviceId;
    private final String mFriendlyName;
    private final String mModelName;
    private final String mDeviceVersion;
    private final String mHostAddress;
    private final int mServicePort;

    /** Stand-in, for tests: a device at the given (loopback) address. */
    public CastDevice(String deviceId, String friendlyName, String modelName, String deviceVersion,
                      String hostAddress, int servicePort) {
        mDeviceId = deviceId;
        mFriendlyName = friendlyName;
        mModelName = modelName;
        mDeviceVersion = deviceVersion;
        mHostAddress = hostAddress;
        mServicePort = servicePort;
    }

    public static CastDevice getFromBundle(Bundle extras) {
        if (extras == null) {
            return null;
        }
        extras.setClassLoader(CastDevice.class.getClassLoader());
        return extras.getParcelable(EXTRA_CAST_DEVICE);
    }

    public void putInBundle(Bundle bundle) {
        if (bundle != null) {
            bundle.putParcelable(EXTRA_CAST_DEVICE, this);
        }
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public String getModelName() {
        return mModelName;
    }

    public String getDeviceVersion() {
        return mDeviceVersion;
    }

    public InetAddress getIpAddress() {
        if (mHostAddress == null) {
            return null;
        }
        try {
            return InetAddress.getByName(mHostAddress);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    public int getServicePort() {
        return mServicePort;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CastDevice && mDeviceId != null && mDeviceId.equals(((CastDevice) o).mDeviceId);
    }

    @Override
    public int hashCode() {
        return mDeviceId != null ? mDeviceId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return String.format("\"%s\" (%s)", mFriendlyName, mDeviceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDeviceId);
        dest.writeString(mFriendlyName);
        dest.writeString(mModelName);
        dest.writeString(mDeviceVersion);
        dest.writeString(mHostAddress);
        dest.writeInt(mServicePort);
    }

    public static final Parcelable.Creator<CastDevice> CREATOR = new Parcelable.Creator<CastDevice>() {
        @Override
        public CastDevice createFromParcel(Parcel in) {
            return new CastDevice(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readInt());
        }

        @Override
        public CastDevice[] newArray(int size) {
            return new CastDevice[size];
        }
    };
}
