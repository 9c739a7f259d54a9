/*
 * Drives PlayNextEpisodeState through a recording handler, so mPlayed ends up holding the play
 * order. Each episode the state asks to start adds its uid, and each queue end adds "end".
 */
package co.cytero.tvapp.ui.playback;

import static org.junit.Assert.assertEquals;

import co.cytero.core.api.model.VideoItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The play-next rule: play next walks the season x episode grid in order, across seasons, then ends. */
public class PlayNextEpisodeStateTest {

    private final List<String> mPlayed = new ArrayList<>();
    private final IVideoQueueHandler mHandler = new IVideoQueueHandler() {
        @Override public void initRequired(VideoItem videoItem) {
            mPlayed.add(videoItem.getUid());
        }

        @Override public void onQueueCompleted() {
            mPlayed.add("end");
        }
    };

    private static VideoItem episode(String uid) {
        VideoItem item = new VideoItem();
        item.setUid(uid);
        return item;
    }

    @Test
    public void playsOnIntoTheNextSeasonSkippingGapsThenCompletes() {
        VideoItem s1e2 = episode("e-102");
        VideoItem[][] seasons = {
                {episode("e-101"), s1e2, null},
                {},
                {null, episode("e-301"), episode("e-302")}};
        // Starting at e-102, the rest of season 1 is only a null, season 2 is empty and season 3
        // opens with a null, so the first playNext must skip all of these to reach e-301.
        PlayNextEpisodeState state = new PlayNextEpisodeState(mHandler, episode("s-001"), seasons, s1e2);

        for (int i = 0; i < 4; i++) state.playNext();

        // The fourth call shows that calling playNext past the end reports completion again
        // instead of failing.
        assertEquals(Arrays.asList("e-301", "e-302", "end", "end"), mPlayed);
    }
}
