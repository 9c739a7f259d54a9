/*
 * Supplies evenly spaced seek positions for the leanback seek bar, or null when the duration or
 * interval is not positive.
 */
package co.cytero.tvapp;

public class PlaybackSeekDataProvider extends android.support.v17.leanback.widget.PlaybackSeekDataProvider {
    private final long[] seekPositions;

    public PlaybackSeekDataProvider(long videoDuration, long seekInterval) {
        if (videoDuration > 0 && seekInterval > 0) {
            // One seek position per interval
            int count = (int) (videoDuration / seekInterval) + 1;
            seekPositions = new long[count];
            for (int i = 0; i < seekPositions.length; i++) {
                // Spacing is duration divided by count: 60000 and 10000 give 7 positions, 0, 8571,
                // 17142 up to 51428.
                seekPositions[i] = i * videoDuration / seekPositions.length;
            }
        } else {
            seekPositions = null;
        }
    }

    @Override
    public long[] getSeekPositions() {
        return seekPositions;
    }
}
