/*
 * Runs the PIN entry card for pairing a device. onViewCreated sizes the PIN container and formats
 * the instruction and error texts from the primary device, then routes the digit, delete and
 * refresh buttons. The container reports a full PIN through entryCompletedListener to the
 * listener's onPinComplete. Callers drive the card back through setInstructions, showError,
 * showErrorInstructions and showConfirmed. The digits typed so far are saved as a char array and
 * replayed one by one when the view state is restored.
 */
package tv.belsario.ui.pairing;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import tv.belsario.R;
import tv.belsario.core.devices.model.Device;
import tv.belsario.ui.layoutviews.LayoutFragment;
import tv.belsario.ui.views.BelsarioImageView;
import tv.belsario.ui.views.BelsarioPinEntryContainer;
import tv.belsario.utils.Logger;

/**
 * PIN entry card. Digit buttons feed a BelsarioPinEntryContainer whose length comes from the
 * device's pairing config, and a complete PIN goes to the listener.
 */
public class PairingEntryFragment extends LayoutFragment implements PairingEntryContract.View {

    private static final String TAG = "a";
    private static final String KEY_PIN_CODE = "pin_code";

    //------------------
    // Data
    //------------------

    protected PairingEntryContract.Listener listener;

    /**
     * Assigned in onViewCreated. inputDigit, deletePin, showError and onSaveInstanceState all use
     * it, so they only work once the view exists.
     */
    private BelsarioPinEntryContainer pinEntryContainer;
    private TextView instructionsView;
    /**
     * Error text formatted with the same PIN length and theme as the instructions, kept for
     * showErrorInstructions.
     */
    private String errorInstructions;

    private void inputDigit(int digit) {
        Logger.d(TAG, "inputDigit(" + digit + ")");
        pinEntryContainer.appendDigit(digit);
    }

    //------------------
    // Creation
    //-----------------

    public PairingEntryFragment() {}

    public static PairingEntryFragment newInstance(Bundle args) {

        PairingEntryFragment fragment = new PairingEntryFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Clears the container, then feeds the saved characters in order and stops at the first one
     * that does not parse as a digit. For example, 1, 2, x, 4 restores only 1 and 2.
     */
    private void restorePinCode(char[] code) {
        Log.d(TAG, "restorePinCode() code: " + String.valueOf(code));
        pinEntryContainer.clearPin();
        for (char c : code) {
            try {
                final int digit = Integer.parseInt(String.valueOf(c));
                inputDigit(digit);
            } catch (NumberFormatException e) {
                Log.d(TAG, "restorePinCode() NumberFormatException, trying to parse: " + c);
                break;
            }
        }
    }

    //------------------
    // Actions
    //------------------

    public static PairingEntryFragment newInstance() {
        return new PairingEntryFragment();
    }

    private void onPinEntered(String pin) {
        if (listener != null)
            listener.onPinComplete(pin);
    }

    private void deletePin() {
        pinEntryContainer.deleteLastDigit();
    }

    private void onRefresh() {
        if (listener != null)
            listener.onRefresh();
    }

    @Override
    public void setListener(PairingEntryContract.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setInstructions(String str) {
        instructionsView.setText(str);
    }

    @Override
    public void showError(String error) {
        // Clearing first means the user starts a new PIN while the error text is shown.
        pinEntryContainer.clearPin();
        setInstructions(error);
    }

    @Override
    public void showErrorInstructions() {
        showError(errorInstructions);
    }

    @Override
    public void showConfirmed() {
        instructionsView.setText("Confirmed!");
    }

    //------------------
    // Events
    //------------------

    private View.OnClickListener pinButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The feedback fires before the id is checked, so the delete button gets it too.
            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            // Each digit button maps to its own value; pinDel removes the last digit instead of
            // adding one.
            if (id == R.id.pinNumOne) {
                inputDigit(1);
            } else if (id == R.id.pinNumTwo) {
                inputDigit(2);
            } else if (id == R.id.pinNumThree) {
                inputDigit(3);
            } else if (id == R.id.pinNumFour) {
                inputDigit(4);
            } else if (id == R.id.pinNumFive) {
                inputDigit(5);
            } else if (id == R.id.pinNumSix) {
                inputDigit(6);
            } else if (id == R.id.pinNumSeven) {
                inputDigit(7);
            } else if (id == R.id.pinNumEight) {
                inputDigit(8);
            } else if (id == R.id.pinNumNine) {
                inputDigit(9);
            } else if (id == R.id.pinNumZero) {
                inputDigit(0);
            } else if (id == R.id.pinDel) {
                deletePin();
            }
        }
    };

    /**
     * Called by the container when the PIN is complete. The PIN reaches onPinComplete only when a
     * listener is set.
     */
    BelsarioPinEntryContainer.OnEntryCompletedListener entryCompletedListener = new BelsarioPinEntryContainer.OnEntryCompletedListener() {
            @Override
            public void onEntryCompleted(String pin) {
                onPinEntered(pin);
            }
        };

    //------------------
    // Fragment Lifecycle
    //------------------

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A retained instance survives configuration changes, so the listener field is kept while
        // the view is rebuilt and onViewCreated runs again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.vzb_fragment_tv_pairing_entry, container, false);

        return view;
    }

    @Override
    public void onDestroy() {
        // Reports this fragment through onFragment after the base teardown. Because the instance
        // is retained, this happens on final removal rather than on each configuration change.
        super.onDestroy();
        if (listener != null) {
            listener.onFragment(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the digits typed so far; onViewStateRestored reads them back.
        outState.putCharArray(KEY_PIN_CODE, pinEntryContainer.getPinCode().toCharArray());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pinEntryContainer = (BelsarioPinEntryContainer) view.findViewById(R.id.vzb_pairingCode_pinEntryContainer);
        pinEntryContainer.setOnEntryCompletedListener(entryCompletedListener);

        // Defaults when there is no primary device: theme TV and a 4-digit PIN.
        String theme = "TV";
        int pinLength = 4;
        final Device device = getPrimaryHandler();
        if (device != null) {
            theme = device.getDeviceType().typeName;
            if (device.controller != null) {
                // The PIN length is the controller's protocol version. A device without a
                // controller keeps 4 but still sets the theme to its type name. For example,
                // version 6 gives a 6-digit PIN and a 6 in the instructions.
                pinLength = device.controller.getProtocolVersion();
            }
        }

        pinEntryContainer.setPinLength(pinLength);

        String instr_template = getResources().getString(R.string.vzb_pin_entry_instructions);
        // The length goes in as the first format argument and the theme as the second, in both the
        // instructions and the error text.
        String instr = String.format(instr_template, String.valueOf(pinLength), theme);
        String errorInstr_template = getResources().getString(R.string.vzb_pin_entry_error_instructions);
        errorInstructions = String.format(errorInstr_template, String.valueOf(pinLength), theme);
        instructionsView = (TextView) view.findViewById(R.id.vzb_pairingCode_pinCodeInstructions);
        setInstructions(instr);

        View[] buttonArray = {
                (Button)view.findViewById(R.id.pinNumOne),
                (Button)view.findViewById(R.id.pinNumTwo),
                (Button)view.findViewById(R.id.pinNumThree),
                (Button)view.findViewById(R.id.pinNumFour),
                (Button)view.findViewById(R.id.pinNumFive),
                (Button)view.findViewById(R.id.pinNumSix),
                (Button)view.findViewById(R.id.pinNumSeven),
                (Button)view.findViewById(R.id.pinNumEight),
                (Button)view.findViewById(R.id.pinNumNine),
                (Button)view.findViewById(R.id.pinNumZero),
                (BelsarioImageView)view.findViewById(R.id.pinDel) };

        // All ten digit buttons and the delete view share one click listener. Haptics must be
        // enabled on each view for performHapticFeedback to act.
        for (View v : buttonArray) {
            v.setHapticFeedbackEnabled(true);
            v.setOnClickListener(pinButtonClickListener);
        }

        Button refreshBtn = (Button)view.findViewById(R.id.refresh_button);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Runs after onViewCreated, so the container already has its listener and length when the
        // saved digits are replayed.
        if (savedInstanceState != null) {
            // Restore the value
            char[] code = savedInstanceState.getCharArray(KEY_PIN_CODE);

            if (code != null)
                restorePinCode(code);
        }
    }
}
