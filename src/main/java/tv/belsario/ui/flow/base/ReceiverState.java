/*
 * Keeps every receiver registered through registerReceiver in a map and registers it with
 * LocalBroadcastManager on the application context. Listeners are added once onStart succeeds. All
 * of them are unregistered and forgotten after a successful stop, finish or fail. Clearing the map
 * leaves nothing to unregister if a later hook also succeeds, such as finish after stop.
 */
package tv.belsario.ui.flow.base;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;

public abstract class ReceiverState extends BaseState {

    /**
     * Keyed by receiver, so registering the same receiver again only replaces its stored filter.
     */
    protected HashMap<BroadcastReceiver, IntentFilter> receivers = new HashMap<>();

    protected void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getAppContext()).registerReceiver(receiver, filter);
    }

    protected void addListeners() {
        Logger.d(this.logTag, "Adding listeners");


    }

    @Override
    protected boolean onStart() {
        if (super.onStart()) {
            addListeners();
            return true;
        }
        return false;
    }


    protected void removeListeners() {
        Logger.d(this.logTag, "Removing listeners");

        // clean up all receivers

        for (BroadcastReceiver receiver : receivers.keySet()) {
            LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getAppContext()).unregisterReceiver(receiver);
        }
        receivers.clear();

    }

    @Override
    protected boolean onStop() {
        if (super.onStop()) {
            removeListeners();
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFinish() {
        if (super.onFinish()) {
            removeListeners();
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFail() {
        if (super.onFail()) {
            removeListeners();
            return true;
        }
        return false;
    }

}
