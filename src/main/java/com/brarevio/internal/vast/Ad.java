/*
 * Builds one VAST ad from its XML element: title, impression and error URLs, linear creatives and
 * an optional price extension. Every query searches below the element passed in, so matching
 * elements anywhere in that subtree count. Ads order by sequence and then id, which is how Vast's
 * sorted sets arrange and deduplicate them.
 */
package com.brarevio.internal.vast;

import android.support.annotation.Nullable;

import com.brarevio.internal.util.Collections;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import static com.brarevio.internal.vast.Xml.getAttribute;
import static com.brarevio.internal.vast.Xml.iterator;
import static com.brarevio.internal.vast.Xml.xpath;

/**
 * VAST ad.
 */
public class Ad implements Comparable<Ad> {

    public final String id;
    public final int sequence;
    public final String title;
    public final double price;
    public final double duration;
    public final Set<String> impressions;
    public final Set<String> errors;
    /**
     * Only Linear creatives are collected, in document order; getCreative returns the first of
     * them.
     */
    public final List<Creative> creatives;

    /**
     * The XPath queries start with ".//", so they search only this ad's subtree, not the whole
     * document of the element.
     */
    Ad(Element xml) throws SAXException {
        id = getAttribute(xml, "id", "");
        sequence = getAttribute(xml, "sequence", 0);

        Node titleNode = (Node)xpath(".//AdTitle", xml, XPathConstants.NODE);
        title = titleNode != null ? titleNode.getTextContent() : "";

        impressions = Collections.spaceOptimizedSet();
        errors = Collections.spaceOptimizedSet();
        creatives = new ArrayList<Creative>();

        NodeList creativeNodes = (NodeList)xpath(".//Creatives/Creative/Linear",
                xml, XPathConstants.NODESET);
        for (Node node : iterator(creativeNodes)) {
            creatives.add(new Creative((Element)node));
        }

        NodeList impressionNodes = (NodeList)xpath(".//Impression",
                xml, XPathConstants.NODESET);
        for (Node node : iterator(impressionNodes)) {
            // Text is trimmed and stored in a set, so repeated URLs collapse into one entry; the
            // error loop below works the same way.
            impressions.add(node.getTextContent().trim());
        }

        NodeList errorNodes = (NodeList)xpath(".//Error",
                xml, XPathConstants.NODESET);
        for (Node node : iterator(errorNodes)) {
            errors.add(node.getTextContent().trim());
        }

        Node node = (Node)xpath(".//Extensions/Extension/Price",
                xml, XPathConstants.NODE);
        // Only the first Price node found is used. Missing or non-numeric text gives 0.0, while "
        // 1.25 " gives 1.25 after trimming.
        price = node == null ? 0.0d : parseDouble(node.getTextContent().trim());

        int _duration = 0;
        for (Creative creative : creatives) {
            _duration += creative.duration;
        }
        // Sum of the creatives' durations in seconds; for example, creatives of 15 and 30 give
        // 45.0. The result is 0 when there are no Linear creatives.
        duration = _duration;
    }

    private double parseDouble(String value) {
        try {
            return value == null ? 0.0d : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0.0d;
        }
    }

    @Override
    public int compareTo(Ad another) {
        if (sequence != another.sequence) {
            return sequence - another.sequence;
        } else {
            return id.compareTo(another.id);
        }
    }

    @Nullable
    public Creative getCreative() {
        return creatives.isEmpty() ? null : creatives.get(0);
    }
}
