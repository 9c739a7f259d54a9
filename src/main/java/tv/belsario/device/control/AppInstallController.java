/*
 * Asynchronous install steps (opening the store, confirming, cancelling and polling for
 * completion) each answer through a Boolean callback, with flags saying whether retry and cancel
 * are offered.
 */
package tv.belsario.device.control;

import tv.belsario.utils.ICommandCallback;

public interface AppInstallController
{
    public void launchAppStore2(ICommandCallback<Boolean> completionCallback);

    public boolean isInstallRetryable();
    public void confirmAppInstall2(ICommandCallback<Boolean> completionCallback);

    public boolean isInstallCancelable();
    public void cancelAppInstall2(ICommandCallback<Boolean> completionCallback);

    public void pollAppInstalled2(ICommandCallback<Boolean> completionCallback);
}
