/*
 * Declares the same confirm and check methods as PairingController, so one implementation
 * satisfies both.
 */
package tv.belsario.device.control;

import tv.belsario.utils.ICommandCallback;

public interface PairingHandler
{
    public void confirmPairing(String data, ICommandCallback<Boolean> completionCallback);
    public void checkPairing(ICommandCallback<Boolean> completionCallback);
}
