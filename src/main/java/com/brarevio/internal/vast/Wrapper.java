/*
 * A wrapper ad, parsed like an Ad from the Wrapper element itself, plus a required VASTAdTagURI
 * child whose trimmed text Vast.resolve hands to the Resolver.
 */
package com.brarevio.internal.vast;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import static com.brarevio.internal.vast.Xml.getChildValue;

/**
 * VAST wrapper ad.
 */
public class Wrapper extends Ad {

    public final String VASTAdTagURI;

    Wrapper(Element xml) throws SAXException {
        super(xml);

        VASTAdTagURI = getChildValue(xml, "VASTAdTagURI", null);
        if (VASTAdTagURI == null) {
            throw new SAXException("Invalid VAST Wrapper, VASTAdTagURI is required.");
        }
    }
}
