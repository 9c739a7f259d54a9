/*
 * Shows a device list below the title, subtitle and image of the video to play.
 * DeviceSelectionFactory builds it in the Chromecast workflow once a video has been requested. The
 * list and image views are found in onViewCreated. Each resume refills the list from DeviceCache
 * and the header from VideoSessionManager, while device list and state events refill only the
 * list. A device tap from the list goes to the contract listener, and onDestroy hands the fragment
 * back to it.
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
import tv.belsario.video2.VideoSessionManager;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.ui.support.UiUtil;
import tv.belsario.ui.layoutviews.LayoutFragment;
import tv.belsario.ui.views.DeviceListView;
import tv.belsario.ui.views.TitledImageView;
import tv.belsario.video.VideoItem2;

public class SmartPlayFragment extends LayoutFragment implements DeviceSelectionContract.View {

    private DeviceSelectionContract.Listener listener;

    private TitledImageView titledImage;
    private DeviceListView deviceListView;

    private DeviceListView.OnDeviceClickListener deviceClickListener = new DeviceListView.OnDeviceClickListener() {
        @Override
        public void onDeviceClick(Device device) {
            // Taps before setListener has run find a null listener and are dropped.
            if (listener != null) {
                listener.onDeviceClicked(device);
            }
        }
    };

    /**
     * The requested video wins over the current one. With neither, nothing is cleared, so the
     * header keeps whatever it showed before.
     */
    private void updateTitle() {
        VideoItem2 requestedVideo = VideoSessionManager.getInstance().getRequestedVideo();
        VideoItem2 currentVideo = VideoSessionManager.getInstance().getCurrentVideo();
        if (null != requestedVideo){
            titledImage.setTitle(requestedVideo.getTitle());
            titledImage.setSubTitle(requestedVideo.getSubtitle());
            titledImage.setImageUrl(requestedVideo.getImageUrl());
        } else if (null != currentVideo) {
            titledImage.setTitle(currentVideo.getTitle());
            titledImage.setSubTitle(currentVideo.getSubtitle());
            titledImage.setImageUrl(currentVideo.getImageUrl());
        }
    }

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
        Toast.makeText(getActivity(), "Implement on wifi status change", Toast.LENGTH_SHORT).show();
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
        // This fragment does not retain its instance, so a fragment recreated after a
        // configuration change logs the card-shown metric again.
        MetricsLogger.logDeviceSelectionCardShown();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_device_selection_smart_play, container, false);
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
        updateTitle();
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titledImage = view.findViewById(R.id.deviceSelection_titledImage);
        deviceListView = view.findViewById(R.id.vzb_deviceSelection_devicesListView);
        deviceListView.setTitleText(getString(R.string.vzb_deviceselection_hint));
        deviceListView.setOnDeviceClickListener(deviceClickListener);
        // Unlike the cast card, this list offers the phone as a target.
        deviceListView.setShowPhoneAsOption(true);
        // Caps the list at 2.5 visible rows on small screens and 4.5 elsewhere. The value is a
        // float, so a partial row can be requested.
        deviceListView.setMaxNumberOfVisibleRow(UiUtil.isSmallScreen(getActivity()) ? 2.5f : 4.5f);
    }
}
