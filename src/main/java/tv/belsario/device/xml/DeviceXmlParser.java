/*
 * Fills a caller-supplied SsdpInstance from a device description document as a SAX handler. Text
 * inside a device element is routed by tag name, ignoring case, either into the instance's fields
 * or into three vendor fields kept on the parser. When the device element closes, three vendor
 * rules run in a fixed order: one may take an id from the usn, one picks a model label from
 * ProductCap, and one may apply a player id override. getDeviceInfo returns that same instance,
 * changed in place.
 */
package tv.belsario.device.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tv.belsario.discovery.device.SsdpInstance;
import tv.belsario.utils.Logger;

public class DeviceXmlParser extends DefaultHandler {

	public static String TAG = "d";

    // Device xml elements
	private SsdpInstance deviceInfo;
	/**
	 * These start as "UNKNOWN" and keep that value when their element is absent; the vendor rules
	 * test for it.
	 */
	private String sonyDialDeviceId;
	private String sonyDialDeviceType;
	private String productCap;
	
	private String currentTag = null;
	private final StringBuilder currentText = new StringBuilder();
	boolean inDevice = false;
	

	public DeviceXmlParser(SsdpInstance deviceInfo) {

		this.deviceInfo = deviceInfo;
		sonyDialDeviceId = "UNKNOWN";
		sonyDialDeviceType = "UNKNOWN";
		productCap = "UNKNOWN";

	}

	/**
	 * Needs manufacturer to be set by this point. When it contains either vendor name checked
	 * here, in any case, and uuidFromUsn returns something other than "NONE", that value replaces
	 * both usn and deviceId.
	 */
	private void applyVendorUniqueId() {

		// Vizio and Amazon
		if (deviceInfo.manufacturer.toLowerCase().contains("vizio") || deviceInfo.manufacturer.toLowerCase().contains("amazon")) {
			String vizioUUID = deviceInfo.uuidFromUsn();
			if (!vizioUUID.equalsIgnoreCase("NONE")) {
				deviceInfo.usn = vizioUUID;
				deviceInfo.deviceId = vizioUUID;
			}
		}

	}

	private void applySamsungModel() {

		if (deviceInfo.manufacturer.toLowerCase().contains("samsung")) {

			// With no ProductCap element, productCap is still "UNKNOWN", so a matching device gets
			// the second label.
			if (productCap.toLowerCase().contains("tizen")) {
				deviceInfo.modelDetails = "Samsung Tizen TV";
			} else {
				deviceInfo.modelDetails = "Samsung Orsay TV";
			}

		}

	}

	/**
	 * Runs last so a Sony BDP id overrides any belsarioUniqueId set earlier; both the device type
	 * and a known device id are required.
	 */
	private void applySonyBlurayOverride() {

		Logger.i(TAG, String.format("FN=%s manufacturer=%s serviceURL=%s SonyDialEX_DIAL=%s SonyDialEX_DeviceType=%s",
                deviceInfo.friendlyName,
                deviceInfo.manufacturer,
                deviceInfo.xmlUrl,
                sonyDialDeviceId,
                sonyDialDeviceType));

		// Override the belsario unique ID for Sony BDPs if required
		if (deviceInfo.manufacturer.toLowerCase().contains("sony") && (sonyDialDeviceType.equalsIgnoreCase("BDP_DIAL")) && (!sonyDialDeviceId.equalsIgnoreCase("UNKNOWN"))) {

			// Reached only when the manufacturer matches, X_DIALEX_DeviceType is BDP_DIAL and an
			// X_DIALEX_DeviceID was read. A missing element leaves "UNKNOWN", which blocks the
			// override.
			Logger.i(TAG, "Updating belsarioUniqueID for Sony BDP device to " + sonyDialDeviceId);

			deviceInfo.deviceId = sonyDialDeviceId;

			deviceInfo.modelDetails = "Sony Blu-ray Player";

		}


	}


	public SsdpInstance getDeviceInfo() {
		return deviceInfo;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text is taken only inside a device element and only before the element closes. SAX may
		// split one text node into several calls, so the chunks are joined and the field holds the
		// whole text.
		if (inDevice && currentTag != null) {
			currentText.append(ch, start, length);
			String str = currentText.toString();
			if (currentTag.equalsIgnoreCase("deviceType")) {
				deviceInfo.deviceServiceType = str;
			} else if (currentTag.equalsIgnoreCase("manufacturer")) {
				deviceInfo.manufacturer = str;
			} else if (currentTag.equalsIgnoreCase("modelName")) {
				deviceInfo.modelName = str;
			} else if (currentTag.equalsIgnoreCase("modelNumber")) {
				deviceInfo.modelNumber = str;
			} else if (currentTag.equalsIgnoreCase("modelDescription")) {
				deviceInfo.modelDescription = str;
			} else if (currentTag.equalsIgnoreCase("friendlyName")) {
				deviceInfo.friendlyName = str;
			} else if (currentTag.equalsIgnoreCase("UDN")) {
				// UDN becomes deviceId here, but the vendor rules that run at the device's end tag
				// may replace it.
				deviceInfo.deviceId = str;
			} else if (currentTag.equalsIgnoreCase("serialNumber")) {
				deviceInfo.serialNumber = str;
			} else if (currentTag.equalsIgnoreCase("ProductCap")) {
				// These last three go to the parser's own fields, not the instance, and only the
				// vendor rules read them.
				productCap = str;
			} else if (currentTag.equalsIgnoreCase("X_DIALEX_DeviceID")) {
				sonyDialDeviceId = str;
			} else if (currentTag.equalsIgnoreCase("X_DIALEX_DeviceType")) {
				sonyDialDeviceType = str;
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// The rules run here, after every child of the device has been read; clearing inDevice
		// stops any later text from being stored.
		if (localName.equalsIgnoreCase("device")) {

			inDevice = false;

			applyVendorUniqueId();

			applySamsungModel();

			applySonyBlurayOverride();

		}

		// Without this, whitespace between a closing tag such as modelName's and the next start
		// tag would be appended to that field's text.
		currentTag = null;
	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		currentTag = localName;
		// Clears the previous element's text, so each field gets only its own text.
		currentText.setLength(0);
		if (currentTag.equalsIgnoreCase("device")) {
			inDevice = true;
		}

	}

}
