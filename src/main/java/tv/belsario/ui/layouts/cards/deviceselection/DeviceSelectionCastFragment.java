/*
 * Shows the device list card that DeviceSelectionFactory builds for a styleable card in the
 * Chromecast workflow when no video has been requested. The list view is found in onViewCreated.
 * It is refilled from the DeviceCache singleton on each resume and on every device list or device
 * state change. A tap on a device is passed to the contract listener, and onDestroy hands the
 * fragment back to that listener. Each onCreate logs the card-shown metric.
 */
package tv.belsario.ui.layouts.cards.deviceselection;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import tv.belsario.R;
import tv.belsario.core.devices.model.Device;
import tv.belsario.discovery.manager.DeviceCache;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.ui.layoutviews.LayoutFragment;
import tv.belsario.ui.views.DeviceListView;

public class DeviceSelectionCastFragment extends LayoutFragment implements DeviceSelectionContract.View {

    private DeviceSelectionContract.Listener listener;

    private DeviceListView deviceListView;

    private DeviceListView.OnDeviceClickListener deviceClickListener = new DeviceListView.OnDeviceClickListener() {
        @Override
        public void onDeviceClick(Device device) {
            // The listener is null until setListener runs, so taps before then are dropped.
            if (listener != null) {
                listener.onDeviceClicked(device);
            }
        }
    };

    private void refreshDevices() {
        // The null check covers device events that arrive before onViewCreated has found the list
        // view.
        if (deviceListView != null) {
            deviceListView.setDevices(DeviceCache.getInstance().getDevices());
        }
    }

    @Override
    public void scrollToPosition(int position) { }

    @Override
    public void setListener(DeviceSelectionContract.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onWifiStateChanged() {
        Toast.makeText(getActivity(), "Handle Wifi State changed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDeviceListChanged() {
        refreshDevices();
    }

    @Override
    public void onDeviceStateChanged() {
        refreshDevices();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MetricsLogger.logDeviceSelectionCardShown();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_device_selection_cast_button, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != listener) {
            listener.onFragment(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDevices();
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deviceListView = view.findViewById(R.id.vzb_deviceSelection_devicesListView);
        deviceListView.setTitleText(getString(R.string.vzb_deviceselection_connect_text));
        deviceListView.setOnDeviceClickListener(deviceClickListener);
        // The phone is not offered as a target in this card. SmartPlayFragment passes true
        // instead.
        deviceListView.setShowPhoneAsOption(false);
    }
}
