/*
 * Pairing capability and steps: whether pairing is supported, the protocol version, and
 * asynchronous confirm and check calls with Boolean results.
 */
package tv.belsario.device.control;

import tv.belsario.utils.ICommandCallback;

public interface PairingController
{
    public boolean isPairingSupported();

    public int getProtocolVersion();

    public void confirmPairing(String pairingData, ICommandCallback<Boolean> completionCallback);

    public void checkPairing(ICommandCallback<Boolean> completionCallback);
}
