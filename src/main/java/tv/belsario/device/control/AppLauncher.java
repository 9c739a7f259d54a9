/*
 * Resolves an app id to a name and starts that app, reporting completion asynchronously.
 */
package tv.belsario.device.control;

import tv.belsario.utils.ICommandCallback;

public interface AppLauncher
{
    // Methods to launch application
    public String resolveAppName(String appId);
    public void startApp(String appId, ICommandCallback<Boolean> completionCallback);
}
