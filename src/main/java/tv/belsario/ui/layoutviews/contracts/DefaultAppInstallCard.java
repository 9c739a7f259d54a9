/*
 * Builds the card's view in code. It picks the secondary handler's device when there is one and
 * the primary's otherwise, and shows that device's name in the prompt. A click on the install
 * button asks the device's controller to launch the app store. The outcome reaches the listener
 * through onResult, preceded by onMessage when the call fails. The listener also hears onFragment
 * when the fragment is destroyed.
 */
package tv.belsario.ui.layoutviews.contracts;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.belsario.R;
import tv.belsario.core.devices.model.Device;
import tv.belsario.ui.cards.layoutviews.appinstall.AppInstallContract;
import tv.belsario.ui.layoutviews.LayoutFragment;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * The app install card: asks the user to install the app on the selected screen and, on "Install",
 * opens the screen's app store; the listener hears how that went.
 */
public class DefaultAppInstallCard extends LayoutFragment implements AppInstallContract.View {

    /**
     * Set through setListener; every callback checks it for null, so the card also works without a
     * listener.
     */
    private LayoutContracts.ViewContract listener;

    @Override
    public void setListener(LayoutContracts.ViewContract listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured once when the view is built and reused by the click handler, so the button acts
        // on the device whose name is shown.
        final Device device = getSecondaryHandler() != null ? getSecondaryHandler() : getPrimaryHandler();
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // a white card, as the other cards, so its dark text reads
        layout.setBackgroundColor(0xFFFFFFFF);
        TextView text = new TextView(inflater.getContext());
        text.setText(getString(R.string.vzb_app_install_text, device != null ? device.name : ""));
        text.setTextColor(Color.rgb(0x21, 0x21, 0x21));
        layout.addView(text);
        Button install = new Button(inflater.getContext());
        install.setText(R.string.vzb_app_install_button);
        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installOn(device);
            }
        });
        layout.addView(install);
        return layout;
    }

    private void installOn(final Device device) {
        // With no device or no controller, a failed result is reported at once, with no message.
        if (device == null || device.controller == null) {
            if (listener != null) {
                listener.onResult(false, device);
            }
            return;
        }
        device.controller.launchAppStore2(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (listener != null) {
                    // Only an explicit TRUE counts as success; a null result is reported as false.
                    listener.onResult(Boolean.TRUE.equals(result), device);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                if (listener != null) {
                    // The error's message is sent before the false result.
                    listener.onMessage(error.getMessage());
                    listener.onResult(false, device);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tells the listener the fragment is going away, after the superclass has run its own
        // teardown.
        if (listener != null) {
            listener.onFragment(this);
        }
    }
}
