/*
 * PIN entry card that reuses the parent's behaviour and inflates the styleable layout, which must
 * provide every view id the parent's onViewCreated looks up.
 */
package tv.belsario.ui.pairing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.belsario.R;

public class StyleablePairingCardFragment extends PairingEntryFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.vzb_fragment_styleable_pairing_card, container, false);
        return rootView;
    }
}
