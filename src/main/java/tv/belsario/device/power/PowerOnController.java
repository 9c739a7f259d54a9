/*
 * Keeps sending a power-on command to a device until the device reports itself on, a timeout
 * passes, or the caller cancels. powerOn runs this loop as a background task and stores its
 * Future. cancelPowerOn clears the shared running flag and cancels that Future, which interrupts
 * the loop's one-second sleep. Each send tries IR first and then brand rules, and canPowerOn
 * answers the matching capability question without sending anything.
 */
package tv.belsario.device.power;

import android.content.Context;

import java.util.concurrent.Future;

import tv.belsario.core.control.device.power.fallback.BrandPowerRules;
import tv.belsario.device.power.ir.IrPowerTransmitter;
import tv.belsario.core.devices.model.Device;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class PowerOnController {
    
    private final static String TAG = "a";
    
    private IrPowerTransmitter irTransmitter;
    private BrandPowerRules brandRules;
    /**
     * Holds only the most recent task, because each powerOn call overwrites it.
     */
    Future powerOnTask;
    /**
     * Read at the top of every pass by each loop this instance started; powerOn sets it to true
     * and cancelPowerOn sets it to false.
     */
    boolean running = true;

    public PowerOnController(Context appContext) {
        irTransmitter = new IrPowerTransmitter(appContext);
        brandRules = new BrandPowerRules();
    }
    
    /**
     * The || short-circuits, so brand rules run only when the IR send returns false, which happens
     * when no IR emitter is available.
     */
    private boolean doPowerOn(Device device) {
        Logger.v(TAG, "Calling doPowerOn ...");
        return (irTransmitter.sendPowerOn(device.getDeviceType()) || brandRules.powerOn(device));
    }

    public void cancelPowerOn() {
        Logger.v(TAG, "cmdCancelPowerOn");
        running = false;
        if (powerOnTask != null) {
            powerOnTask.cancel(true);
        }
    }
    
    public void powerOn(final Device device, final int timeoutInMillis, final ICommandCallback<Boolean> callback) {
        
        final long startTime = System.currentTimeMillis();
        
        running = true;
        powerOnTask = AsyncManager.runInBackground(new Runnable() {

            @Override
            public void run() {
                
                while (true) {
                    
                    // Checked before each send, so a device that is already on gets no command and
                    // the callback gets true on the first pass.
                    if (device.isPoweredOn()) {
                        Logger.v(TAG, "onSuccess");
                        callback.onSuccess(true);
                        return;
                    }

                    else if (!running) {
                        Logger.v(TAG, "onSuccess");
                        callback.onSuccess(true);
                        return;
                    }

                    else {
                        if (doPowerOn(device)) {
                            
                            // Elapsed time is measured from the powerOn call and checked only
                            // after a successful send, so the last pass still sends. With
                            // timeoutInMillis 3000, passes run about 1000 ms apart, and the first
                            // pass that finds more than 3000 ms elapsed reports EXCEEDED_TIMEOUT.
                            long interval = System.currentTimeMillis() - startTime;
                            if (interval > (timeoutInMillis)) {
                                Logger.v(TAG, "onFailure");
                                callback.onFailure(BelsarioError.newError("EXCEEDED_TIMEOUT",
                                        "Power on check timed out"));
                                break;
                            }
                            else {
                                try {
                                    final int SLEEP_INTERVAL_IN_MILLIS = 1000;
                                    Thread.sleep(SLEEP_INTERVAL_IN_MILLIS);
                                }
                                catch (Exception e) {
                                    // cancel(true) interrupts this sleep. If cancelPowerOn caused
                                    // the interrupt, continue returns to the top, where the
                                    // cleared flag ends the loop; any other exception reports
                                    // GENERIC_ERROR.
                                    if (!running) {
                                        continue;
                                    }
                                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
                                    break;
                                }
                            }
                        }
                        else {
                            callback.onFailure(BelsarioError.newError("GENERIC_ERROR",
                                    "DoPowerOn Failed"));
                            break;
                        }
                    }                    
                }
            }
        });
    }

    /** The screen counts as off while none of its services reports it on. */
    public boolean isScreenOff(Device device) {
        return !device.isPoweredOn();
    }

    public boolean canPowerOn(Device device) {
        // IR support here needs both an emitter and a listed device type, while the IR send in
        // doPowerOn needs only an emitter.
        boolean canPowerOn = (irTransmitter.supportsDevice(device.getDeviceType()) || brandRules.canPowerOn(device));
        Logger.v(TAG, "canPowerOn for device with type="+ device.getDeviceType() + " ="
                +canPowerOn);
        
        return canPowerOn;
    }
}
