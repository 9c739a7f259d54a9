/*
 * Fallback with no next video: every playNext reports the queue as completed immediately.
 */
package co.cytero.tvapp.ui.playback;

public class UndefinedState extends PlayNextState {

    public UndefinedState(IVideoQueueHandler videoQueueHandler) {
        super(videoQueueHandler);
    }

    @Override
    public void playNext() {
        mVideoQueueHandler.onQueueCompleted();
    }
}
