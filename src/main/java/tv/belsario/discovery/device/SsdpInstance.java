/*
 * Describes a service found through SSDP. The constructor maps the search target string to a
 * ServiceType, uses the USN as both uuid and deviceId, and keys the instance by IP. Manufacturer,
 * model and detail fields arrive through readFromJson, copyFrom or the public fields.
 * getDeviceType combines them with the service type to choose a DeviceType. searchTarget, usn,
 * xmlUrl, server and controlUrl extend the JSON, detail and row formats, and xmlUrl and controlUrl
 * also join the summary. matchesDevice compares type, USN, XML URL and IP.
 */
package tv.belsario.discovery.device;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

import tv.belsario.discovery.device.model.DeviceType;
import tv.belsario.utils.Logger;

public class SsdpInstance extends DeviceInstance
{
    public static final String TAG = "d";

    private static final String SEARCH_TARGET_KEY = "searchTarget";
    private static final String USN_KEY = "usn";
    private static final String XML_URL_KEY = "xmlURL";
    private static final String SERVICE_XML_KEY = "serviceXML";
    private static final String SERVER_KEY = "server";
    private static final String CONTROL_URL_KEY = "controlURL";


    public String searchTarget;
    public String usn;
    public String xmlUrl;
    public String server;
    public String description;
    public String controlUrl;

    public SsdpInstance() {
        // The placeholder search target matches no known value, so this logs and sets UNKNOWN. The
        // IP stays null.
        this(DEFAULT_VALUE, null, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE);
    }

    public SsdpInstance(String searchTarget, String ipAddress, String server, String usn, String xmlUrl)
    {
        // reset() runs first, so description fields such as manufacturer start as DEFAULT_VALUE.
        super();
        this.uuid = usn;

        deviceId = this.uuid;

        // Whole-string match ignoring case; for example, "ROKU:ECP" gives ECP. A null searchTarget
        // throws here.
        if (searchTarget.equalsIgnoreCase("urn:dial-multiscreen-org:service:dial:1"))
            serviceType = ServiceType.DIAL;
        else if (searchTarget.equalsIgnoreCase("roku:ecp"))
            serviceType = ServiceType.ECP;
        else if (searchTarget.equalsIgnoreCase("urn:schemas-sony-com:service:IRCC:1"))
            serviceType = ServiceType.SONY_IRCC;
        else if (searchTarget.equalsIgnoreCase("urn:lge-com:service:webos-second-screen:1"))
            serviceType = ServiceType.LG_WEBOS;
        else if (searchTarget.equalsIgnoreCase("urn:schemas-sony-com:service:ScalarWebAPI:1"))
            serviceType = ServiceType.SONY_SCALAR_WEB_API;
        else if (searchTarget.equalsIgnoreCase("upnp:rootdevice"))
            serviceType = ServiceType.UPNP_ROOT;
        else if (searchTarget.equalsIgnoreCase("urn:schemas-upnp-org:service:AVTransport:1"))
            serviceType = ServiceType.AV_TRANSPORT;
        else if (searchTarget.equalsIgnoreCase("urn:schemas-upnp-org:service:ConnectionManager:1"))
            serviceType = ServiceType.CONNECTION_MANAGER;
        else if (searchTarget.equalsIgnoreCase("urn:schemas-upnp-org:device:MediaRenderer:1"))
            serviceType = ServiceType.MEDIA_RENDERER;
        else if (searchTarget.equalsIgnoreCase("urn:schemas-upnp-org:service:RenderingControl:1"))
            serviceType = ServiceType.RENDERING_CONTROL;
        else {
            Logger.v(TAG, "Unknown SSDP Service type " + searchTarget);
            serviceType = ServiceType.UNKNOWN;
        }

        this.ipAddress = ipAddress;
        // Must follow the ipAddress assignment above; otherwise internalMapId would copy the reset
        // placeholder.
        setInternalMapIdFromIp();
        this.searchTarget = searchTarget;
        this.server = server;
        this.usn = usn;
        this.xmlUrl = xmlUrl;
        // description is never written to or read from JSON, so it survives only through copyFrom.
        description = DEFAULT_VALUE;
        controlUrl = DEFAULT_VALUE;
    }

    public SsdpInstance(SsdpInstance instance)
    {
        // The base no-arg constructor runs implicitly, so reset() supplies defaults for fields
        // that copyFrom skips.
        copyFrom(instance);
    }

    @Override
    protected String summary()
    {
        String summary = super.summary();
        return String.format("%s %s %s", summary, xmlUrl, controlUrl);
    }

    @Override
    protected void readFromJson(JSONObject jsonObject)
    {
        // Separate catches mean a missing base key does not stop the SSDP keys from being read. A
        // missing key here leaves the later SSDP fields unchanged.
        super.readFromJson(jsonObject);
        try
        {
            searchTarget = jsonObject.getString(SEARCH_TARGET_KEY);
            server = jsonObject.getString(SERVER_KEY);
            usn = jsonObject.getString(USN_KEY);
            xmlUrl = jsonObject.getString(XML_URL_KEY);
            controlUrl = jsonObject.getString(CONTROL_URL_KEY);

        }
        catch (Exception e)
        {
            Logger.w(TAG, "Could not convert JSON to SSDPInstance");
        }

    }

    public void copyFrom(SsdpInstance instance)
    {
        super.copyFrom(instance);
        searchTarget = instance.searchTarget;
        usn = instance.usn;
        xmlUrl = instance.xmlUrl;
        server = instance.server;
        description = instance.description;
        controlUrl = instance.controlUrl;
    }

    @Override
    public DeviceType getDeviceType()
    {
        // Service types not handled by the switch, such as UPNP_ROOT, AV_TRANSPORT or SONY_IRCC,
        // also reach the final UNKNOWN.
        if (serviceType == ServiceType.UNKNOWN)
            return DeviceType.UNKNOWN;

        // Map services to devices
        switch (serviceType)
        {
            case ECP:
                return DeviceType.ROKU;

            case SONY_SCALAR_WEB_API:

                // The description URL path is checked first, then the model number. For example,
                // an xmlUrl ending "/webapi/ssdp/dd.xml" gives SONY_ANDROID_TV regardless of model
                // number.
                if (xmlUrl.toLowerCase().contains("webapi/ssdp/dd.xml"))
                {
                    return DeviceType.SONY_ANDROID_TV;
                }
                else if (modelNumber.toLowerCase().contains("bdp"))
                {
                    return DeviceType.BAD_DEVICE;
                }

                return DeviceType.SONYTV_2014;

            case LG_WEBOS:
                return DeviceType.LG_WEBOS;

            case MEDIA_RENDERER:
                // Both conditions must hold for each result. For example, manufacturer "LG
                // Electronics" with a description containing "NetCast" gives LG_NETCAST, and
                // anything unmatched is BAD_DEVICE.
                if (manufacturer.toLowerCase().contains("lg") && modelDescription.toLowerCase().contains("netcast")) {
                    return DeviceType.LG_NETCAST;
                } else if (manufacturer.toLowerCase().contains("microsoft") && modelName.toLowerCase().contains("xbox one")) {
                    return DeviceType.XBOX_ONE;
                } else {
                    return DeviceType.BAD_DEVICE;
                }

            case DIAL:
                // DIAL services map to several devices
                if (manufacturer.toLowerCase().contains("roku"))
                {
                    return DeviceType.ROKU;
                }
                else if (manufacturer.toLowerCase().contains("amazon"))
                {
                    return DeviceType.FIRETV;
                }
                else if (manufacturer.toLowerCase().contains("google")
                        && modelName.toLowerCase().contains("eureka"))
                {
                    return DeviceType.CHROMECAST;
                }
                else if (manufacturer.toLowerCase().contains("asus") && modelName.toLowerCase().contains("nexus"))
                {
                    return DeviceType.CHROMECAST;
                }
                else if (manufacturer.toLowerCase().contains("sony"))
                {
                    // Only Sony Blu-ray players are supported over DIAL
                    if (modelDetails.toLowerCase().contains("blu-ray"))
                    {
                        return DeviceType.SONY_BDP;
                    }
                    else
                    {
                        return DeviceType.BAD_DEVICE;
                    }
                }
                else if (manufacturer.toLowerCase().contains("vizio"))
                {
                    // Vizio DIAL services whose control URL is on port 8008 are not supported
                    try
                    {
                        URL controlUrlObj = new URL(controlUrl);
                        if (8008 == controlUrlObj.getPort())
                        {
                            return DeviceType.BAD_DEVICE;
                        }
                    }
                    catch (MalformedURLException e)
                    {
                        // An unparseable control URL is treated as a regular Vizio device
                    }
                    return DeviceType.VIZIO;
                }
                else if (manufacturer.toLowerCase().contains("samsung"))
                {
                    // Tizen devices are not supported over DIAL
                    if (modelDetails.toLowerCase().contains("tizen"))
                    {
                        return DeviceType.BAD_DEVICE;
                    }
                    else
                    {
                        return DeviceType.UNKNOWN;
                    }
                }
                else if (manufacturer.toLowerCase().contains("lg"))
                {
                    return DeviceType.BAD_DEVICE;
                }
                else if (manufacturer.toLowerCase().contains("microsoft"))
                {
                    if (modelName.toLowerCase().contains("xbox one")) {
                        return DeviceType.XBOX_ONE;
                    } else {
                        return DeviceType.UNKNOWN;
                    }
                }
                else
                {
                    return DeviceType.UNKNOWN;
                }
        }

        // The remaining services do not identify a device type
        return DeviceType.UNKNOWN;
    }

    public boolean matchesDevice(SsdpInstance instance)
    {
        Logger.v(TAG, "USN="+usn+" other USN="+instance.usn);
        // The USN test also accepts the other USN equal to this instance's uuidFromUsn(), all
        // ignoring case. A null usn, xmlUrl or ipAddress here throws.
        return (serviceType == instance.serviceType)
                && (usn.equalsIgnoreCase(instance.usn) || uuidFromUsn().equalsIgnoreCase(instance.usn))
                && (xmlUrl.equalsIgnoreCase(instance.xmlUrl)
                && (ipAddress.equalsIgnoreCase(instance.ipAddress)));
    }

    @Override
    public String toDetailString()
    {
        String summary = super.toDetailString();
        summary += "\n[ST             ] "+searchTarget+"\n[USN            ] "+usn+"\n[IP             ] "+ipAddress+"\n[Server         ] "+server+"\n[URL            ] " +
                xmlUrl+"\n---\n[ControlURL     ] "+controlUrl+"\n-----------------";
        return summary;
    }

    @Override
    protected JSONObject toJson()
    {
        JSONObject details = super.toJson();
        try {

            details.put(SEARCH_TARGET_KEY, searchTarget);
            details.put(USN_KEY, usn);
            details.put(XML_URL_KEY, xmlUrl);
            details.put(CONTROL_URL_KEY, controlUrl);
            details.put(SERVER_KEY, server);


        }
        catch (Exception e)
        {
            Logger.w(TAG, "Could not convert SSDPInstance to JSON");
        }
        return details;
    }

    @Override
    public String toRowString()
    {

        // Writes "NULL" back into the field, so building a row changes the instance.
        internalMapId = internalMapId == null ? "NULL" : internalMapId;

        // Compared with the base row, uuid is capped at 15 characters and xmlUrl is appended
        // untruncated as the last column.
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
                xmlUrl
                );
    }

    /**
     * Splits on ':' only to check that the second segment has at least 32 characters. That check
     * also guarantees usn is at least 33 characters long, so substring(29) stays in range. For a
     * USN of "uuid:" followed by a 36-character id, the result is "uuid:" plus the id's last 12
     * characters and whatever follows. Any other shape yields "NONE".
     */
    public String uuidFromUsn() {
        String uuid;
        String[] parts = usn.split(":");
        if (parts.length >= 2 && parts[1].length() >= 32) {
            uuid = "uuid:" + usn.substring(29, usn.length());
        }
        else {
            uuid = "NONE";
        }
        return uuid;
    }
}
