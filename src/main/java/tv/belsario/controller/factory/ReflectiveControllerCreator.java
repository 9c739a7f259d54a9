/*
 * Builds a device's controller by reflection and wraps it in layers of extensions. It returns null
 * for a null device, missing services, a disallowed device or a missing config, and otherwise
 * calls the device type's controller constructor taking a Device. If the type names a connection
 * strategy, the controller gets a sync channel and is wrapped in that strategy, with a
 * DisconnectionExtension in between when the unwrapped channel supports disconnects. An applet
 * layer is added for one fixed target app id, and a MetricsDeviceController is always added
 * outermost. Any exception along the way yields null.
 */
package tv.belsario.controller.factory;

import java.lang.reflect.Constructor;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.core.control.device.applet.AppletDeviceController;
import tv.belsario.device.control.SyncDeviceController;
import tv.belsario.c.a.a.extension.DeviceClientExtension;
import tv.belsario.c.a.a.extension.connection.AppConnectionExtension;
import tv.belsario.core.control.device.extension.disconnection.DisconnectionExtension;
import tv.belsario.controller.metrics.MetricsDeviceController;
import tv.belsario.core.device.protocol.sync.channel.SyncChannel;
import tv.belsario.core.control.protocol.sync.disconnect.DisconnectExtension;
import tv.belsario.core.control.protocol.sync.disconnect.impl.DisconnectExtensionImpl;
import tv.belsario.core.control.protocol.sync.factory.ExtensionFactory;
import tv.belsario.core.control.protocol.sync.wrapper.SyncAwareExtension;
import tv.belsario.core.devices.model.Device;
import tv.belsario.utils.Logger;

public class ReflectiveControllerCreator {
    private final static String TAG = "b";

    public static SyncDeviceController createController(Device device) {

        Class connectionStrategyClass;
        SyncDeviceController deviceController;

        // The checks run in this order because the log after this one already calls
        // device.getDeviceType(). Each failed check returns null, so callers must handle a null
        // controller.
        if (device == null) {
            Logger.e(TAG, "DeviceInstance is null!");
            return null;
        }

        Logger.v(TAG, String.format("\n\nCreating new Controller for %s", device.getDeviceType().name()));

        if (device.services == null) {
            Logger.e(TAG, "Services is null!");
            return null;
        }

        // A disallowed device is a normal outcome, logged at verbose level, unlike the error-level
        // null checks around it.
        if (!device.isAllowed()) {
            Logger.v(TAG, "Device is not allowed: " + device.name + ", not creating controller");
            return null;
        }

        ScreenDeviceConfig config = device.getDeviceType().getConfig();
        // config is needed later for mTargetAppId, so a missing one stops creation before any
        // reflection.
        if (config == null) {
            Logger.e(TAG, "Device app config is null for allowed device: " + device.name);
            return null;
        }

        // Create a new syncController by constructing using reflection
        try {
            // Create a new SyncDeviceController
            Class controllerClass = device.getDeviceType().controllerClass;
            {
                // The controller class must declare a constructor taking exactly Device;
                // setAccessible lets a non-public one be used. A missing constructor throws
                // NoSuchMethodException, which the catch below turns into null.
                Constructor deviceControllerConstructor = controllerClass.getDeclaredConstructor(Device.class);
                deviceControllerConstructor.setAccessible(true);
                deviceController = (SyncDeviceController)deviceControllerConstructor.newInstance(device);
            }

            // Now configure the controller with an appconnectionstrategy
            connectionStrategyClass = device.getDeviceType().connectionStrategyClass;
            // Without a strategy, the bare controller is returned as is. This method then adds no
            // sync channel and no disconnection, applet or metrics layer.
            if (connectionStrategyClass == null) {
                return deviceController;
            }
            // The strategy class needs a constructor taking SyncDeviceController. It is looked up
            // once and reused for every strategy layer below, including the second one on the
            // applet path.
            Constructor appConnectionStrategyConstructor = connectionStrategyClass.getDeclaredConstructor(SyncDeviceController.class);
            appConnectionStrategyConstructor.setAccessible(true);

            Logger.i(TAG, String.format("Creating DeviceController for DeviceInstance with type = %s", device.getDeviceType().typeName));
            Logger.v(TAG, String.format("Using deviceController = %s and appConnectionStrategy = %s", controllerClass.getSimpleName(), connectionStrategyClass.getSimpleName()));

            // Use a nice pretty sync channel
            deviceController.channel = ExtensionFactory.createSyncChannel(device);

            Logger.d(TAG, "Dumping sync extensions ...");

            // This block only logs, and only when the channel is a SyncAwareExtension wrapper.
            if (deviceController.getChannel() instanceof SyncAwareExtension) {
                ((SyncAwareExtension)deviceController.getChannel()).dumpExtensions();
            }

            // A disconnection extension is added when the underlying channel supports disconnects
            SyncChannel channel = deviceController.getChannel();
            // Unwraps one SyncAwareExtension level so the disconnect check below sees the channel
            // inside; a wrapped disconnect-capable channel would not match otherwise.
            if (channel instanceof SyncAwareExtension) {
                channel = ((SyncAwareExtension) channel).unwrap();
            }
            if (channel instanceof DisconnectExtension || channel instanceof DisconnectExtensionImpl) {
                Logger.d(TAG, "[Adding APP Extension] DISCONNECTION extension for " + device.getDeviceType().name());
                // The disconnection layer wraps the bare controller and the strategy then wraps
                // it, giving strategy, then disconnection, then controller.
                DisconnectionExtension disconnectionExtension = new DisconnectionExtension(deviceController);

                // Log
                Logger.d(TAG, String.format("[Adding APP Extension] %s extension for %s", connectionStrategyClass.getSimpleName(), device.getDeviceType().name()));

                // The new strategy must be a DeviceClientExtension, otherwise the cast throws and
                // the method returns null.
                deviceController = (DeviceClientExtension)appConnectionStrategyConstructor.newInstance(disconnectionExtension);

            } else {

                // Log
                Logger.d(TAG, String.format("[Adding APP Extension] %s extension for %s", connectionStrategyClass, device.getDeviceType().name()));

                // Without disconnect support the strategy wraps the controller directly.
                deviceController = (DeviceClientExtension)appConnectionStrategyConstructor.newInstance(deviceController);
            }

            // Wrap in an applet device controller when the target app is VGA
            if (config.mTargetAppId.equalsIgnoreCase("vzb0000000")) {
                Logger.v(TAG, ">>> Target APP ID is VGA!");

                Logger.v(TAG, "Setting up appletDeviceClient with appConnectionStrategy = " + connectionStrategyClass.getSimpleName());
                // appExtension keeps the strategy layer built above. The applet controller wraps
                // it with its own fresh sync channel, and a second instance of the same strategy
                // class wraps the applet, with a disconnection layer in between when that channel
                // supports it. The full chain is metrics, strategy, optionally disconnection,
                // applet, strategy, optionally disconnection, then controller. Afterwards the
                // inner strategy gets setVtv(true), so it must also be an AppConnectionExtension
                // or the cast fails and null is returned.
                DeviceClientExtension appExtension = (DeviceClientExtension) deviceController;
                AppletDeviceController appletDeviceClient = new AppletDeviceController(appExtension);
                appletDeviceClient.channel = ExtensionFactory.createSyncChannel(device);

                SyncChannel appletDeviceClientChannel = appletDeviceClient.getChannel();
                if (appletDeviceClientChannel instanceof SyncAwareExtension) {
                    // The same one-level unwrap as above, applied to the applet's own channel.
                    appletDeviceClientChannel = ((SyncAwareExtension) appletDeviceClientChannel).unwrap();
                }
                if (appletDeviceClientChannel instanceof DisconnectExtension || appletDeviceClientChannel instanceof DisconnectExtensionImpl) {
                    Logger.v(TAG, "[Adding VGA Extension] DISCONNECTION extension for VGA " + device.getDeviceType().name());
                    DisconnectionExtension disconnectionExtension = new DisconnectionExtension(appletDeviceClient);

                    // Log
                    Logger.v(TAG, (String.format(String.format("[Adding VGA Extension] %s extension for VGA %s", connectionStrategyClass.getSimpleName(), device.getDeviceType().name()))));

                    // The same strategy constructor, now wrapping the disconnection layer around
                    // the applet.
                    deviceController = (DeviceClientExtension)appConnectionStrategyConstructor.newInstance(disconnectionExtension);
                } else {
                    // Log
                    Logger.v(TAG, (String.format(String.format("[Adding VGA Extension] %s extension for VGA %s", connectionStrategyClass.getSimpleName(), device.getDeviceType().name()))));

                    // Without disconnect support the second strategy wraps the applet directly.
                    deviceController = (DeviceClientExtension)appConnectionStrategyConstructor.newInstance(appletDeviceClient);
                }

                // Flag the app-level extension as serving the VGA applet
                ((AppConnectionExtension)appExtension).setVtv(true);
            }

            // Metrics extension that reports videos played
            Logger.v(TAG, "[Adding Device Extension] METRICS extension for " + device.getDeviceType().name());
            // Metrics is always the outermost layer on the strategy path, so startVideoAt calls
            // reach it before any inner layer.
            deviceController = new MetricsDeviceController(deviceController);

        } catch (Exception e) {
            // Any exception ends here, not only a missing constructor: failing constructors,
            // failed casts and errors from ExtensionFactory all return null, logged at debug
            // level.
            Logger.d(TAG, "No deviceController constructor found! " + e.toString() + " cause = " + e.getLocalizedMessage());
            return null;
        }

        return deviceController;
    }
}
