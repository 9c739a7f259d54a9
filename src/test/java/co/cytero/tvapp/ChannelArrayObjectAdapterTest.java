/*
 * Checks when ChannelArrayObjectAdapter asks its repository for another page of a channel. A proxy
 * repository hands one page of 25 items to the adapter and records each
 * loadMoreChannelItemsIfNeeded call. After the page arrives on the main looper, reading positions
 * by get shows that only the position ten from the end triggers a request.
 */
package co.cytero.tvapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.cytero.common.data.IDataRepository;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.api.model.VideoMetadata;
import co.cytero.tvapp.presenters.CardPresenterSelector;

import io.reactivex.Observable;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The browse-rows rule: a channel row asks for the next page when the item 10 from its end is bound. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", application = android.app.Application.class)
public class ChannelArrayObjectAdapterTest {

    @Test
    public void asksForMoreOnlyWhenTheTenthItemFromTheEndIsBound() throws Exception {
        Channel channel = new Channel("ch-news", "News Now", "videos");
        ArrayList<VideoItem> page = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            VideoItem item = new VideoItem();
            item.setUid("v-" + i);
            item.setTitle("Video " + i);
            item.setMetadata(new VideoMetadata());
            page.add(item);
        }
        List<Channel> loadMore = new ArrayList<>();
        // Dynamic proxy: onChannelItemsLoaded returns the 25-item page,
        // loadMoreChannelItemsIfNeeded records its channel, and every other method returns null.
        IDataRepository repository = (IDataRepository) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IDataRepository.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onChannelItemsLoaded")) return Observable.just(page);
                    if (method.getName().equals("loadMoreChannelItemsIfNeeded")) loadMore.add((Channel) args[0]);
                    return null;
                });

        ChannelArrayObjectAdapter adapter = new ChannelArrayObjectAdapter(
                new CardPresenterSelector(RuntimeEnvironment.getApplication()), channel, repository);
        // Polls up to 3000 times 20 ms, about 60 s, idling the main looper each time so the page
        // posted there reaches the adapter.
        for (int i = 0; i < 3000 && adapter.size() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(25, adapter.size());

        // With 25 items the item ten from the end is at index 15 (25 − 10), so reading indexes 0,
        // 14 and 24 must not ask for more.
        adapter.get(0);
        adapter.get(14);
        adapter.get(24);
        assertEquals(0, loadMore.size());
        // Reading index 15 triggers exactly one request, for this channel.
        adapter.get(15);
        assertEquals(1, loadMore.size());
        assertEquals(channel, loadMore.get(0));
    }
}
