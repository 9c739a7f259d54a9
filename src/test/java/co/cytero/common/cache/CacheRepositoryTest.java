package co.cytero.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheRepositoryTest {

    private final CacheRepository mCache = new CacheRepository(RuntimeEnvironment.getApplication());

    private static VideoItem video(String uid) {
        VideoItem item = new VideoItem();
        item.setUid(uid);
        return item;
    }

    /**
     * The repository pages channels by the cached count, so pages must add up; the items of a page
     * are then found by uid.
     */
    @Test
    public void channelPagesAddUpAndTheirItemsAreFoundByUid() {
        assertNull(mCache.getChannelsItems("ch"));
        mCache.addChannelsItems("ch", Arrays.asList(video("a"), video("b")));
        ArrayList<VideoItem> firstRead = mCache.getChannelsItems("ch");
        mCache.addChannelsItems("ch", Collections.singletonList(video("c")));

        assertEquals(2, firstRead.size());
        assertEquals(3, mCache.getChannelsItems("ch").size());
        assertSame(mCache.getChannelsItems("ch").get(2), mCache.getItemByUid("c"));
    }

    @Test
    public void anEmptyDirectoryIsCachedButAnUnknownOneIsNot() {
        mCache.putDirectoryChannels("dir", Collections.<Channel>emptyList());
        assertEquals(0, mCache.getChannelsByDirectoryId("dir").size());
        assertNull(mCache.getChannelsByDirectoryId("other"));
    }
}
