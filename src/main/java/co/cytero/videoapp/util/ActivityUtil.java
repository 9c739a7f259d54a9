/*
 * Static helpers for activity work: they start an activity by class (optionally for a result, with
 * extras), copy extras between intents, start an activity and close the ones below it, show or
 * hide the soft keyboard, go back and open a chooser. Every launch helper sets its transition
 * right after the start call. The keyboard and chooser helpers swallow any exception, so a failure
 * there is silent and the caller gets no signal.
 */
package co.cytero.videoapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import co.cytero.core.util.DPLog;

public class ActivityUtil {

    /**
     * Delegates with null extras, so the intent carries none.
     */
    public static void startActivityForResult(final Activity activity, final Class<?> clazz,
                                              final int requestCode, final int enterAnim, final int exitAnim) {
        startActivityForResult(activity, clazz, requestCode, enterAnim, exitAnim, null);
    }

    public static void startActivityForResult(final Activity activity, final Class<?> clazz,
                                              final int requestCode, final int enterAnim, final int exitAnim, Bundle extras) {
        Intent intent = new Intent(activity, clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivityForResult(intent, requestCode);
        // Called right after the start call so the given enter and exit animations replace the
        // default transition for this launch.
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    public static void startActivity(final Activity activity, final Class<?> clazz,
                                     final int enterAnim, final int exitAnim) {
        Intent intent = new Intent(activity, clazz);
        activity.startActivity(intent);
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Merges all extras of in into out, so keys already in out with the same name are overwritten.
     * It returns quietly if either intent is null, and logs a warning when in has no extras.
     */
    public static void copyIntentExtras(final Intent out, final Intent in) {
        if (in == null || out == null) {
            return;
        }

        final Bundle data = in.getExtras();
        if (data == null) {
            DPLog.w("No extras, nothing to copy");
            return;
        }

        out.putExtras(data);
    }

    public static void openActivityInEmptyStack(final Activity activity, final Class<?> clazz, final Bundle data,
                                                final int enterAnim, final int exitAnim) {
        final Intent intent = new Intent(activity, clazz);
        if (data != null) {
            intent.putExtras(data);
        }

        // The new activity is started first, then finishAffinity closes this activity and those
        // below it in the task with the same affinity, so Back from the new screen does not return
        // to them.
        activity.startActivity(intent);
        activity.finishAffinity();
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly. Any exception, such
     * as one from a null view, is caught and ignored.
     */
    public static void hideSoftKeyboard(final Activity activity, final View view) {
        try {
            final InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE
            );
            inputManager.hideSoftInputFromWindow(
                    view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS
            );
        } catch (Exception e) {
        }
    }

    public static void showSoftKeyboardNow(final Activity activity, final View view) {
        // Replaces any focus listener already on the view and stays attached, so every later focus
        // gain also shows the keyboard. The post defers showing until the focus change has been
        // handled.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hasFocus) {
                            showSoftKeyboard(activity, view);
                        }
                    }
                });
            }
        });

        view.requestFocus();
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard as an implicit request, and exceptions are swallowed.
     */
    private static void showSoftKeyboard(final Activity activity, final View view) {
        try {
            final InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
        }
    }

    public static void goBack(final Activity activity) {
        // A null activity is ignored.
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * title is a string resource id; the chosen activity's result returns with code. Any
     * exception, such as no activity matching, is ignored.
     */
    public static void openInChooser(final Activity activity, final Intent intent,
                                     final int title,
                                     final int code) {
        try {
            activity.startActivityForResult(Intent.createChooser(intent, activity.getString(title)), code);
        } catch (Exception e) {
        }
    }
}
