/*
 * A Command whose action looks up the app-supplied adapter when it runs and hands it the GUID and
 * the callback, so the adapter reports the result. Without an adapter, the callback fails at once
 * with a generic error.
 */
package tv.belsario.video;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.ISmartPlayAdapter;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

/**
 * Asks the app's {@link ISmartPlayAdapter} for the app's video object for a GUID.
 */
public class AppVideoFetcher extends Command<Object> {

    private final String guid;

    public AppVideoFetcher(String guid) {
        this.guid = guid;
    }

    @Override
    protected void action(ICommandCallback<Object> callback) {
        ISmartPlayAdapter adapter = BelsarioContext.getInstance().getSmartPlayAdapter();
        if (adapter == null) {
            callback.onFailure(BelsarioError.newError(BelsarioError.GENERIC_ERROR, "No SmartPlay adapter"));
            return;
        }
        adapter.getVideoInfoByGUID(guid, callback);
    }
}
