/*
 * Stand-in for leanback-v17's PlaybackSeekUi (leanback is not served here): how a transport row
 * hands the user's seeking to the glue.
 */
package android.support.v17.leanback.widget;

public interface PlaybackSeekUi {

    class Client {
        public PlaybackSeekDataProvider getPlaybackSeekDataProvider() {
            return null;
        }

        public void onSeekPositionChanged(long pos) {
        }
    }

    void setPlaybackSeekUiClient(Client client);
}
