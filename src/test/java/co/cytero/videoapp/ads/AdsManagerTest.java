/*
 * Builds AdsConfig from JSON with the same deserializers the app registers, the AdsSource one
 * reading the "mobile" source. It feeds fixed video, group and surface objects to
 * AdsManager.generateAdsInfo and records which calls return ad info. The first test checks the
 * cycling frequency list, the offsets and source fields in the response XML, and an incompatible
 * video. The second checks a disabled base config and a group config that takes over.
 */
package co.cytero.videoapp.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import co.cytero.core.api.model.AdsConfig;
import co.cytero.core.api.model.AdsItem;
import co.cytero.core.api.model.AdsSource;
import co.cytero.core.api.model.ImaVideoGroup;
import co.cytero.core.api.model.ImaVideoItem;
import co.cytero.core.api.model.serializer.AdsConfigDeserializer;
import co.cytero.core.api.model.serializer.AdsSourceDeserializer;
import co.cytero.videoapp.ads.presenters.AdsInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad rules: which videos get an ad break under the consumer's frequency list, and where the offsets put the breaks. */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    private final Gson mGson = new GsonBuilder()
            .registerTypeAdapter(AdsConfig.class, new AdsConfigDeserializer())
            .registerTypeAdapter(AdsSource.class, new AdsSourceDeserializer("mobile"))
            .create();

    private AdsConfig config(String json) {
        return mGson.fromJson(json, AdsConfig.class);
    }

    /**
     * Only compatibility varies between the two kinds of video. Every other getter returns a fixed
     * value that the manager may read while building the response.
     */
    private static ImaVideoItem video(final boolean compatible) {
        return new ImaVideoItem() {
            @Override public boolean isAdsCompatible() { return compatible; }
            @Override public String getSourceUid() { return null; }
            @Override public String getItemsUid() { return "v-001"; }
            @Override public AdsItem getItemsAdsItem() { return null; }
            @Override public long getItemsDuration() { return 300_000L; }
            @Override public String getItemsTitle() { return "Morning Headlines"; }
            @Override public String getItemsDescription() { return null; }
            @Override public String getSeriesUid() { return null; }
            @Override public String getCategoryName() { return "News"; }
        };
    }

    private static final ImaVideoGroup GROUP = new ImaVideoGroup() {
        @Override public String getChannelsCode() { return "ch-news"; }
        @Override public String getChannelsTitle() { return "News"; }
    };

    private static final IAdsSurfaceConnector SURFACE = new IAdsSurfaceConnector() {
        @Override public int getVideoSurfaceWidth() { return 640; }
        @Override public int getVideoSurfaceHeight() { return 360; }
    };

    /**
     * Calls generateAdsInfo once per video, numbering from 1, and returns the numbers that got ad
     * info. The manager keeps count across calls, so the order of calls decides the result.
     */
    private List<Integer> videosWithAds(AdsManager manager, int videos) {
        List<Integer> withAds = new ArrayList<>();
        for (int i = 1; i <= videos; i++) {
            if (manager.generateAdsInfo(video(true), GROUP, SURFACE, null) != null) withAds.add(i);
        }
        return withAds;
    }

    @Test
    public void frequencyListCyclesAndOffsetsBecomeAdBreaks() {
        AdsManager manager = new AdsManager();
        manager.setBaseConfig(config("{\"enabled\":true,\"frequency\":[2,3],\"offsets\":[0,3725],"
                + "\"source\":{\"mobile\":{\"name\":\"doubleclick\",\"id\":\"net/app\",\"sz\":\"640x480\"}}}"));
        manager.setVideosGroupAdsConfig(null, false);

        // The first video gets a break, then the gaps follow the list in turn: 1+2=3, 3+3=6,
        // 6+2=8. The next break would be 8+3=11, which lies past video 9.
        assertEquals(java.util.Arrays.asList(1, 3, 6, 8), videosWithAds(manager, 9));

        // Setting the group config again starts the count over. Without this, the next call would
        // be video 10, which gets no break, and info would be null.
        manager.setVideosGroupAdsConfig(null, false);
        AdsInfo info = manager.generateAdsInfo(video(true), GROUP, SURFACE, null);
        String xml = info.getAdsResponse();
        assertTrue(xml, xml.contains("timeOffset=\"start\""));
        // Offset 0 becomes "start", and 3725 seconds becomes 1 h 2 min 5 s, written as
        // 01:02:05.000.
        assertTrue(xml, xml.contains("timeOffset=\"01:02:05.000\""));
        // The mobile source's id and sz go into the request as its iu and sz parameters.
        assertTrue(xml, xml.contains("iu=net/app&sz=640x480"));
        assertEquals(AdsInfo.Type.VideoItem, info.getType());
        // An ads-incompatible video gets no ad info.
        assertNull(manager.generateAdsInfo(video(false), GROUP, SURFACE, null));
    }

    @Test
    public void consumerConfigAsServedShowsNoAdsAndAGroupConfigWins() {
        AdsManager manager = new AdsManager();
        // the backend stand-in's consumer: {"enabled": false, "frequency": [1], "offsets": []}
        manager.setBaseConfig(config("{\"enabled\":false,\"frequency\":[1],\"offsets\":[]}"));
        manager.setVideosGroupAdsConfig(null, false);
        // With the base config disabled, none of three videos gets a break.
        assertEquals(new ArrayList<Integer>(), videosWithAds(manager, 3));

        AdsConfig group = config("{\"enabled\":true,\"frequency\":[1],\"offsets\":[0],"
                + "\"source\":{\"mobile\":{\"name\":\"spotx\",\"id\":\"net/app\"}}}");
        manager.setVideosGroupAdsConfig(group, false);
        // A non-null group config becomes the active config, and its frequency of [1] gives every
        // video a break.
        assertSame(group, manager.getActiveConfig());
        assertEquals(java.util.Arrays.asList(1, 2, 3), videosWithAds(manager, 3));

        manager.setVideosGroupAdsConfig(group, true);
        assertNotNull(manager.generateAdsInfo(video(true), GROUP, SURFACE, null));
    }
}
