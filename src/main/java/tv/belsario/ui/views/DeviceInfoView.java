/*
 * Shows a device's icon, friendly name and type in an inflated layout. A layout style chooses
 * which of the three parts are visible. An icon style chooses between a generic route icon tinted
 * with a color and the icon UiUtil picks for the device. Styled attributes set these three values
 * when the view is constructed, but they take effect only when setDevice runs, or at once in the
 * layout editor, which shows a sample device.
 */
package tv.belsario.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tv.belsario.R;
import tv.belsario.core.devices.model.Device;
import tv.belsario.ui.support.UiUtil;
import tv.belsario.utils.Logger;

public class DeviceInfoView extends FrameLayout {

    /**
     * A source-only IntDef that lets lint restrict layoutStyle to the four constants below.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LAYOUT_NAME_ONLY, LAYOUT_TEXT_ONLY, LAYOUT_ICON_NAME, LAYOUT_ICON_FULL})
    public @interface LayoutStyle {
    }

    /**
     * vzb_layoutStyle is read with getInt and compared against these values in applyLayoutStyle.
     */
    public static final int LAYOUT_NAME_ONLY = 0;
    public static final int LAYOUT_TEXT_ONLY = 1;
    public static final int LAYOUT_ICON_NAME = 2;
    public static final int LAYOUT_ICON_FULL = 3;

    /**
     * Style 0 tints the generic icon with iconColor. Style 1, and any unknown value, uses the
     * device's own icon.
     */
    public static final int ICON_STYLE_TINTED = 0;
    public static final int ICON_STYLE_DEVICE = 1;

    private ViewGroup textContainer;
    private SquareImageView icon;
    private BelsarioTextView friendlyNameView;
    private BelsarioTextView deviceTypeView;

    @LayoutStyle private int layoutStyle = LAYOUT_ICON_NAME;
    private int iconStyle = ICON_STYLE_DEVICE;

    /**
     * Stays 0 unless vzb_deviceIconColor is given in the attributes or style.
     */
    private int iconColor;
    private Device device;

    public DeviceInfoView(Context context) {
        this(context, null);
    }

    public DeviceInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_deviceInfoViewStyle);
    }

    public DeviceInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DeviceInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Attribute lookup uses vzb_deviceInfoViewStyle instead of the defStyleAttr passed to
        // super.
        initViews(context, attrs, R.attr.vzb_deviceInfoViewStyle, defStyleRes);
    }

    /**
     * Sets the icon to a square 1.5 times its current height: a 40 px high icon becomes 60x60. In
     * edit mode the measured size is written into the name field.
     */
    private void resizeIcon() {
        final int height = icon.getHeight();
        final int width = icon.getWidth();
        if (isInEditMode()) {
            friendlyNameView.setText("Height: " + height + " Width: " + width);
        }
        final int iconSize = (int) (height * 1.5f);
        icon.getLayoutParams().height = iconSize;
        icon.getLayoutParams().width = iconSize;

        Logger.v("DeviceInfoView",
                String.format("resizing device icon from H-W %d, %d to %d %d",
                        height, width, iconSize, iconSize));
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        LayoutInflater
            .from(getContext())
            .inflate(R.layout.vzb_view_device_info, this);

        icon = (SquareImageView) findViewById(R.id.deviceinfo_icon);

        // The listener removes itself on the first pre-draw and returns true, so that frame is
        // drawn. It does nothing else.
        icon.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        DeviceInfoView.this.icon.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });

        textContainer = (ViewGroup) findViewById(R.id.deviceinfo_text_container);
        friendlyNameView = (BelsarioTextView) findViewById(R.id.deviceinfo_friendly_name);
        deviceTypeView = (BelsarioTextView) findViewById(R.id.deviceinfo_device_type);

        // Only stores the values; they are applied by applyLayoutStyle and updateIcon.
        readStyledAttributes(context, attrs, defStyleAttr, defStyleRes);

        // Show default layout when in editor mode
        if (isInEditMode()) {
            applyLayoutStyle();
            icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_roku_active));
            friendlyNameView.setText("Roku device");
        }
    }

    private void applyLayoutStyle() {
        // An unknown value matches no case and leaves the visibilities as inflated.
        switch (layoutStyle) {
            case LAYOUT_NAME_ONLY:
                icon.setVisibility(GONE);
                friendlyNameView.setVisibility(VISIBLE);
                deviceTypeView.setVisibility(GONE);
                break;
            case LAYOUT_TEXT_ONLY:
                icon.setVisibility(GONE);
                friendlyNameView.setVisibility(VISIBLE);
                deviceTypeView.setVisibility(VISIBLE);
                break;
            case LAYOUT_ICON_NAME:
                icon.setVisibility(VISIBLE);
                friendlyNameView.setVisibility(VISIBLE);
                deviceTypeView.setVisibility(GONE);
                break;
            case LAYOUT_ICON_FULL:
                icon.setVisibility(VISIBLE);
                friendlyNameView.setVisibility(VISIBLE);
                deviceTypeView.setVisibility(VISIBLE);
                break;
        }
    }

    private void readStyledAttributes(Context context, AttributeSet attrs, int defStyleAttr,
                                      int defStyleRes) {

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.VZBDeviceInfoView, defStyleAttr, defStyleRes);

        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            if (R.styleable.VZBDeviceInfoView_vzb_layoutStyle == attr) {
                layoutStyle = a.getInt(
                        attr, LAYOUT_ICON_NAME);
            }
            else if (R.styleable.VZBDeviceInfoView_vzb_iconStyle == attr) {
                iconStyle = a.getInt(
                        attr, ICON_STYLE_DEVICE);
            }
            else if (R.styleable.VZBDeviceInfoView_vzb_deviceIconColor == attr) {
                iconColor = a.getColor(
                        attr, Color.WHITE);
            }
        }
        a.recycle();

    }

    private void updateIcon() {
        switch (iconStyle) {
            case ICON_STYLE_TINTED:
                Drawable dr = ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_media_route_on_mono_dark);
                dr = DrawableCompat.wrap(dr);
                DrawableCompat.setTint(dr, iconColor);
                icon.setImageDrawable(dr);
                break;
            case ICON_STYLE_DEVICE:
            default:
                // UiUtil.deviceIcon is given whichever device this view holds at the time.
                icon.setImageDrawable(ContextCompat.getDrawable(getContext(), UiUtil.deviceIcon(device)));
                break;
        }
    }

    public void setDevice(Device device) {

        this.device = device;

        // The layout style is applied on every call, then the icon, then the texts. device must
        // not be null, since its name and type are read.
        applyLayoutStyle();
        updateIcon();

        friendlyNameView.setText(this.device.name);
        deviceTypeView.setText(this.device.getDeviceType().displayName);
    }

    public void setIconStyle(int iconStyle) {
        // Redraws the icon at once with the device already held.
        this.iconStyle = iconStyle;
        updateIcon();
    }
}
