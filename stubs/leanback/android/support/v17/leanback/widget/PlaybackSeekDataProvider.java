/*
 * Stand-in for leanback-v17's PlaybackSeekDataProvider (leanback is not served here): the positions
 * (in ms) that seeking on the transport row steps through; null means free seeking.
 */
package android.support.v17.leanback.widget;

public class PlaybackSeekDataProvider {

    public long[] getSeekPositions() {
        return null;
    }
}
