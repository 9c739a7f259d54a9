/*
 * Keeps its own copy of the device list and rebuilds the adapter's list from it whenever the
 * devices or the phone option change, so the two setters can be called in any order. The title
 * sits in an unselectable header row, and clicks reach the listener only for rows backed by a
 * Device. onMeasure can then cut the height down to a fractional number of rows.
 */
package tv.belsario.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.core.devices.model.Device;
import tv.belsario.ui.layouts.cards.deviceselection.adapter.DeviceAdapter;
import tv.belsario.ui.layouts.cards.deviceselection.adapter.DeviceAdapterFactory;

/**
 * A list of screens to pick from, under a title, optionally with the phone as the last choice;
 * a pick goes to the device click listener.
 */
public class DeviceListView extends ListView {

    public interface OnDeviceClickListener {
        void onDeviceClick(Device device);
    }

    private final TextView title;
    private final DeviceAdapter adapter;
    private final List<Device> devices = new ArrayList<>();
    private boolean showPhoneAsOption;
    private float maxVisibleRows = 0;
    private OnDeviceClickListener listener;

    public DeviceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        title = new TextView(context);
        title.setTextColor(Color.rgb(0x21, 0x21, 0x21));
        // The header takes no data object, so its row yields null from getItemAtPosition and is
        // filtered out by the click handler below.
        addHeaderView(title, null, false);
        adapter = DeviceAdapterFactory.create(null, this, devices);
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // The header row fails the instanceof check. With no listener set, clicks are
                // dropped.
                if (listener != null && item instanceof Device) {
                    listener.onDeviceClick((Device) item);
                }
            }
        });
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setShowPhoneAsOption(boolean show) {
        showPhoneAsOption = show;
        refresh();
    }

    public void setDevices(List<Device> devices) {
        this.devices.clear();
        // Copies the caller's elements, so later changes to the caller's list have no effect until
        // setDevices is called again; a null list throws here.
        this.devices.addAll(devices);
        refresh();
    }

    public void setOnDeviceClickListener(OnDeviceClickListener listener) {
        this.listener = listener;
    }

    /** Limits the list's height to this many rows (e.g. 2.5 to show that it scrolls). */
    public void setMaxNumberOfVisibleRow(float rows) {
        maxVisibleRows = rows;
        requestLayout();
    }

    private void refresh() {
        // A fresh list is built on each call, so the phone entry is never stored in devices and
        // toggling the option can't add it twice.
        List<Device> shown = new ArrayList<>(devices);
        if (showPhoneAsOption) {
            shown.add(Device.getPhoneDevice());
        }
        adapter.setDevices(shown);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Needs the header plus at least one row among the laid-out children; with no rows the
        // limit is skipped.
        if (maxVisibleRows > 0 && getChildCount() > 1) {
            int rowHeight = getChildAt(getChildCount() - 1).getMeasuredHeight();
            // Example: title 40px, row 100px, 2.5 rows gives max = 40 + 250 = 290, so a measured
            // 500px becomes 290 while 200px is kept.
            int max = title.getMeasuredHeight() + (int) (rowHeight * maxVisibleRows);
            // A zero row height would shrink the list to the title alone, so that case is skipped.
            if (rowHeight > 0 && getMeasuredHeight() > max) {
                setMeasuredDimension(getMeasuredWidth(), max);
            }
        }
    }
}
