/*
 * Base fragment that logs each lifecycle step under the subclass's simple name and offers helpers
 * shared by layout fragments. Subclasses that implement LayoutCallback can call registerListener
 * to have the card controller build a presenter for them. The UI helpers post to the host activity
 * and do nothing while the fragment is detached. The device getters read the shared
 * DeviceConnectionManager singleton.
 */
package tv.belsario.ui.layoutviews;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.core.devices.model.Device;
import tv.belsario.ui.manager.CardBinder;
import tv.belsario.ui.manager.CardManager;
import tv.belsario.utils.Logger;

public class LayoutFragment extends Fragment {

    private final String logTag = getClass().getSimpleName();

    // Hands this fragment to the card controller when it is a layout view
    public void registerListener() {
        // Nothing happens if no card controller is set or the subclass does not implement
        // LayoutCallback, and no error is reported in either case.
        CardBinder cardBinder = CardManager.getInstance().getCardController();
        if (cardBinder != null && this instanceof LayoutCallback) {
            cardBinder.createPresenter((LayoutCallback) this);
        }
    }

    protected void runOnUi(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            // Without an attached activity the runnable is dropped, not queued for later.
            activity.runOnUiThread(runnable);
        }
    }

    public void onError(final String message) {
        final Activity activity = getActivity();
        if (activity != null) {
            // runOnUi checks getActivity again, so if the fragment detaches between the two checks
            // the toast is not shown.
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Either device getter may return whatever DeviceConnectionManager currently holds, which can be
     * none.
     */
    protected Device getPrimaryHandler() {
        return DeviceConnectionManager.getInstance().getCurrentDevice();
    }

    protected Device getSecondaryHandler() {
        return DeviceConnectionManager.getInstance().getPendingDevice();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.v(logTag, "In onAttach");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.v(logTag, "In onAttach");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.v(logTag, "In onConfigurationChanged");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.v(logTag, "In onCreate");
        // A retained instance survives activity recreation: onCreate and onDestroy are skipped
        // across configuration changes, so fields keep their values while the views are rebuilt.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.v(logTag, "In onCreateView");
        // The base implementation returns null, so a subclass that does not override this shows no
        // view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.v(logTag, "In onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.v(logTag, "In onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.v(logTag, "In onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.v(logTag, "In onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.v(logTag, "In onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.v(logTag, "In onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.v(logTag, "In onStop");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.v(logTag, "In onViewCreated");
    }
}
