/*
 * Base for strategies that decide what plays after the current video and report the choice to a
 * queue handler.
 */
package co.cytero.tvapp.ui.playback;

public abstract class PlayNextState {

    protected IVideoQueueHandler mVideoQueueHandler;

    public PlayNextState(IVideoQueueHandler videoQueueHandler) {
        mVideoQueueHandler = videoQueueHandler;
    }

    public abstract void playNext();

    public void release() {
        mVideoQueueHandler = null;
    }
}
