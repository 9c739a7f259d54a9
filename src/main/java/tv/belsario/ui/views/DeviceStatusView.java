/*
 * Lays out the device info, a status line and a disconnect button in one row. The status text is
 * worked out again from the stored connection state and the playing flag whenever either one
 * changes.
 */
package tv.belsario.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.belsario.R;
import tv.belsario.core.devices.model.Device;
import tv.belsario.device.cache.DeviceConnectionManager;

/**
 * The connected screen and how the connection stands, with a disconnect button.
 */
public class DeviceStatusView extends LinearLayout {

    private final DeviceInfoView deviceInfo;
    private final TextView stateText;
    private final Button disconnectButton;
    private boolean playingVideo;
    /**
     * The status text stays empty until the first setState or setIsPlayingVideo call, because the
     * constructor does not call refresh.
     */
    private DeviceConnectionManager.ConnectionState state = DeviceConnectionManager.ConnectionState.DISCONNECTED;

    public DeviceStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        deviceInfo = new DeviceInfoView(context);
        // Width 0 with weight 1 lets the device info fill whatever the status text and button
        // leave.
        addView(deviceInfo, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        stateText = new TextView(context);
        stateText.setTextColor(Color.rgb(0x42, 0x42, 0x42));
        addView(stateText);
        disconnectButton = new Button(context);
        disconnectButton.setText(R.string.vzb_disconnect);
        addView(disconnectButton);
    }

    public void setDevice(Device device) {
        // A null device leaves the previous device's info showing.
        if (device != null) {
            deviceInfo.setDevice(device);
        }
    }

    public void setState(DeviceConnectionManager.ConnectionState state) {
        this.state = state;
        refresh();
    }

    public void setIsPlayingVideo(boolean playingVideo) {
        this.playingVideo = playingVideo;
        refresh();
    }

    public void showDisconnectionButton(boolean show) {
        // GONE rather than INVISIBLE, so the hidden button gives its width back to the device
        // info.
        disconnectButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setOnDisconnectionButtonClickListener(OnClickListener listener) {
        disconnectButton.setOnClickListener(listener);
    }

    private void refresh() {
        // Only SCREEN_CONNECTED tells playing apart from connected. Any other stored state asks
        // the connection manager singleton whether a connection is in progress, so "connecting"
        // reflects the manager's live state rather than the stored one.
        if (state == DeviceConnectionManager.ConnectionState.SCREEN_CONNECTED) {
            stateText.setText(playingVideo ? R.string.vzb_status_playing : R.string.vzb_status_connected);
        } else if (DeviceConnectionManager.getInstance().isConnecting()) {
            stateText.setText(R.string.vzb_status_connecting);
        } else {
            stateText.setText(R.string.vzb_status_disconnected);
        }
    }
}
