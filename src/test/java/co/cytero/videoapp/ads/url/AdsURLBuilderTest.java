/*
 * Builds ad URLs from minimal AdsItem objects through AdsURLBuilderFactory and checks them. The
 * doubleclick case compares query parameters as sets, so their order is free; the spotx case
 * compares the whole string, so order matters there. The factory is also expected to return null
 * for an unknown source.
 */
package co.cytero.videoapp.ads.url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.cytero.core.api.model.AdsItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

public class AdsURLBuilderTest {

    /**
     * Source, id and size are fixed; the vmap flag sets isVmap and its opposite sets isVast, so
     * exactly one of the two is true. extra may be null.
     */
    private static AdsItem item(final boolean vmap, final Map<String, String> extra) {
        return new AdsItem() {
            @Override public String getSource() { return "doubleclick"; }
            @Override public String getId() { return "net/app"; }
            @Override public String getDoubleClickSz() { return "640x480"; }
            @Override public boolean isVmap() { return vmap; }
            @Override public boolean isVast() { return !vmap; }
            @Override public Map<String, String> getExtraParams() { return extra; }
        };
    }

    /**
     * Takes everything after the first question mark and splits it on ampersands. Using a set
     * ignores order, and any repeated parameter is counted once.
     */
    private static HashSet<String> query(String url) {
        return new HashSet<>(Arrays.asList(url.substring(url.indexOf('?') + 1).split("&")));
    }

    @Test
    public void doubleclickFillsMacrosOnlyWhereTheConsumerGaveNoValue() {
        AdsURLBuilder builder = AdsURLBuilderFactory.adsURLBuilder("doubleclick");
        // The caller supplies idtype=adid, and the expected set holds idtype only with that value.
        String vast = builder.buildURL(item(false, Collections.singletonMap("idtype", "adid")));
        // Passing null extra parameters must still produce a URL.
        String vmap = builder.buildURL(item(true, null));

        assertTrue(vast.startsWith("https://pubads.g.doubleclick.net/gampad/ads?iu=net/app&sz=640x480&"));
        // The bracketed values stay as literal macros in the URL; they are not replaced when the
        // URL is built.
        assertEquals(new HashSet<>(Arrays.asList("iu=net/app", "sz=640x480", "idtype=adid", "is_lat=[LAT]",
                "rdid=[DEVICE_ID]", "correlator=[CB]", "description_url=[REF]", "env=vp", "gdfp_req=1",
                "output=xml_vast3", "unviewed_position_start=1", "url=[REF]")), query(vast));
        assertTrue(query(vmap).contains("output=xml_vmap1"));
    }

    @Test
    public void spotxPutsTheDeviceMacrosBeforeTheConsumerParameters() {
        // Exact comparison: the device macros must come before k=v, the caller's parameter, which
        // ends the URL.
        String url = AdsURLBuilderFactory.adsURLBuilder("spotx").buildURL(item(false, Collections.singletonMap("k", "v")));

        assertEquals("https://search.brarevio.com/vast/3/net/app?app[name]=[APP_ID]&app[domain]=[APP_ID]"
                + "&app[bundle]=[APP_ID]&app[ifa]=[DEVICE_ID]&ip_addr=[IP]&device[dnt]=[LAT]&k=v", url);
        assertNull(AdsURLBuilderFactory.adsURLBuilder("none"));
    }
}
