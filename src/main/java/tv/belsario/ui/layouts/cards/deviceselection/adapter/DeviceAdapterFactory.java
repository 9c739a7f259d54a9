/*
 * Builds a DeviceAdapter holding a copy of the given device list; a null list gives an empty
 * adapter.
 */
package tv.belsario.ui.layouts.cards.deviceselection.adapter;

import android.app.Activity;
import android.widget.ListView;

import java.util.List;

import tv.belsario.core.devices.model.Device;

/** Makes the adapter of a device list. */
public class DeviceAdapterFactory {

    public static DeviceAdapter create(Activity activity, ListView listView, List<Device> devices) {
        return new DeviceAdapter(devices);
    }
}
