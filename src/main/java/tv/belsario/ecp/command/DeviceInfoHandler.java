/*
 * SAX handler that writes the text of selected device-info elements (advertising id, serial
 * number, network name, Wi-Fi and Ethernet MAC) into the SsdpInstance given at construction, while
 * the document is being parsed.
 */
package tv.belsario.ecp.command;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import tv.belsario.discovery.device.SsdpInstance;

public class DeviceInfoHandler extends DefaultHandler {

    private String elementName;

    private StringBuffer text;

    private SsdpInstance device;

    public DeviceInfoHandler(SsdpInstance device) {
        this.device = device;
    }

    @Override public void characters(char[] ch, int start, int length) {

        // A text split across several characters() calls is joined until the next element starts.
        if (text == null) {
            text = new StringBuffer();
        }
        if (length > 0) {
            text.append(ch, start, length);
        }

        // The matching field is reassigned on every chunk with the text gathered so far: text "AB"
        // delivered as "A" then "B" first stores "A", then "AB". Whitespace-only text is never
        // stored.
        String cData = text.toString().trim();

        if (cData.length() > 0) {
            // Element names not listed here are ignored. Whitespace after a closing tag is added
            // to that element's buffer, but trimming leaves the stored value unchanged.
            switch (elementName) {
                case "advertising-id":
                    device.adId = cData;
                    break;
                case "serial-number":
                    device.serialNumber = cData;
                    break;
                case "network-name":
                    device.wifiSsid = cData;
                    break;
                case "wifi-mac":
                    device.wifiMac = cData;
                    break;
                case "ethernet-mac":
                    device.ethMac = cData;
                    break;
            }
        }
    }

    @Override public void startElement(String uri, String localName, String qName, Attributes attributes){
        // qName is matched, not localName, so a namespace prefix on an element name would stop it
        // from matching any case.
        elementName = qName;
        // Resetting the buffer here keeps one element's text from carrying into the next.
        text = new StringBuffer();
    }

}
