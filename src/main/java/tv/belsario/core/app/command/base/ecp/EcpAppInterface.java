package tv.belsario.core.app.command.base.ecp;

import tv.belsario.utils.ICommandCallback;

/** The app on a TV as its command protocol sees it: its id there, and whether it is installed. */
public interface EcpAppInterface {

    String getAppId();

    /**
     * Asynchronous: the answer arrives only through the callback.
     */
    void isAppInstalled(ICommandCallback<Boolean> callback);
}
