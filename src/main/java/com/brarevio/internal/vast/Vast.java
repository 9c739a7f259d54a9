/*
 * Parses a VAST document into sorted sets of inline ads and unresolved wrappers, then can follow
 * wrappers through a caller-supplied Resolver that returns the XML behind each wrapped tag.
 * Parsing runs from Vast.parse through the constructor to parseAds, which builds the Ad and
 * Wrapper objects. resolve replaces each wrapper with the first ad of the document it points to
 * and carries the wrapper's impression, error and tracking beacons across. validate is meant to
 * run after resolve, since it does not check wrappers.
 */
package com.brarevio.internal.vast;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.brarevio.internal.util.Assert;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import static com.brarevio.internal.vast.Xml.iterator;
import static com.brarevio.internal.vast.Xml.xpath;

/**
 * Video Ad Serving Template client.
 *
 * This implementation uses basic XML parsing for VAST versions 2.0, 2.0.1
 * and 3.0. Unsupported elements and attributes are ignored.
 *
 * The parse methods return Vast instances containing all top-level inline Ads
 * found in the XML. Wrapper tags are kept as Wrappers until they are resolved
 * using the resolve method.
 */
public class Vast {

    /**
     * Returns the VAST XML found at the given tag URI. Exceptions thrown here are caught and
     * logged by unwrap, which then drops that wrapper.
     */
    public interface Resolver {

        @Nullable
        String resolve(@NonNull String VASTAdTagUri);
    }

    private final String TAG = Vast.class.getSimpleName();

    public final String version;
    public final SortedSet<Ad> ads;
    public final SortedSet<Wrapper> wrappers;

    Vast(Document vast) throws SAXException {
        // Only a direct child of the document named VAST is accepted, which is the root element.
        Element VAST = (Element)Xml.getChildByName(vast, "VAST");
        if (VAST == null) {
            throw new SAXException("VAST element not found");
        }

        // Version support: 2.0, 2.0.1, 3.0
        version = VAST.getAttribute("version");
        // Any other version string throws before the sets are created.
        switch (version) {
            case "2.0":
            case "2.0.1":
            case "3.0":
                ads = new TreeSet<>();
                wrappers = new TreeSet<>();
                parseAds(VAST);
                break;
            default:
                throw new SAXException("Unsupported VAST version (" + version + ")");
        }
    }

    private void parseAds(Element xml) throws SAXException {
        // Queries starting with "//" search the whole document, not just this element. Each
        // InLine's parent Ad element is handed to Ad, while the Wrapper element itself is handed
        // to Wrapper.
        NodeList inlines = (NodeList)xpath("//Ad/InLine", xml, XPathConstants.NODESET);
        for (Node node : iterator(inlines)) {
            Ad ad = new Ad((Element)node.getParentNode());
            ads.add(ad);
        }

        NodeList wrappers = (NodeList)xpath("//Ad/Wrapper", xml, XPathConstants.NODESET);
        for (Node node : iterator(wrappers)) {
            Wrapper wrapper = new Wrapper((Element)node);
            this.wrappers.add(wrapper);
        }
    }

    /**
     * Call to recursively resolve top-level wrappers and merge ads in to this
     * Vast instance. Wrapper Ads are unwrapped and added to the ads pool.
     */
    public void resolve(@NonNull Resolver resolver, int hops) {
        Assert.test(resolver != null, "A Resolver is required");
        // hops limits nesting depth. With resolve(r, 2), each top-level wrapper is fetched and its
        // document resolved with 1 hop; that document's own wrappers then get 0 hops and stay
        // unresolved, so no ad comes from a third level.
        if (hops <= 0) {
            return;
        }

        for (Wrapper wrapper : wrappers) {
            Ad ad = unwrap(wrapper, resolver, hops);
            if (ad != null) {
                ad.impressions.addAll(wrapper.impressions);
                ad.errors.addAll(wrapper.errors);
                ads.add(ad);
            }
        }
        // Wrappers are cleared whether or not they resolved, so a second resolve call does nothing
        // and isEmpty then depends on ads alone.
        wrappers.clear();
    }

    @Nullable
    private Ad unwrap(Wrapper wrapper, Resolver resolver, int hops) {
        Ad ad = null;

        try {
            Vast video = Vast.parse(resolver.resolve(wrapper.VASTAdTagURI));
            video.resolve(resolver, hops - 1);

            if (!video.ads.isEmpty()) {
                // Only the lowest-ordered ad of the fetched document, by sequence then id, is
                // taken; the others are discarded.
                ad = video.ads.first();
            }
        } catch (Exception e) {
            Log.w(TAG, "Unable to resolve VAST Wrapper", e);
        }

        // Merge beacons with the resolved wrapper creative
        if (ad != null) {
            ad.impressions.addAll(wrapper.impressions);
            ad.errors.addAll(wrapper.errors);

            // Creatives are paired by index, counting down from the last shared index. For
            // example, 2 wrapper creatives and 3 ad creatives merge indices 1 and 0, leaving the
            // ad's third creative untouched.
            int creatives = Math.min(wrapper.creatives.size(), ad.creatives.size());
            while (creatives-- > 0) {
                Creative THIS = wrapper.creatives.get(creatives);
                Creative THAT = ad.creatives.get(creatives);

                THAT.mergeWith(THIS);
            }
        }
        return ad;
    }

    /**
     * Returns false as soon as any ad has no creatives or any creative has no media files; returns
     * true for an empty ad set.
     */
    public boolean validate() {
        // These checks require unwrap first
        for (Ad ad : ads) {
            if (ad.creatives.isEmpty()) {
                return false;
            }
            for (Creative creative : ad.creatives) {
                if (creative.mediaFiles.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isEmpty(){
        return ads.isEmpty() && wrappers.isEmpty();
    }

    public static Vast parse(@NonNull String vast) throws IOException, SAXException,
            ParserConfigurationException {
        Assert.test(vast != null, "data must not be null");
        // The string is encoded to UTF-8 bytes and parsed through the stream overload.
        return Vast.parse(new ByteArrayInputStream(vast.getBytes("UTF-8")));
    }

    public static Vast parse(@NonNull InputStream vast) throws IOException, SAXException,
            ParserConfigurationException {
        Assert.test(vast != null, "stream must not be null");

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Refuse DTDs so external entities are never resolved; not every parser supports this
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            factory.setExpandEntityReferences(false);
        }
        DocumentBuilder builder = factory.newDocumentBuilder();

        Document xml = builder.parse(new BufferedInputStream(vast));
        return new Vast(xml);
    }
}
