/*
 * Same confirmation card with a different layout; only inflation is overridden, so the styleable
 * layout must contain every view id the parent's onViewCreated looks up, or those lookups return
 * null.
 */
package tv.belsario.ui.card.switchvideo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.belsario.R;

public class SwitchVideoStyleableFragment extends SwitchVideoFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vzb_fragment_styleable_switch_video, container, false);
        return view;
    }

}
