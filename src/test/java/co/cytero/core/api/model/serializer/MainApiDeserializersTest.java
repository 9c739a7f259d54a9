/*
 * Robolectric tests that build a Gson with the serializer package's deserializers and check three
 * mappings: left-menu items in a consumer layout, the ads configuration, and subscription lists.
 * Each test writes JSON with single quotes, converts them to double quotes, deserializes, and
 * asserts the resulting model values. The registered date format matches the purchase's
 * availableTo string.
 */
package co.cytero.core.api.model.serializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import co.cytero.core.api.model.AdsConfig;
import co.cytero.core.api.model.AdsSource;
import co.cytero.core.api.model.Consumer;
import co.cytero.core.api.model.LeftMenu;
import co.cytero.core.api.model.LeftMenuItem;
import co.cytero.core.api.model.Subscription;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The main API's deserializers, registered as ApiFactory.createGson() registers them for a phone
 * (ApiFactory itself waits for the app class, through DeviceUtils).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainApiDeserializersTest {

    /**
     * The ads source deserializer gets the key android here, so in the ads test the android entry
     * is picked over androidtv.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(AdsSource.class, new AdsSourceDeserializer("android"))
            .registerTypeAdapter(AdsConfig.class, new AdsConfigDeserializer())
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .registerTypeAdapter(LeftMenu.class, new LeftMenuDeserializer())
            .registerTypeAdapter(LeftMenuItem.class, new LeftMenuItemDeserializer())
            .registerTypeAdapter(Subscription.class, new SubscriptionDeserializer())
            .registerTypeAdapter(Subscription[].class, new SubscriptionsArrayDeserializer())
            .create();

    private static String json(String singleQuoted) {
        // Swaps every single quote for a double quote so the test JSON needs no escapes; no test
        // string can therefore contain a real apostrophe.
        return singleQuoted.replace('\'', '"');
    }

    @Test
    public void consumerLeftMenuKeepsKnownTypesAndMergesOverlayToggles() {
        // Five entries go in: three overlay toggles (m1, m2, m3), a directory (m4) and a link
        // (m5), with orders 2, 1, 3, 0 and 4.
        Consumer consumer = gson.fromJson(json("{'layout':{'leftMenu':["
                + "{'_id':'m1','order':2,'label':'Discover','type':'overlay-toggle','tabs':["
                + "  {'_id':'c1','label':'Home','order':1,'template':'discover'},"
                + "  {'_id':'s1','label':'Shop','order':0,'template':'shop'}]},"
                + "{'_id':'m2','order':1,'label':'More','type':'overlay-toggle','tabs':["
                + "  {'_id':'c2','label':'Kids','order':2,'template':'discover'}]},"
                + "{'_id':'m3','order':3,'label':'Guide','type':'overlay-toggle','tabs':["
                + "  {'_id':'e1','label':'Live','order':1,'template':'epg'}]},"
                + "{'_id':'m4','order':0,'label':'Channels','type':'directory'},"
                + "{'_id':'m5','order':4,'label':'Web','type':'link'}]}}"), Consumer.class);

        ArrayList<String> ids = new ArrayList<>();
        for (LeftMenuItem item : consumer.getLeftMenuItems()) ids.add(item.getId());
        // m2 is merged into the first overlay toggle, m5 has an unknown type; order sorts the rest
        assertEquals(Arrays.asList("m4", "m1", "m3"), ids);
        // m4 is the only entry of type directory.
        assertEquals("m4", consumer.findDirectoryItem().getId());
        LeftMenuItem discover = consumer.findDiscoverItem();
        assertEquals("m1", discover.getId());
        // Two tabs come out. m1's own s1, which uses the shop template, is not among them, and c2
        // arrives from the merged m2.
        assertEquals(2, discover.getTabs().size());
        assertEquals("c1", discover.getTabs().get(0).getId());
        assertEquals("c2", discover.getTabs().get(1).getId());
        // an overlay toggle whose first tab is an epg becomes the epg item
        assertEquals(LeftMenuItem.TYPE_EPG, consumer.getLeftMenuItems().get(2).getType());
    }

    @Test
    public void adsConfigClampsFrequencyAndNeedsASourceForThisDevice() {
        // Frequency entries 0 and -2 come back as 1, while 3 stays; enabled is read as true but
        // reported false because there is no source.
        AdsConfig noSource = gson.fromJson(json("{'frequency':[0,-2,3],'enabled':true}"), AdsConfig.class);
        assertEquals(Arrays.asList(1, 1, 3), noSource.getFrequency());
        assertFalse(noSource.isEnabled());

        AdsConfig withSource = gson.fromJson(json("{'frequency':[],'enabled':true,'source':{"
                + "'androidtv':{'name':'spotx','id':'tv'},'android':{'name':'doubleclick','id':'/123'}}}"), AdsConfig.class);
        // An empty frequency array yields a single 0.
        assertEquals(Arrays.asList(0), withSource.getFrequency());
        assertTrue(withSource.isEnabled());
        // /123 is the id of the android entry, not the androidtv one.
        assertEquals("/123", withSource.getSource().getId());
    }

    @Test
    public void subscriptionsDisabledOrWithoutAndroidProductBecomeNull() {
        // The only entry that is enabled and has an android product id; its availableTo date is
        // written in the registered date format.
        String bundle = "{'_id':'b3','name':'Gold','enabled':true,'appPlatforms':{'android':{'productId':'gold_month'}},"
                + "'bundlePaymentPlan':{'planType':'MONTHLY','plans':[{'type':'month'}]},'amount':'4.99',"
                + "'trialPeriod':true,'trialDuration':7,'trialDurationUnit':'day','recurring':true,"
                + "'purchase':{'_id':'p1','status':'active','availableTo':'2030-01-31T12:00:00.000Z'}}";
        // Reading into an ArrayList uses the single-subscription deserializer for each element, so
        // disabled and iOS-only entries stay in the list as nulls.
        ArrayList<Subscription> list = gson.fromJson(json("["
                        + "{'_id':'b1','name':'Off','enabled':false},"
                        + "{'_id':'b2','name':'iOS only','enabled':true,'appPlatforms':{'ios':{'productId':'x'}}},"
                        + bundle + "]"),
                new TypeToken<ArrayList<Subscription>>() {}.getType());

        assertNull(list.get(0));
        assertNull(list.get(1));
        Subscription gold = list.get(2);
        // The product id comes from appPlatforms.android and the title from name.
        assertEquals("gold_month", gold.getProductId());
        assertEquals("Gold", gold.getTitle());
        // The MONTHLY plan type maps to the monthly frequency constant.
        assertEquals(Subscription.getFREQ_MONTHLY(), gold.getPaymentFrequency());
        assertEquals(7, gold.getTrialDuration());
        // The purchase's _id becomes the purchase id.
        assertEquals("p1", gold.getPurchaseId());
        assertTrue(gold.isRecurring());
        // the array adapter drops them instead
        assertEquals(1, gson.fromJson(json("[{'_id':'b1','name':'Off','enabled':false}," + bundle + "]"),
                Subscription[].class).length);
    }
}
