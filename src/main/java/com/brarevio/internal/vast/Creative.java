/*
 * Parses one VAST Linear creative element into its duration, ad parameters, click-through URL,
 * tracking beacons keyed by event name, and media files keyed by MIME type. The constructor fills
 * the scalar fields first, then creates the maps before the parse helpers that write into them.
 * mergeWith lets a wrapper creative's beacons be added onto the creative it resolved to.
 */
package com.brarevio.internal.vast;

import com.brarevio.internal.util.Collections;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import static com.brarevio.internal.vast.Xml.getAttribute;
import static com.brarevio.internal.vast.Xml.getChildValue;
import static com.brarevio.internal.vast.Xml.iterator;
import static com.brarevio.internal.vast.Xml.xpath;

/**
 * VAST creative.
 */
public class Creative {

    /**
     * Event names as they appear in the event attribute of Tracking elements; they serve as keys
     * of trackingEvents.
     */
    public static final String CREATIVE_VIEW = "creativeView";
    public static final String START = "start";
    public static final String COMPLETE = "complete";
    public static final String FIRST_QUARTILE = "firstQuartile";
    public static final String MIDPOINT = "midpoint";
    public static final String THIRD_QUARTILE = "thirdQuartile";
    public static final String PAUSE = "pause";
    public static final String RESUME = "resume";
    public static final String MUTE = "mute";
    public static final String UNMUTE = "unmute";
    public static final String REWIND = "rewind";
    public static final String FULLSCREEN = "fullscreen";
    public static final String EXPAND = "expand";
    public static final String COLLAPSE = "collapse";
    public static final String ACCEPT_INVITATION = "acceptInvitation";
    public static final String CLOSE = "close";

    /**
     * Key under which VideoClicks/ClickTracking URLs are filed; it does not come from any Tracking
     * element.
     */
    public static final String CLICK_TRACKING = "clickTracking";

    public final String id;
    public final int sequence;
    public final int duration;

    public final String adParameters;
    public final String clickThrough;

    /**
     * Maps an event name to its set of beacon URLs. An event is present only if it has at least
     * one non-empty URL.
     */
    public final Map<String, Set<String>> trackingEvents;
    /**
     * Keyed by the type attribute, so a later MediaFile with the same type replaces an earlier
     * one.
     */
    public final Map<String, MediaFile> mediaFiles;

    Creative(Element vastCreative) throws SAXException {
        id = getAttribute(vastCreative, "id", "");
        sequence = getAttribute(vastCreative, "sequence", 0);

        duration = parseDuration(getChildValue(vastCreative, "Duration", "0"));
        adParameters = parseAdParameters(vastCreative);
        clickThrough = parseClickThrough(vastCreative);

        trackingEvents = Collections.spaceOptimizedMap();
        mediaFiles = Collections.spaceOptimizedMap();

        parseTrackingEvents(vastCreative);
        parseMediaFiles(vastCreative);
        parseVideoClicks(vastCreative);
    }

    /**
     * Only tracking events are merged; the other creative's id, duration, click-through and media
     * files are ignored. Beacons already present are not duplicated, because each event holds a
     * set.
     */
    public void mergeWith(Creative other) {
        for (Map.Entry<String, Set<String>> entry : other.trackingEvents.entrySet()) {
            String event = entry.getKey();
            for (String beacon : entry.getValue()) {
                recordBeacon(event, beacon);
            }
        }
    }

    /**
     * Converts HH:MM:SS into seconds; for example, "00:01:30" gives 90. Missing parts are padded
     * with null and count as 0, so "1:30" gives 1*3600 + 30*60 = 5400. Any part that is not a
     * plain integer, such as "15.000", also counts as 0.
     */
    private int parseDuration(String value) {
        if (value == null) {
            return -1;
        }
        String[] parts = Arrays.copyOf(value.split(":"), 3);
        return (parseInt(parts[0]) * 3600) + (parseInt(parts[1]) * 60) + parseInt(parts[2]);
    }

    private int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value, 10);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void parseTrackingEvents(Element vastCreative) {
        NodeList trackers = (NodeList)xpath(".//TrackingEvents/Tracking",
                vastCreative, XPathConstants.NODESET);
        for (Node node : iterator(trackers)) {
            recordBeacon(getAttribute(node, "event", ""), node.getTextContent().trim());
        }
    }

    private String parseAdParameters(Element vastCreative) {
        Node node = (Node)xpath(".//AdParameters", vastCreative, XPathConstants.NODE);
        return node == null ? "" : node.getTextContent().trim();
    }

    private String parseClickThrough(Element vastCreative) {
        Node node = (Node)xpath(".//VideoClicks/ClickThrough", vastCreative, XPathConstants.NODE);
        return node == null ? "" : node.getTextContent().trim();
    }

    private void recordBeacon(String event, String url) {
        // Empty event names or URLs are dropped, so a Tracking element without an event attribute
        // adds nothing.
        if (event.isEmpty() || url.isEmpty()) {
            return;
        }
        Set<String> beacons = trackingEvents.get(event);
        if (beacons == null) {
            beacons = Collections.spaceOptimizedSet();
            trackingEvents.put(event, beacons);
        }
        beacons.add(url);
    }

    private void parseMediaFiles(Element vastCreative) throws SAXException {
        NodeList mediaFiles = (NodeList)xpath(".//MediaFiles/MediaFile",
                vastCreative, XPathConstants.NODESET);
        for (Node node : iterator(mediaFiles)) {
            final MediaFile mediaFile = new MediaFile((Element)node);
            this.mediaFiles.put(mediaFile.type, mediaFile);
        }
    }

    private void parseVideoClicks(Element vastCreative) throws SAXException {
        NodeList clickTrackings = (NodeList)xpath(".//VideoClicks/ClickTracking",
                vastCreative, XPathConstants.NODESET);
        for (Node node : iterator(clickTrackings)) {
            recordBeacon(CLICK_TRACKING, node.getTextContent().trim());
        }
    }
}
