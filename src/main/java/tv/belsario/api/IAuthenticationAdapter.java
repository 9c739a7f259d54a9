package tv.belsario.api;

import android.app.Activity;

/**
 * The app's sign-in, asked before casting a video that needs it.
 */
public interface IAuthenticationAdapter {

    /** The signed-in user's status, or null when no user is signed in. */
    Object getUserAuthenticationStatus();

    /**
     * Returns nothing; read getUserAuthenticationStatus again afterwards to learn the outcome.
     */
    void startUserAuthentication(Activity activity);
}
