/*
 * Shows a device card while the app is launched and connected on the current device, and finishes
 * once a screen is connected. It reacts to device-state broadcasts. A screen connection finishes
 * at once when a video is requested or playing; otherwise it starts a two-second countdown that
 * finishes the node. A disconnection fails the node. The countdown runnable is kept in
 * countDownTimer so that disconnect, close and a restarted countdown can cancel it.
 */
package tv.belsario.ui.workflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

import tv.belsario.core.devices.model.Device;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.video2.VideoSessionManager;
import tv.belsario.ui.devicecard.CardContract;
import tv.belsario.ui.manager.CardManager;
import tv.belsario.ui.flow.base.AsyncState;
import tv.belsario.ui.flow.base.NodeState;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

public class LaunchCardWorkflow extends AsyncState implements CardContract.Presenter {

    /**
     * Countdown task posted to the UI thread, or null when none is pending.
     */
    private Runnable countDownTimer;

    public LaunchCardWorkflow(NodeState parent) {
        super(parent);
    }

    @Override
    public void onDisconnectClicked() {
        DeviceConnectionManager.getInstance().disconnectNow();
        // Cancelling the countdown here keeps it from calling finish again after this node has
        // already finished.
        cancelCountDown();
        finish();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // Every selected-device state change refreshes the card and re-checks the connection.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onDismissed();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
    }

    @Override
    protected void closeCard() {
        cancelCountDown();
        // Closing the card counts as failure rather than completion, and any pending countdown is
        // dropped first.
        fail();
    }

    @Override
    protected boolean showCard() {
        boolean success = super.showCard();
        if (!success)
            return false;

        if (CardManager.getInstance().getCardController() != null) {
            card = CardManager.getInstance().getCardController().createPresenter(this);
        }
        return true;
    }

    private void onDismissed() {
        // Called for every selected-device state change. States other than screen connected or
        // disconnected only refresh the card view.
        DeviceConnectionManager deviceManager = DeviceConnectionManager.getInstance();
        if (card != null) {
            ((CardContract.View)card).updateState();
        }
        if (DeviceConnectionManager.ConnectionState.SCREEN_CONNECTED == deviceManager.getState()) {
            Logger.v(logTag, "App launch success on " + deviceManager.getCurrentDevice().name);
            onScreenConnected();
        } else if (DeviceConnectionManager.ConnectionState.DISCONNECTED == deviceManager.getState()) {
            Logger.v(logTag, "App connection disconnected");
            cancelCountDown();
            fail();
        }
    }

    private void onScreenConnected() {
        if (VideoSessionManager.getInstance().getRequestedVideo() != null || VideoSessionManager.getInstance().getCurrentVideo() != null) {
            // With a video to play, the card is given up and the node finishes at once; otherwise
            // the user gets two seconds on the card first.
            ownsCard = false;
            finish();
        } else {
            startCountDown();
        }
    }

    private void startCountDown() {
        Logger.v(logTag, "Starting selection count down timer");
        // Any earlier countdown is cancelled first, so only one is ever pending.
        cancelCountDown();

        countDownTimer = new CountDownTask(this);

        // The delay is in milliseconds, so finish runs about 2000 ms after the screen connects.
        AsyncManager.runOnUIDelayed(countDownTimer, 2000);
    }

    private void cancelCountDown() {
        Logger.v(logTag, "Aborting selection count down timer");
        if (countDownTimer != null) {
            AsyncManager.cancelUIRunnable(countDownTimer);
            countDownTimer = null;
        }
    }

    private void onCountDownFinished() {
        Logger.v(logTag, "Finished selection count down timer");
        finish();
    }

    @Override
    public boolean startNode(NodeState parent) {
        if (!super.startNode(parent)) {
            return false;
        }
        Device currentDevice = DeviceConnectionManager.getInstance().getCurrentDevice();
        DeviceConnectionManager.ConnectionState state = DeviceConnectionManager.getInstance().getState();
        // When not yet connected, the card is shown and a connection to the current device begins,
        // with the broadcast receiver picking up the outcome. When connected with no video, the
        // card is shown and waits for input. Otherwise there is nothing to show and the node
        // finishes.
        if (DeviceConnectionManager.ConnectionState.SCREEN_CONNECTED != state) {
            Logger.v(logTag, "Launching DeviceCard (Starting LaunchAndConnect...) ");
            showCard();
            DeviceConnectionManager.getInstance().connect(currentDevice);
        } else if (VideoSessionManager.getInstance().getRequestedVideo() == null && VideoSessionManager.getInstance().getCurrentVideo() == null) {
            Logger.v(logTag, "Launching DeviceCard (Connected but no video)");
            showCard();
        } else {
            finish();
        }
        return true;
    }

    private static class CountDownTask implements Runnable {
        /**
         * Holds the workflow weakly, so the delayed task does not keep a finished workflow
         * reachable. If the workflow has been collected, run does nothing.
         */
        private final WeakReference<LaunchCardWorkflow> ownerRef;

        private CountDownTask(@NonNull LaunchCardWorkflow owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void run() {
            LaunchCardWorkflow owner = ownerRef.get();
            if (owner != null) {
                owner.onCountDownFinished();
            }
            // The reference is cleared after one run, so running the task again has no effect.
            ownerRef.clear();
        }
    }

}
