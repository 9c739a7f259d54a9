package tv.belsario.api;

/**
 * Decides whether the user may play a video.
 */
public interface IAuthorizationAdapter {

    /**
     * The video is passed as Object, so implementations must check its type before casting.
     */
    boolean isUserAuthorizedToPlay(Object appVideo);
}
