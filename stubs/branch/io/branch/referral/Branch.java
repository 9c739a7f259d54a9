// Stand-in for Branch (io.branch.referral.Branch): no attribution service. initSession answers on the main
// looper with referring params that carry no link ("+clicked_branch_link": false) unless a test set its own
// with setStandInReferringParams.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {

    /** Receives the session's referring params, or an error. */
    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    /** Receives a made link, or an error. */
    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    private static Branch sInstance;
    private static boolean sLogging;
    private static JSONObject sTestReferringParams;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Branch() {}

    public static synchronized Branch getAutoInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Branch();
        }
        return sInstance;
    }

    public static synchronized Branch getInstance() {
        if (sInstance == null) {
            sInstance = new Branch();
        }
        return sInstance;
    }

    public static void enableLogging() {
        sLogging = true;
    }

    /** Stand-in, for tests: the referring params the next sessions answer with (null: no link). */
    public static synchronized void setStandInReferringParams(JSONObject params) {
        sTestReferringParams = params;
    }

    /**
     * The uri and activity are ignored here, whereas Branch itself reads a clicked link from the
     * uri.
     */
    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        JSONObject params;
        synchronized (Branch.class) {
            params = sTestReferringParams;
        }
        if (params == null) {
            params = new JSONObject();
            try {
                params.put("+clicked_branch_link", false);
                params.put("+is_first_session", false);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        final JSONObject answer = params;
        if (callback != null) {
            mHandler.post(() -> callback.onInitFinished(answer, null));
        }
        return true;
    }
}
