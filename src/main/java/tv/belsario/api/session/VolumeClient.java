package tv.belsario.api.session;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.device.control.SyncDeviceController;
import tv.belsario.device.control.VolumeChangeListener;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * A convenience class for handling common interactions with volume level on
 * a remote device.
 *
 */

public class VolumeClient {

    //-------------------------------------------------------------
    // Private member variables
    //-------------------------------------------------------------

    private static final String tag = "VolumeClient";

    private CopyOnWriteArraySet<Listener> listeners;
    private SyncDeviceController controller;
    /**
     * Single listener instance handed to the controller so removeVolumeListener can match it; the
     * reported level and mute flag are ignored and listeners query the controller instead.
     */
    private VolumeChangeListener deviceListener = new VolumeChangeListener() {
        @Override
        public void onVolumeChanged(float currentLevel, boolean isMuted) {
            // Controller callbacks are moved to the UI thread so listeners always run there.
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    notifyVolumeChanged();
                }
            });

        }
    };

    // Private methods

    private void notifyVolumeChanged() {
        for (Listener listener : listeners) {
            if (listener != null) {
                listener.onVolumeChanged();
            }
        }
    }

    private void warnUnsupported() {
        Logger.w(tag, "Volume controls not supported for current screen device");
    }

    //-------------------------------------------------------------
    // API
    //-------------------------------------------------------------

    /**
     * An interface used to get notifications for various changes to the volume level.
     */
    public interface Listener {

        /**
         * Called when the volume level changes.
         */
        void onVolumeChanged();
    }

    /**
     * Instantiates a new instance of {@code VolumeClient}.
     *
     * @param controller {@link SyncDeviceController}
     */
    VolumeClient(SyncDeviceController controller) {
        listeners = new CopyOnWriteArraySet<Listener>();
        this.controller = controller;
    }

    /**
     * Clears all listeners and sets the {@code DeviceController} to
     * null.
     */
    void release() {
        // Guard is redundant with the constructor but makes release harmless to call repeatedly.
        if (listeners != null) {
            listeners.clear();
        }

        // After release every getter returns its unsupported default and setters do nothing; the
        // device listener is not removed from the controller here.
        this.controller = null;
    }


    /**
     * Adds a listener for volume changed events. If this is the first volume
     * listener added, it will register with the device controller to receive
     * volume updates.
     *
     * @param listener listens for volume changes.
     */
    public void addVolumeChangedListener(Listener listener) {
        // Registers with the controller only when the first listener arrives, before adding it, so
        // registration happens once.
        if (listeners.isEmpty() && this.controller != null) {
            this.controller.addVolumeListener(deviceListener);
        }

        listeners.add(listener);
    }

    /**
     * Returns the current device volume level as a percentage from 0.0 - 1.0.
     * <p/>
     * If the device doesn't support volume control operations, will return 1.0
     * and not make any change to the volume level.
     *
     * @return device volume as a percentage from 0.0 - 1.0.
     */
    public float getVolume() {

        // Unsupported or released clients report full volume, 1.0, and log a warning on every
        // call.
        if (!this.supportsVolumeControl() || this.controller == null) {
            this.warnUnsupported();

            // return max volume for unsupported cases
            return 1.0f;
        }

        return this.controller.getVolume();
    }

    /**
     * Returns the mute mode.
     * <p/>
     * If the device doesn't support volume control operations, will return false
     * and not make any change to the mute mode.
     *
     * @return true if the device is in mute mode.
     */
    public boolean isMute() {

        // Unsupported or released clients report not muted and log a warning.
        if (!this.supportsVolumeControl() || this.controller == null) {
            this.warnUnsupported();

            // return mute as false
            return false;
        }

        return this.controller.isMuted();
    }

    /**
     * Remove the listener to volume updates. If it's the last one in the set,
     * it will unregister from the device controller to stop receiving volume updates.
     *
     * @param listener listens for volume changes.
     */
    public void removeVolumeChangedListener(Listener listener) {
        listeners.remove(listener);

        // Unregisters from the controller once no listeners remain.
        if (listeners.isEmpty() && this.controller != null) {
            this.controller.removeVolumeListener(deviceListener);
        }

    }

    /**
     * Sets the mute mode.
     * <p/>
     * If the device doesn't support volume control operations, will not
     * make any change to the mute mode.
     *
     * @param flag boolean indicating whether to set mute mode on or off.
     */
    public void setMute(boolean flag) {

        // supportsVolumeControl is false when the controller is null, so the later null check only
        // matters if the controller changes between the two reads.
        if (this.supportsVolumeControl() == false) {
            this.warnUnsupported();
            return;
        }

        if (this.controller != null) {
            this.controller.setMute(flag);
        }
    }

    /**
     * Sets the device's volume level to a percentage between 0.0 to 1.0. If
     * the device doesn't support volume control, it will not attempt to make
     * the request.
     *
     * @param newLevel ranges from 0.0 - 1.0.
     */
    public void setVolume(float newLevel) {
        if (this.supportsVolumeControl() == false) {
            this.warnUnsupported();
            return;
        }

        if (this.controller != null) {
            // The level is passed through unchecked; the 0.0 to 1.0 range is left to the caller.
            this.controller.setVolume(newLevel);
        }
    }

    /**
     * Queries device features to see whether volume control is supported for
     * the current device.
     *
     * @return {@code true} if volume control is supported by
     * the current screen device,
     * {@code false} otherwise.
     */
    public boolean supportsVolumeControl() {

        return this.controller != null && this.controller.supportsVolume();
    }

    //--------------------------------------------------
    // DebugToStringable methods
    //--------------------------------------------------

    @Override
    public String toString() {
        // Calling getVolume and isMute here logs the unsupported warning twice when volume control
        // is unavailable.
        return String.format(Locale.US,
                "%-20s: %s\n" +
                        "%-20s: %f\n" +
                        "%-20s: %1.0f\n" +
                        "%-20s: %-20s",
                "Supports volume", this.supportsVolumeControl(),
                "Current volume", this.getVolume(),
                "Volume max", 1.0,
                "Is mute", this.isMute());
    }

    /**
     * Always throws, so a controller must be supplied through the other constructor.
     */
    private VolumeClient() {
        // must instantiate with a SyncDeviceController
        throw new RuntimeException(
                "Must initialize VolumeClient with a DeviceController");
    }

}
