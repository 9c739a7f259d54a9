/*
 * Shows a card asking the user to install a companion app on the primary device. On view creation
 * it fills the header, the TV view's app icon and the device thumbnail from getPrimaryHandler(),
 * then wires the install button to the listener's onInstallRequested. With no primary device, the
 * header and thumbnail keep whatever the layout sets. Creation logs a card-shown metric, and
 * destruction reports the fragment through onFragment.
 */
package tv.belsario.ui.manualinstall;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.belsario.R;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.core.devices.model.Device;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.ui.support.UiUtil;
import tv.belsario.ui.layoutviews.LayoutFragment;
import tv.belsario.ui.views.StyleableBelsarioTelevisionView;
import tv.belsario.ui.views.BelsarioButton;
import tv.belsario.ui.views.BelsarioImageView;
import tv.belsario.ui.views.BelsarioTextView;
import tv.belsario.utils.Logger;

public class ManualAppInstallFragment extends LayoutFragment implements ManualAppInstallContract.View {

    private static final String TAG = "ManualAppInstallCardFragment";

    private ManualAppInstallContract.Listener listener;

    //------------------
    // Data
    //------------------

    private void setThumbnail(BelsarioImageView imageView) {

        // Leaves the layout's image in place when there is no primary device.
        Device d = getPrimaryHandler();

        if (d != null) {
            imageView.setImageResource(UiUtil.deviceIcon(d));
        }
    }

    private void setHeaderText(BelsarioTextView textView) {
        // Update the header text based on this primary handler
        Device d = getPrimaryHandler();

        if (d != null) {
            // The header takes the app name from the device type's own config, whereas getAppName
            // looks it up through ConfigManager by type name.
            String appInstallName = d.getDeviceType().getConfig().mAppName;
            String deviceName = d.getDeviceType().displayName;
            // Both names fill the header string's format arguments in this order: app name, then
            // device name.
            String headerText = getString(R.string.vzb_manual_app_install_header_text, appInstallName, deviceName);
            textView.setText(headerText);
        }
    }

    private String getAppName() {
        // Stays empty when there is no primary device or when the config lookup throws. The
        // exception is logged as a warning and not rethrown.
        String appName = "";

        Device device = getPrimaryHandler();

        if (device != null) {
            try {
                appName = ConfigManager.getInstance().getScreenDeviceConfig(device.getDeviceType().typeName).mAppName;
            } catch (Exception e) {
                Logger.w(TAG, e.getLocalizedMessage());
            }
        }

        return appName;
    }

    private Drawable getIcon() {
        Drawable icon;

        String appName = getAppName();
        // A case-insensitive match on "Belsario" uses the bundled drawable. Every other name,
        // including an empty one, uses the theme's vzb_appIcon attribute.
        if (!TextUtils.isEmpty(appName) && appName.equalsIgnoreCase("Belsario")) {
            icon = ContextCompat.getDrawable(getActivity(), R.drawable.vzb_ic_vga);
        } else {
            icon = UiUtil.getThemeDrawable(getActivity(), R.attr.vzb_appIcon);
        }

        return icon;
    }

    //------------------
    // Listener
    //------------------

    @Override
    public void setListener(ManualAppInstallContract.Listener listener) {
        this.listener = listener;
    }

    //------------------
    // Card Lifecycle
    //------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each creation of this fragment logs one MANUAL_APP_INSTALL_CARD_SHOWN stage event after
        // the base setup.
        super.onCreate(savedInstanceState);

        // Log stage metrics
        MetricsLogger.logStageTime(MetricsEvent.MANUAL_APP_INSTALL_CARD_SHOWN, 0L, 0L);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.vzb_fragment_manual_app_install, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Reports this fragment through onFragment after the base teardown, only when a listener
        // is set.
        super.onDestroy();
        if (listener != null) {
            listener.onFragment(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set header text
        BelsarioTextView textView = (BelsarioTextView) view.findViewById(R.id.vzb_manualAppInstall_headerTextView);
        setHeaderText(textView);

        // The layout must hold a StyleableBelsarioTelevisionView under this id, or the cast throws
        // a ClassCastException.
        StyleableBelsarioTelevisionView tvView = (StyleableBelsarioTelevisionView) view.findViewById(R.id.vzb_manualAppInstall_televisionView);
        Drawable drawable = getIcon();
        // The icon depends only on the resolved app name and the current theme, not on anything in
        // the view.
        tvView.setAppIcon(drawable);

        BelsarioImageView thumbnail = (BelsarioImageView) view.findViewById(R.id.vzb_manualAppInstall_deviceThumbnail);
        setThumbnail(thumbnail);

        BelsarioButton installButton = (BelsarioButton) view.findViewById(R.id.vzb_manualAppInstall_button);
        installButton.setOnClickListener(onInstallClickListener);
    }

    /**
     * Forwards each install tap to the listener; with no listener set, the tap does nothing.
     */
    private View.OnClickListener onInstallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onInstallRequested();
            }
        }
    };
}
