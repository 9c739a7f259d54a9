/*
 * Backs a list view with the adapter's own copy of the device list and builds, or reuses, one item
 * view per row.
 */
package tv.belsario.ui.layouts.cards.deviceselection.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.core.devices.model.Device;
import tv.belsario.ui.views.DeviceListItemView;

/** The screens of a device list, one {@link DeviceListItemView} each. */
public class DeviceAdapter extends BaseAdapter {

    /**
     * The adapter's own list: later changes to the caller's list show only after setDevices is
     * called again.
     */
    private final List<Device> devices = new ArrayList<>();

    DeviceAdapter(List<Device> devices) {
        setDevices(devices);
    }

    public void setDevices(List<Device> devices) {
        this.devices.clear();
        // A null list leaves the adapter empty instead of failing; notifyDataSetChanged runs
        // either way so the list redraws.
        if (devices != null) {
            this.devices.addAll(devices);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Device getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a DeviceListItemView; anything else is
        // replaced by a new one.
        DeviceListItemView item = convertView instanceof DeviceListItemView ? (DeviceListItemView) convertView : new DeviceListItemView(parent.getContext());
        item.setDevice(devices.get(position));
        return item;
    }
}
