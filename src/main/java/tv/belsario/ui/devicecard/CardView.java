/*
 * Shows the current device and its connection state in a status view and forwards the view's
 * disconnect button to the presenter. The status view is looked up in onViewCreated. It is then
 * filled from the DeviceConnectionManager singleton on each resume and whenever updateState is
 * called. onDestroy reports the fragment back to the presenter.
 */
package tv.belsario.ui.devicecard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.belsario.R;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.ui.layoutviews.LayoutFragment;
import tv.belsario.ui.views.DeviceStatusView;

public class CardView extends LayoutFragment implements CardContract.View {

    private CardContract.Presenter presenter;
    private DeviceStatusView statusView;

    private View.OnClickListener disconnectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The presenter stays null until setListener is called, so disconnect clicks before
            // that are dropped.
            if (null != presenter) {
                presenter.onDisconnectClicked();
            }
        }
    };

    @Override
    public void setListener(CardContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void updateState() {
        // The null check lets updateState be called before onViewCreated has found the status
        // view; nothing is drawn then.
        if (null != statusView) {
            statusView.setState(DeviceConnectionManager.getInstance().getState());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_device_card, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != presenter) {
            presenter.onFragment(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike updateState, this has no null check. It relies on onViewCreated having run before
        // onResume, which the fragment lifecycle gives once onCreateView has returned a view.
        statusView.setDevice(DeviceConnectionManager.getInstance().getCurrentDevice());
        statusView.setState(DeviceConnectionManager.getInstance().getState());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusView = view.findViewById(R.id.deviceCard_device_status);
        statusView.setOnDisconnectionButtonClickListener(disconnectListener);
    }
}
