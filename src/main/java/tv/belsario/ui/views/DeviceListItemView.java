/*
 * A list row that shows a device through a DeviceInfoView, plus an accessory area. The accessory's
 * icon and two progress bars reflect the device's connection state from the
 * DeviceConnectionManager singleton. setDevice picks one state by comparing the device with the
 * manager's current and connecting devices. Each show method sets all three accessory parts, so
 * repeated setDevice calls leave no stale state. An attribute can hide the accessory area, and the
 * background comes from BackgroundDrawables.
 */
package tv.belsario.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import tv.belsario.R;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.device.power.PowerOnController;
import tv.belsario.core.devices.model.Device;
import tv.belsario.ui.backgrounds.BackgroundDrawables;

public class DeviceListItemView extends FrameLayout  {

    private DeviceInfoView deviceInfoView;
    private ViewGroup accessoryContainer;
    private ImageView accessoryIcon;
    private ProgressBar loadingBar;
    private ProgressBar turningOnBar;

    public DeviceListItemView(Context context) {
        this(context, null);
    }

    public DeviceListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        // super and initViews both use vzb_deviceListItemViewStyle, whatever defStyleAttr was
        // passed.
        super(context, attrs, R.attr.vzb_deviceListItemViewStyle);
        initViews(context, attrs, R.attr.vzb_deviceListItemViewStyle, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DeviceListItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, R.attr.vzb_deviceListItemViewStyle, defStyleRes);
        initViews(context, attrs, R.attr.vzb_deviceListItemViewStyle, defStyleRes);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater
            .from(context)
            .inflate(R.layout.vzb_view_device_list_item, this);

        deviceInfoView = (DeviceInfoView) findViewById(R.id.deviceListItem_deviceInfo);
        accessoryContainer = (ViewGroup) findViewById(R.id.deviceListItem_accessory);
        accessoryIcon = (ImageView) findViewById(R.id.deviceListItem_accessory_icon);
        loadingBar = (ProgressBar) findViewById(R.id.deviceListItem_loadingBar);
        turningOnBar = (ProgressBar) findViewById(R.id.deviceListItem_turningOn);

        readStyledAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void readStyledAttributes(Context context, AttributeSet attrs, int defStyleAttr,
                                      int defStyleRes) {

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.VZBDeviceListItemView, defStyleAttr, defStyleRes);

        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            if (R.styleable.VZBDeviceListItemView_vzb_listItemStyle == attr) {

            } else if (R.styleable.VZBDeviceListItemView_vzb_showAccessory == attr) {
                // Defaults to true, and false hides the whole accessory container.
                boolean showAccessory = a.getBoolean(attr, true);
                accessoryContainer.setVisibility(showAccessory ? VISIBLE : GONE);
            }
        }
        a.recycle();
        // Applied after the TypedArray is recycled, using the same attributes and default style.
        BackgroundDrawables.applyBackground(this, attrs, defStyleAttr, defStyleRes);
    }

    private void showSelected() {
        accessoryIcon.setImageResource(R.drawable.vzb_ic_checkbox);
        loadingBar.setVisibility(GONE);
        // turningOnBar is made INVISIBLE, so it keeps its space in the row, while loadingBar is
        // GONE.
        turningOnBar.setVisibility(INVISIBLE);
    }

    private void showUnchecked() {
        accessoryIcon.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
        loadingBar.setVisibility(GONE);
        turningOnBar.setVisibility(INVISIBLE);
    }

    private void showLoading() {
        accessoryIcon.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
        loadingBar.setVisibility(VISIBLE);
        turningOnBar.setVisibility(INVISIBLE);
    }

    private void showPowerOn() {
        accessoryIcon.setImageResource(R.drawable.vzb_ic_tv_power_on);
        loadingBar.setVisibility(GONE);
        turningOnBar.setVisibility(VISIBLE);
    }

    private void setOff(boolean powered) {
        // setDevice passes the result of isScreenOff here. True shows the power-on icon, and false
        // shows the inactive checkbox.
        accessoryIcon.setImageResource(powered ? R.drawable.vzb_ic_tv_power_on : R.drawable.vzb_ic_checkbox_inactive);
        loadingBar.setVisibility(GONE);
        turningOnBar.setVisibility(INVISIBLE);
    }

    public void setDevice(Device device) {
        deviceInfoView.setDevice(device);
        // Devices are compared by identity (==), so a different Device object describing the same
        // device does not match. The checks run in order: current device, then connecting device,
        // then power-on state.
        if (DeviceConnectionManager.getInstance().getCurrentDevice() == device) {
            showSelected();
        } else if (DeviceConnectionManager.getInstance().getConnectingDevice() == device) {
            showLoading();
        } else if (DeviceConnectionManager.getInstance().getState() == DeviceConnectionManager.ConnectionState.SCREEN_POWER_ON_STARTED && DeviceConnectionManager.getInstance().getConnectingDevice() == device) {
            showPowerOn();
        } else {
            // Each call creates a new PowerOnController to read the screen state. Devices that
            // cannot power on show an unchecked box.
            if (device.isPowerOnCapable()){
                setOff(new PowerOnController(getContext()).isScreenOff(device));
            } else {
                showUnchecked();
            }
        }
    }
}
