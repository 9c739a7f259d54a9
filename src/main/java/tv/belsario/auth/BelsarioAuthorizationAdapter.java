package tv.belsario.auth;

import tv.belsario.api.IAuthorizationAdapter;

/**
 * Default authorization for apps that only authenticate: no video is authorized on its own, so a
 * user who is not signed in is asked to sign in.
 */
public class BelsarioAuthorizationAdapter implements IAuthorizationAdapter {

    @Override
    public boolean isUserAuthorizedToPlay(Object appVideo) {
        // Ignores appVideo, so no video, not even null, is authorized.
        return false;
    }
}
