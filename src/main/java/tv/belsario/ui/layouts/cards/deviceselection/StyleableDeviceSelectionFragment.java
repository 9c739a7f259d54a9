/*
 * Reuses all of DeviceSelectionFragment's behaviour with another layout. That layout must
 * therefore supply every view id the parent binds in onViewCreated, with matching view types.
 */
package tv.belsario.ui.layouts.cards.deviceselection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.belsario.R;

public class StyleableDeviceSelectionFragment extends DeviceSelectionFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_styleable_device_selection, container, false);
    }
}
