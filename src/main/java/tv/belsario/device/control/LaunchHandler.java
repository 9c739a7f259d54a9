package tv.belsario.device.control;

import java.util.HashMap;

import tv.belsario.utils.BelsarioError;

/**
 * Interface for launching apps
 */
public interface LaunchHandler {

    /**
     * Callback for the progress and result of a launch
     */
    interface LaunchCallback {
        /**
         * Progress is reported by stage, with free-form data and a completion percentage.
         */
        void onProgress(int stage, String data, int percentComplete);
        void onLaunched();
        /**
         * Both an error path and a failure path exist. DeviceController's default launch reports
         * through onError.
         */
        void onError(BelsarioError error);
        void onFailure(BelsarioError belsarioError);
    }

    public void start();

    /**
     * Launches the app with data.
     * @param payload Data to pass to the target app
     * @param callback Status callback to receive progress, or completion updates
     */
    public void launchWithData(HashMap<String, String> payload, LaunchCallback callback);

    void setKeepAliveEnabled(boolean keepWebAppAlive);
}
