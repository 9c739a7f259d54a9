/*
 * Reads one VAST MediaFile element into its type, size, API framework and trimmed URL text. A
 * missing type, URL or height, or a negative width or height, throws SAXException, and that
 * exception also aborts the enclosing Creative and Ad.
 */
package com.brarevio.internal.vast;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import static com.brarevio.internal.vast.Xml.getAttribute;

/**
 * VAST media file.
 */
public class MediaFile {

    public final String type;
    public final String apiFramework;
    public final String url;
    public final int width;
    public final int height;

    MediaFile(Element element) throws SAXException {
        type = getAttribute(element, "type", "");
        if (type.isEmpty()) {
            throw new SAXException("MediaFile type required");
        }

        // A missing width defaults to 0 and passes; only a negative value is rejected.
        width = getAttribute(element, "width", 0);
        if (width < 0) {
            throw new SAXException("MediaFile width required");
        }

        height = getAttribute(element, "height", -1);
        if (height < 0) {
            throw new SAXException("MediaFile height required");
        }

        apiFramework = getAttribute(element, "apiFramework", "");

        url = element.getTextContent().trim();
        if (url.isEmpty()) {
            throw new SAXException("MediaFile URL required");
        }
    }
}
