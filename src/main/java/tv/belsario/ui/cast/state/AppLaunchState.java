/*
 * Base flow state for app launch handling. The message, device-selection and card visibility
 * callbacks do nothing here, and launchHostApp restarts the host app from the activity that
 * CardManager reports as launching. The EntryPoint values name the routes by which a launch can
 * arrive.
 */
package tv.belsario.ui.cast.state;

import android.app.Activity;
import android.content.Intent;

import tv.belsario.api.BelsarioContext;
import tv.belsario.core.devices.model.Device;
import tv.belsario.ui.flow.base.NodeState;
import tv.belsario.ui.flow.base.ParentState;
import tv.belsario.ui.manager.CardBinder;
import tv.belsario.ui.manager.CardManager;

public class AppLaunchState extends ParentState {
    public enum EntryPoint {
        CAST_ICON,
        SMART_PLAY,
        DEEP_LINK,
        POST_AUTH,
        UNKNOWN
    }

    public AppLaunchState(NodeState parent) {
        super(parent);
    }

    public void onMessage(String message, CardBinder cardBinder) {
    }

    public void onDeviceSelected(Device selectedDevice, CardBinder cardBinder) {
    }

    public void onShown(CardBinder cardBinder) {
    }

    public void onHidden(CardBinder cardBinder) {
    }

    public void onDismissed(CardBinder cardBinder) {
    }

    /**
     * Does nothing when CardManager has no launching activity. Otherwise it asks the package
     * manager for the app's own launch intent, adds FLAG_ACTIVITY_CLEAR_TASK and starts it from
     * that activity.
     */
    protected void launchHostApp() {
        Activity launchingActivity = CardManager.getInstance().getLaunchingActivity();
        if (launchingActivity != null) {
            Intent launchIntent = BelsarioContext.getInstance().getAppContext().getPackageManager().getLaunchIntentForPackage
                    (BelsarioContext.getInstance().getAppContext().getPackageName()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            launchingActivity.startActivity(launchIntent);
        }
    }
}
