/*
 * Supplies fixed devices in place of network discovery when the context is suspended. Each
 * startScan queues nine devices as UPDATE_SERVICE commands for the worker: plain test devices and
 * common TV types, most marked without the app. Wi-Fi and stop calls do nothing, so devices
 * already queued stay queued, and a second startScan queues all nine again.
 */
package tv.belsario.discovery.scanner;

import tv.belsario.controller.dial.ServiceInfo;
import tv.belsario.discovery.device.ServiceType;
import tv.belsario.discovery.device.TestDevice;
import tv.belsario.discovery.device.model.DeviceType;
import tv.belsario.discovery.manager.CommandQueue;

public class TestScanner extends DeviceScanner {

    private static final String TAG3 = "c";

    private static TestScanner instance;

    public TestScanner(ScannerType scannerType) {
        super(scannerType);
    }

    /**
     * Builds a TestDevice from the arguments in order and queues it directly, the same call that
     * publishService makes.
     */
    private void addTestDevice(DeviceType deviceType, ServiceType serviceType, String deviceFriendlyName, String deviceId, String modelname, String uuid, ServiceInfo serviceInfo) {
        TestDevice testDevice = new TestDevice(deviceType, serviceType, deviceFriendlyName, deviceId, modelname, uuid, serviceInfo);
        CommandQueue.queueUpdateService(testDevice);
    }

    /**
     * Created lazily; DiscoveryManager uses this shared instance.
     */
    public static TestScanner getInstance() {
        if (instance == null)
            instance = new TestScanner(ScannerType.TEST);
        return instance;
    }

    @Override
    public void onWifiActive() {

    }

    @Override
    public void startScan() {
        // The first device uses a default ServiceInfo. Every later entry except Roku ECP marks the
        // app unavailable or, for LG, marks DIAL disabled.
        addTestDevice(DeviceType.TEST_DEVICE, ServiceType.TEST, "My Test Device1", "test_device_1", "test_ip_1", "test_device_1_test", new ServiceInfo());
        addTestDevice(DeviceType.TEST_DEVICE, ServiceType.TEST, "My Test Device2", "test_device_2", "test_ip_2", "test_device_2_test", new ServiceInfo.Builder().setAppAvailable(false).build());

        // Xbox One - media renderer + dial
        addTestDevice(DeviceType.XBOX_ONE, ServiceType.MEDIA_RENDERER, "XBOX ONE w/o app", "test_xbox_one_no_app_dial", "test_xbox_one_no_app_ip", "test_xbox_one_no_app", new ServiceInfo.Builder().setAppAvailable(false).build());
        addTestDevice(DeviceType.XBOX_ONE, ServiceType.DIAL, "XBOX ONE w/o app", "test_xbox_one_no_app_dial", "test_xbox_one_no_app_ip", "test_xbox_one_no_app", new ServiceInfo.Builder().setAppAvailable(false).build());

        // FireTV - dial
        addTestDevice(DeviceType.FIRETV, ServiceType.DIAL, "Fire TV w/o app", "test_fire_tv_no_app_dial", "test_fire_tv_no_app_ip", "test_fire_tv_no_app", new ServiceInfo.Builder().setAppAvailable(false).build());

        // Roku - ecp + dial
        addTestDevice(DeviceType.ROKU, ServiceType.ECP, "Roku w/o app", "test_roku_no_app_ecp", "test_roku_no_app_ip", "test_roku_no_app", null);
        addTestDevice(DeviceType.ROKU, ServiceType.DIAL, "Roku w/o app", "test_roku_no_app_dial", "test_roku_no_app_ip", "test_roku_no_app", new ServiceInfo.Builder().setAppAvailable(false).build());

        // Samsung Tizen - from MSF
        addTestDevice(DeviceType.SAMSUNGTV_TIZEN, ServiceType.SAMSUNG_MSF, "Samsung Tizen w/o app", "test_samsung_tizen_no_app_msf", "test_samsung_tizen_no_app_ip", "test_samsung_tizen_no_app", new ServiceInfo.Builder().setAppAvailable(false).build());

        // LG WebOS
        addTestDevice(DeviceType.LG_WEBOS, ServiceType.LG_WEBOS, "LG WebOS", "test_lg_webos", "test_lg_webos_ip", "test_lg_webos", new ServiceInfo.Builder().setDialEnabled(false).build());
    }

    /**
     * Does nothing, so stopping takes back none of the devices that startScan queued.
     */
    @Override
    public void stopScan() {

    }
}
