/*
 * Static helpers for short toasts, a request-error dialog, a blocking progress dialog and a yes/no
 * confirmation exposed as an Observable. getErrorResId maps a failure to one of three message
 * strings, and both the throwable toast and the error dialog use that mapping. Fragment overloads
 * forward to the Context ones through the fragment's activity.
 */
package co.cytero.videoapp.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.Toast;

import co.cytero.videoapp.R;

import io.reactivex.Observable;

import java.net.UnknownHostException;

import retrofit2.HttpException;

public class AlertHelper {

    public static void toast(Fragment fragment, int messageId) {
        // getActivity() is null while the fragment is detached, so call this only while it is
        // attached.
        toast(fragment.getActivity(), messageId);
    }

    public static void toast(Fragment fragment, String text) {
        toast(fragment.getActivity(), text);
    }

    public static void toast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    public static void toastCenter(Context context, int messageId){
        Toast toast = Toast.makeText(context, messageId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    public static void toast(Context context, Throwable throwable) {
        toast(context, getErrorResId(throwable));
    }

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Back and outside touches do not cancel the dialog, so the user must pick a button, and both
     * buttons end by finishing the activity.
     */
    public static void showRequestError(final Activity activity, Throwable throwable) {
        new AlertDialog.Builder(activity)
                .setMessage(getErrorResId(throwable))
                .setCancelable(false)
                .setNegativeButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    activity.finish();
                } })
                .setNeutralButton(R.string.btn_network_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    activity.finish();
                }
            })
            .show();
    }

    /**
     * Checked in order: an HttpException gives the server message, an UnknownHostException gives
     * the network message, and anything else, including null, gives the generic request-failed
     * message.
     */
    public static int getErrorResId(Throwable throwable) {
        return throwable instanceof HttpException ? R.string.error_server_failed
            : throwable instanceof UnknownHostException ? R.string.error_network_unavailable
            : R.string.error_request_failed;
    }

    public static ProgressDialog showModalLoading(Context context) {
        // Indeterminate and not cancelable, so the caller must keep the returned dialog and
        // dismiss it.
        return ProgressDialog.show(context, null, context.getString(R.string.loading), true, false);
    }

    public static Observable<Boolean> confirm(Context context, int messageId) {
        // The dialog is built only on subscribe, so each subscription shows its own; either button
        // emits its choice and then completes.
        return Observable.create(emitter -> new AlertDialog.Builder(context)
            .setMessage(messageId)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                emitter.onNext(true);
                emitter.onComplete();
                dialog.dismiss();
            })
            .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                emitter.onNext(false);
                emitter.onComplete();
                dialog.dismiss();
            })
            .create()
            .show());
    }
}
