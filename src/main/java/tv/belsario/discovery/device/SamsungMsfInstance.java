/*
 * Describes a Samsung MSF service whose sid doubles as the uuid, along with its service URL. Both
 * are appended to the summary, JSON, detail and row formats. getDeviceType chooses between Smart
 * and Tizen from the model number prefix. matchesDevice identifies the same service by type, uuid,
 * URL and IP.
 */
package tv.belsario.discovery.device;

import org.json.JSONObject;

import tv.belsario.discovery.device.model.DeviceType;
import tv.belsario.utils.Logger;

public class SamsungMsfInstance extends DeviceInstance
{
    public static final String TAG = "b";

    private static final String SID_KEY = "sid";
    private static final String SERVICE_URL_KEY = "serviceURL";

    public String serviceUrl;
    public String sid;

    public SamsungMsfInstance() {
        // Passes a null IP, so ipAddress and internalMapId stay null until assigned. The row and
        // status formatters throw until then.
        this(DEFAULT_VALUE, null, DEFAULT_VALUE);
    }

    public SamsungMsfInstance(String sid, String ipAddress, String serviceUrl)
    {
        // reset() runs first and supplies defaults; the lines below then overwrite the identity
        // fields.
        super();
        this.uuid = sid;
        serviceType = ServiceType.SAMSUNG_MSF;
        this.ipAddress = ipAddress;
        internalMapId = ipAddress;
        // sid and uuid start equal, but later assignments to either field do not update the other.
        this.sid = this.uuid;
        this.serviceUrl = serviceUrl;
    }

    public SamsungMsfInstance(SamsungMsfInstance instance)
    {
        // No explicit super() is called, so the base no-arg constructor runs reset() before
        // copyFrom. modelDetails, device and active therefore end up with reset defaults.
        copyFrom(instance);
    }

    @Override
    protected String summary()
    {
        String summary = super.summary();
        return String.format("%s %s %s", summary, sid, serviceUrl);
    }

    @Override
    protected void readFromJson(JSONObject jsonObject)
    {
        // The base read and this read have separate catches, so a missing base key does not stop
        // sid and serviceUrl from being read.
        super.readFromJson(jsonObject);
        try
        {
            sid = jsonObject.getString(SID_KEY);
            serviceUrl = jsonObject.getString(SERVICE_URL_KEY);
        }
        catch (Exception e)
        {
            Logger.w(TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    public void copyFrom(SamsungMsfInstance instance)
    {
        super.copyFrom(instance);
        sid = instance.sid;
        serviceUrl = instance.serviceUrl;
    }

    @Override
    public DeviceType getDeviceType()
    {
        // modelNumber must be non-null. The reset value "UNKNOWN" matches neither prefix and
        // yields SAMSUNGTV_TIZEN.
        Logger.v(TAG, "Modelnumber = " + modelNumber);

        // Model numbers starting with "14" or "linux" are Smart TVs; all others are treated as Tizen
        if(modelNumber.startsWith("14") || modelNumber.toLowerCase().startsWith("linux")) {
            return DeviceType.SAMSUNGTV_SMART;
        }

        return DeviceType.SAMSUNGTV_TIZEN;
    }

    public boolean matchesDevice(SamsungMsfInstance instance)
    {
        // Every string comparison ignores case. A null field on this instance throws, while a null
        // field on the other instance only fails the match.
        return (serviceType == instance.serviceType) && (uuid.equalsIgnoreCase(instance.uuid))
                && (serviceUrl.equalsIgnoreCase(instance.serviceUrl)
                && (ipAddress.equalsIgnoreCase(instance.ipAddress)));
    }

    @Override
    public String toDetailString()
    {
        String summary = super.toDetailString();
        summary += "\n[SID            ] "+sid+"\n[IP             ] "+ipAddress+"\n[URL            ] " +
                serviceUrl+"\n-----------------";
        return summary;
    }

    @Override
    protected JSONObject toJson()
    {
        // The base keys come first; sid and serviceURL are added to the same object.
        JSONObject details = super.toJson();
        try {
            details.put(SID_KEY, sid);
            details.put(SERVICE_URL_KEY, serviceUrl);
        }
        catch (Exception e) {
            Logger.w(TAG, "Could not convert SSDPInstance to JSON");
        }
        return details;
    }

    @Override
    public String toRowString()
    {
        // Compared with the base row, uuid is capped at 15 characters and the service URL is
        // appended untruncated as the last column.
        return String.format("%-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %-15s %-15s\n",
                status.getLabel(),
                friendlyName.substring(0,Math.min(friendlyName.length(), 20)),
                serviceType.toString().substring(0, Math.min(serviceType.toString().length(), 15)),
                manufacturer.substring(0, Math.min(manufacturer.length(), 20)),
                modelName.substring(0, Math.min(modelName.length(), 20)),
                modelNumber.substring(0, Math.min(modelNumber.length(),15)),
                ipAddress.substring(0, Math.min(ipAddress.length(), 15)),
                storageMapId.substring(0, Math.min(storageMapId.length(), 15)),
                internalMapId.substring(0, Math.min(internalMapId.length(),15)),
                uuid.substring(0, Math.min(uuid.length(),15)),
                serviceUrl
                );
    }
}
