/*
 * Reports whether installing is allowed and, through a callback, whether the app is installed.
 */
package tv.belsario.device.control;

import tv.belsario.utils.ICommandCallback;

public interface AppInstallChecker
{
    public boolean isInstallAllowed();
    public void isAppInstalled(ICommandCallback<Boolean> completionCallback);
}
