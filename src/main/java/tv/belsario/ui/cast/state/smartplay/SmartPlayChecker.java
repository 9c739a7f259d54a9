package tv.belsario.ui.cast.state.smartplay;

import java.util.Locale;

import tv.belsario.core.devices.model.Device;
import tv.belsario.discovery.manager.DeviceCache;
import tv.belsario.app.LocalPreferences;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.ui.config.UiConfigProvider;
import tv.belsario.utils.Logger;
import tv.belsario.utils.NetworkUtils;

/**
 * Performs Smart Play checks
 */

public class SmartPlayChecker {

    private static final String CHECKER_TAG = "SmartPlayChecker";

    /** Static, in memory counter to store number of smart play tries. */
    private static int playCount = 0;

    /**
     * Determines the appropriate device to play on through smart play checking.
     *
     * @return the selected device, null if smart play is enabled and not satisfied,
     *         phone device if smart play is disabled or is satisfied.
     */
    private Device resolveDevice(boolean updateSmartPlayCount) {
        // An existing connection always wins over smart play counting.
        Device device = DeviceConnectionManager.getInstance().getConnectedDevice();
        if (device != null) return device;

        if (UiConfigProvider.getInstance().shouldRepeatSmartPlayUntilUserSelectsDevice()) {
            // In repeat mode, the phone is returned only while the phone is the connected device;
            // otherwise null forces device selection.
            boolean phoneConnected = DeviceConnectionManager.getInstance().getState() == DeviceConnectionManager.ConnectionState.PHONE_CONNECTED;
            if (phoneConnected && shouldSmartPlay(updateSmartPlayCount)) {
                return Device.getPhoneDevice();
            } else {
                return null;
            }
        } else if (shouldSmartPlay(updateSmartPlayCount)) {
            return Device.getPhoneDevice();
        }

        return null;
    }

    public Device selectDevice() {
        // With no wifi or no discovered devices, the phone is selected and returned without
        // checking or advancing the counter.
        if (!NetworkUtils.isWifiAvailable() || DeviceCache.getInstance().getDeviceCount() == 0) {
            DeviceConnectionManager.getInstance().selectDevice(Device.getPhoneDevice());
            return Device.getPhoneDevice();
        }

        Device device = resolveDevice(false);
        // A non-phone result, including null, is returned without counting. When the phone is
        // chosen, the count is advanced by a separate call.
        if (device != Device.getPhoneDevice()) return device;
        shouldSmartPlay(true);
        return Device.getPhoneDevice();
    }

    /**
     * Checks whether or not to play on phone through smart play conditions.
     *
     * @param updateSmartPlayCount determines if the smart play count is incremented
     * @return whether the current attempt is satisfies the smart play condition
     */
    public boolean shouldSmartPlay(boolean updateSmartPlayCount) {

        int smartPlayFrequency = UiConfigProvider.getInstance().getSmartPlayCardFrequency();

        // If smartPlayFrequency is <= 0, then always do a Smart Play
        if (smartPlayFrequency <= 0) {
            return true;
        }

        int nPlays;
        if (UiConfigProvider.getInstance().shouldPersistSmartPlayAcrossSessions()) {
            nPlays = LocalPreferences.getSmartPlayCount();

            int nextCount;
            if (UiConfigProvider.getInstance().shouldRepeatSmartPlayUntilUserSelectsDevice()) {
                nPlays++;
                // Repeat mode checks the next count. With frequency 3 and stored 2, nPlays becomes
                // (2+1)%3 = 0, so the result is false and 0 is saved.
                nextCount = nPlays % smartPlayFrequency;
                nPlays = nextCount;
            } else {
                // The stored count is checked, only the next count is saved
                nextCount = (nPlays + 1) % smartPlayFrequency;
            }
            if (updateSmartPlayCount) {
                LocalPreferences.setSmartPlayCount(nextCount);
            }
        } else {
            // This in-memory count resets when the process restarts and is shared by all checker
            // instances.
            nPlays = playCount;
            if (UiConfigProvider.getInstance().shouldRepeatSmartPlayUntilUserSelectsDevice()) {
                nPlays++;
            }
            nPlays = nPlays % smartPlayFrequency;

            if (updateSmartPlayCount) playCount++;
        }

        // A count of 0 modulo the frequency means this attempt goes to device selection instead of
        // the phone. With frequency 3, that is every third attempt.
        boolean result = (nPlays == 0) ? false : true;

        Logger.v(CHECKER_TAG, String.format(Locale.US, "nPlays = %d | smartPlayFrequency = %d", nPlays, smartPlayFrequency));

        return result;
    }

    /**
     * Determines if the current attempt should be played on the phone.
     *
     * @return the selected device, null if smart play is enabled and not satisfied,
     *         phone device if smart play is disabled or is satisfied.
     */
    public Device getDevice() {
        // Unlike selectDevice, this advances the smart play count on every call.
        return resolveDevice(true);
    }

    /**
     * Resets the smart play counter.
     */
    public void resetCounter() {
        LocalPreferences.resetSmartPlayCount();
        playCount = 0;
    }
}
