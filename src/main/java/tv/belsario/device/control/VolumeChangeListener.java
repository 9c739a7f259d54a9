/*
 * Callback for a new volume level and whether the user caused the change.
 */
package tv.belsario.device.control;

public interface VolumeChangeListener
{
    public void onVolumeChanged(float currentVolume, boolean didUserInvokeEvent);
}
