/*
 * Runs the full device selection card: a TV illustration with instruction text and the video's
 * poster and title, a list of discovered devices, a "this phone" row, a scanning indicator, and an
 * error view that replaces the rest when nothing can be offered. Views are bound in onViewCreated.
 * onResume switches discovery to active scanning and redraws, and onDestroy drops discovery back
 * to passive. Presenter events call refreshView, updateEmptyState and updateScanningView2 in
 * differing combinations, all reading the DeviceConnectionManager, DeviceCache,
 * VideoSessionManager and SdkState singletons. The SdkState enabled flag is shared state: while it
 * is set and the cache is empty, the card shows scanning instead of the error view.
 */
package tv.belsario.ui.layouts.cards.deviceselection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import tv.belsario.R;
import tv.belsario.core.devices.model.Device;
import tv.belsario.discovery.manager.DeviceCache;
import tv.belsario.discovery.manager.DiscoveryManager;
import tv.belsario.discovery.scanner.DeviceScanner;
import tv.belsario.app.SdkState;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.video2.VideoSessionManager;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.ui.support.UiUtil;
import tv.belsario.ui.layoutviews.LayoutFragment;
import tv.belsario.ui.layouts.cards.deviceselection.adapter.DeviceAdapter;
import tv.belsario.ui.layouts.cards.deviceselection.adapter.DeviceAdapterFactory;
import tv.belsario.ui.views.TelevisionView;
import tv.belsario.ui.views.BelsarioDeviceListScanningView;
import tv.belsario.ui.views.BelsarioDeviceSelectionErrorView;
import tv.belsario.ui.views.BelsarioDeviceSelectionPhoneView;
import tv.belsario.ui.views.BelsarioTVBundle;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.video.VideoItem2;

public class DeviceSelectionFragment extends LayoutFragment implements DeviceSelectionContract.View {

    private static final String TAG = "b";

    private static final int MAX_VISIBLE_ROWS = 4;

    private ViewGroup contentGroup;
    private TextView instructionText;
    private TelevisionView televisionView;
    private TextView videoTitleText;
    private ViewGroup devicesGroup;
    private ListView deviceListView;
    private BelsarioDeviceSelectionPhoneView thisPhoneView;
    private BelsarioDeviceListScanningView scanningView;
    private BelsarioDeviceSelectionErrorView errorView;

    private DeviceSelectionContract.Listener listener;
    private DeviceAdapter adapter;

    // Item clicks are ignored while this flag is set by a scroll state change
    private boolean scrolling;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The flag is set by a non-idle scroll state and cleared on idle or by the next
            // onScroll callback, so a tap during a fling is not treated as a selection.
            if (!scrolling) {
                // getItemAtPosition returns the adapter's item and casts it to Device, so the
                // adapter must hold Device objects.
                Device device = (Device) parent.getItemAtPosition(position);
                if (listener != null) {
                    listener.onDeviceClicked(device);
                }
            }
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            scrolling = false;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            scrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        }
    };

    /**
     * Picking the phone goes through the same listener call as picking a list device, using
     * Device.getPhoneDevice().
     */
    private View.OnClickListener thisPhoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onDeviceClicked(Device.getPhoneDevice());
            }
        }
    };

    // When the scanning view times out, fall back to this phone
    private Runnable scanTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing the flag before reporting means later updateEmptyState calls treat an empty
            // cache as an error, not as still scanning.
            SdkState.getInstance().enabled = false;
            if (null != listener) {
                listener.onDeviceClicked(Device.getPhoneDevice());
            }
        }
    };
    /**
     * Fills the TV illustration. The current video is preferred, with the requested one as
     * fallback. With neither, the title is hidden and the poster is left as it was.
     */
    private void updateTelevisionView() {
        // The cast assumes tablet layouts inflate a BelsarioTVBundle for this view; any other type
        // throws ClassCastException.
        if (UiUtil.isTablet(getActivity())) {
            ((BelsarioTVBundle) televisionView).setPhoneIcon(R.attr.vzb_appIcon);
        }

        VideoItem2 video = VideoSessionManager.getInstance().getCurrentVideo();
        if (null == video) {
            video = VideoSessionManager.getInstance().getRequestedVideo();
        }

        if (null == video) {
            videoTitleText.setVisibility(View.GONE);
        } else {
            String imageUrl = video.getImageUrl();
            // The poster loads through a callback and is shown only when the load reports true. A
            // failure is only logged, and the title is made visible either way.
            televisionView.loadPoster(imageUrl, new ICommandCallback() {
                public void handlePosterLoaded(Boolean bSuccess) {
                    if (bSuccess) {
                        televisionView.showPoster();
                    }
                }
                @Override
                public void onFailure(BelsarioError belsarioError) {
                    Logger.e(TAG, "Error setting poster image: " + belsarioError.getMessage());
                }
                @Override
                public void onSuccess(Object result) {
                    // onSuccess must receive a Boolean: the cast here and the unboxing in
                    // handlePosterLoaded throw on any other type or on null.
                    handlePosterLoaded((Boolean)result);
                }
            });
            videoTitleText.setVisibility(View.VISIBLE);
            videoTitleText.setText(video.getTitle());
        }
    }

    private View.OnClickListener errorButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != listener) {
                listener.onErrorButtonClicked();
            }
        }
    };

    /**
     * Returns early when detached, because the resource and screen-size lookups below need an
     * activity. It assumes onViewCreated has already set the adapter and views.
     */
    private void refreshView() {
        if (getActivity() == null) {
            return;
        }
        updateInstructionText();
        updatePhoneChecked();
        adapter.setDevices(getDevices());
    }

    /**
     * Maps the connection state to a TV illustration state and instruction text. For example,
     * SCREEN_POWER_ON_STARTED gives POWERING_ON_DEVICE and "Powering on " plus the secondary
     * handler's name, while the other connecting and connected states use the primary handler's
     * name. DISCONNECTED, PHONE_CONNECTED and unlisted states keep DEFAULT and the default prompt.
     */
    private void updateInstructionText() {
        DeviceConnectionManager.ConnectionState connectionState = DeviceConnectionManager.getInstance().getState();
        TelevisionView.UiState uiState = TelevisionView.UiState.DEFAULT;
        // The default prompt depends on screen size: small screens get the "TV or phone" string,
        // others the "TV or tablet" one.
        String text = String.valueOf(UiUtil.isSmallScreen(getActivity()) ? getResources().getText(R.string.vzb_device_selection_watch_on_tv_or_phone) : getResources().getText(R.string.vzb_device_selection_watch_on_tv_or_tablet));
        switch (connectionState) {
            case DISCONNECTED:
            case PHONE_CONNECTED:
                uiState = TelevisionView.UiState.DEFAULT;
                break;
            case SCREEN_SELECTED:
            case SCREEN_PAIRING_STARTED:
            case SCREEN_INSTALL_STARTED:
            case SCREEN_APP_LAUNCH_STARTED:
                uiState = TelevisionView.UiState.CONNECTING_TO_DEVICE;
                text = String.format("Launching app on %s", getPrimaryHandler().name);
                break;
            case SCREEN_CONNECTION_STARTED:
                uiState = TelevisionView.UiState.CONNECTING_TO_DEVICE;
                text = String.format("Connecting to %s", getPrimaryHandler().name);
                break;
            case SCREEN_POWER_ON_STARTED:
                uiState = TelevisionView.UiState.POWERING_ON_DEVICE;
                text = String.format("Powering on %s", getSecondaryHandler().name);
                break;
            case SCREEN_CONNECTED:
                uiState = TelevisionView.UiState.CONNECTED;
                text = String.format("Connected to %s", getPrimaryHandler().name);
                break;
            default:
                break;
        }
        televisionView.setUiState(uiState);
        instructionText.setText(text);
    }

    private void updatePhoneChecked() {
        if (DeviceConnectionManager.getInstance().isPhoneConnected()) {
            thisPhoneView.setChecked(true);
        } else {
            thisPhoneView.setChecked(false);
        }
    }

    /**
     * The error view replaces the content and the device list only when the cache holds no devices
     * and the SdkState flag is clear. For example, zero devices with the flag still set keeps the
     * content visible, and updateScanningView2 covers the empty list with the scanning view.
     */
    private void updateEmptyState() {
        final boolean sdkEnabled = SdkState.getInstance().enabled;
        if (DeviceCache.getInstance().getDeviceCount() > 0 || sdkEnabled) {
            errorView.setVisibility(View.GONE);
            contentGroup.setVisibility(View.VISIBLE);
            devicesGroup.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.VISIBLE);
            contentGroup.setVisibility(View.GONE);
            devicesGroup.setVisibility(View.GONE);
        }
    }
    /**
     * With the flag set and no cached devices, this hides the list and starts the scanning view
     * with 4L. Otherwise it shows the list, stops scanning and clears the flag. Because of that,
     * once devices have appeared, a later empty cache goes to the error view instead of scanning
     * again.
     */
    private void updateScanningView2(){
        final boolean sdkEnabled = SdkState.getInstance().enabled;
        final boolean deviceListEmpty = DeviceCache.getInstance().getDevices().isEmpty();
        Logger.d(TAG, String.format("updateScanningView() %s && %s", sdkEnabled, !deviceListEmpty));
        if (SdkState.getInstance().enabled && deviceListEmpty) {
            deviceListView.setVisibility(View.GONE);
            scanningView.showScanning(4L);
        } else {
            deviceListView.setVisibility(View.VISIBLE);
            scanningView.stopScanning();
            SdkState.getInstance().enabled = false;
        }
    }

    private ArrayList<Device> getDevices() {
        return DeviceCache.getInstance().getDevices();
    }

    @Override
    public void scrollToPosition(int position) {
        // The null check covers calls that arrive before onViewCreated has found the list view.
        if (deviceListView != null) {
            deviceListView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void setListener(DeviceSelectionContract.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onWifiStateChanged() {
        // Wi-Fi changes redraw and recheck the empty state but leave the scanning view alone.
        refreshView();
        updateEmptyState();
    }

    @Override
    public void onDeviceListChanged() {
        // Apart from onViewCreated, device list changes are the only path to updateScanningView2,
        // so they are what ends the scanning phase once devices show up.
        updateScanningView2();
        updateEmptyState();
        refreshView();
    }

    @Override
    public void onDeviceStateChanged() {
        // State changes only affect the instruction text, the phone check mark and the list rows,
        // so the empty and scanning views keep their current visibility.
        refreshView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the listener and adapter fields across configuration changes,
        // and onCreate, with its metric, is not called again for it. The view fields are rebound
        // because onCreateView and onViewCreated still run each time.
        setRetainInstance(true);
        MetricsLogger.logDeviceSelectionCardShown();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_device_selection, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Discovery stays ACTIVE from onResume until this call, including while the fragment is
        // paused.
        DiscoveryManager.getInstance().setScanMode(DeviceScanner.ScanMode.PASSIVE);
        if (null != listener) {
            listener.onFragment(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DiscoveryManager.getInstance().setScanMode(DeviceScanner.ScanMode.ACTIVE);
        refreshView();
        updateTelevisionView();
        updateEmptyState();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentGroup = view.findViewById(R.id.vzb_deviceSelection_contentGroup);
        instructionText = view.findViewById(R.id.vzb_deviceSelection_instructionTextView);
        televisionView = view.findViewById(R.id.vzb_deviceSelection_televisionView);
        videoTitleText = view.findViewById(R.id.vzb_deviceSelection_videoTitleTextView);
        devicesGroup = view.findViewById(R.id.vzb_deviceSelection_devicesGroup);
        deviceListView = view.findViewById(R.id.vzb_deviceSelection_devicesListView);
        // The adapter is seeded with the cache's list here. refreshView later hands it fresh lists
        // through setDevices.
        this.adapter = DeviceAdapterFactory.create(getActivity(), deviceListView, getDevices());
        deviceListView.setAdapter(adapter);
        deviceListView.setOnItemClickListener(itemClickListener);
        deviceListView.setOnScrollListener(scrollListener);
        thisPhoneView = view.findViewById(R.id.vzb_deviceSelection_thisPhoneView);
        thisPhoneView.setOnClickListener(thisPhoneClickListener);
        scanningView = view.findViewById(R.id.vzb_deviceSelection_scanningForDevicesView);
        // The timeout runnable is attached before updateScanningView2 below, which may start
        // scanning straight away.
        scanningView.setTimeoutOnFinishedRunnable(scanTimeoutRunnable);
        errorView = view.findViewById(R.id.vzb_deviceSelectionError_rootView);
        errorView.setOnButtonClickListener(errorButtonClickListener);
        // The scanning state is decided here once per created view, and after that only by device
        // list changes, not by onResume.
        updateScanningView2();
    }
}
