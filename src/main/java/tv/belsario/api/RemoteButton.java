/*
 * Draws the cast icon as a view that updates itself: its look, clickability and visibility all
 * follow a CastingState. While attached to a window it listens to local broadcasts for SDK mode,
 * selected device and device cache changes. Each broadcast re-derives the state in steps: an
 * inactive SDK gives DEACTIVATED, an empty device cache gives UNAVAILABLE, and otherwise the
 * DeviceConnectionManager state picks CONNECTING, CONNECTED or DISCONNECTED. A click opens
 * RemoteActivity at the cast icon entry point; click with app data first fetches video metadata
 * and opens the activity when the fetch ends, whether it succeeds or fails.
 */
package tv.belsario.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.belsario.R;
import tv.belsario.discovery.manager.DeviceCache;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.video2.VideoSessionManager;
import tv.belsario.ui.support.UiUtil;
import tv.belsario.ui.cast.state.AppLaunchState;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.video.VideoItem2;

public class RemoteButton extends FrameLayout {
    private static final String TAG = RemoteButton.class.getSimpleName();

    /**
     * Callback for a metadata fetch started by click(Object, long). It holds the context and the
     * video item weakly, so once either has been collected a late result is dropped and nothing is
     * launched.
     */
    private static class MetadataCallback implements ICommandCallback {
        @NonNull
        WeakReference<Context> contextRef;
        @NonNull
        WeakReference<VideoItem2> buttonRef;
        /**
         * Passed unchanged to setRequestedCastIconVideo; it is the duration argument given to
         * click.
         */
        long cacheTtl;

        MetadataCallback(Context context, VideoItem2 videoItem, long cacheTtl) {
            this.contextRef = new WeakReference<>(context);
            this.buttonRef = new WeakReference<>(videoItem);
            this.cacheTtl = cacheTtl;
        }

        public void onMetadataFetched(VideoMetadata metadata) {

            Context context = contextRef.get();
            VideoItem2 button = buttonRef.get();

            if (context == null || button == null) {
                return;
            }

            button.setMetadata(metadata);

            // The item is stored with its fetched metadata before the launch, so the activity
            // started next can read it from the session manager.
            VideoSessionManager.getInstance().setRequestedCastIconVideo(button, cacheTtl);

            RemoteActivity.launch(context, AppLaunchState.EntryPoint.CAST_ICON);
        }

        @Override
        public void onFailure(BelsarioError error) {
            Context context = contextRef.get();
            VideoItem2 button = buttonRef.get();

            if (context == null || button == null) {
                return;
            }

            Logger.d(TAG, String.format("Got error while trying to fetch metadata for %s. Failing over to regular Cast Icon entry point", button));
            // A failed fetch still opens the remote at the cast icon entry point, just without a
            // requested video.
            RemoteActivity.launch(context, AppLaunchState.EntryPoint.CAST_ICON);
        }

        @Override
        public void onSuccess(Object result) {
            // The result is cast to VideoMetadata, so a success carrying any other type throws
            // ClassCastException.
            onMetadataFetched((VideoMetadata) result);
        }
    }

    private Drawable icon;
    private int drawableRes;
    private TextView textView;
    /**
     * Starts at DEACTIVATED. init calls updateState directly because setCastingState ignores a
     * value equal to the current one.
     */
    private CastingState castingState = CastingState.DEACTIVATED;

    /**
     * Receivers this view has registered, kept so they can be unregistered on detach. The list is
     * created in init.
     */
    private ArrayList<BroadcastReceiver> receivers;
    /**
     * Holds the callback from the most recent click with app data; each new call replaces it.
     */
    private MetadataCallback metadataCallback;

    public RemoteButton(Context context) {
        super(context);
        init();
    }

    public RemoteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void registerLocalReceiver(BroadcastReceiver r, IntentFilter i) {
        receivers.add(r);
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(r, i);

        // Runs the receiver once with an empty intent right after registering, so the icon shows
        // the current state at attach time without waiting for a broadcast. The receivers here
        // ignore the intent's contents.
        r.onReceive(getContext(), new Intent());
    }

    private void init() {
        Logger.v(TAG, "init()");

        // This generic description is replaced at the end of init, when updateState sets one that
        // matches the state.
        setContentDescription(getResources().getString(R.string.vzb_cast_icon));

        receivers = new ArrayList<>();

        textView = new TextView(getContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(textView);

        Drawable foreground = ContextCompat.getDrawable(getContext(), R.drawable.vzb_cast_icon_background);
        setForeground(foreground);
        textView.setCompoundDrawablePadding(0);

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Padding of 12 dp on every side; at density 2.0 that is 24 px.
        int padding = (int) (12 * dm.density);
        setPadding(padding, padding, padding, padding);

        updateState();
    }

    private void updateState() {
        switch (castingState) {
            case DEACTIVATED:
                setContentDescription(getContext().getString(R.string.vzb_cast_icon_deactivated));
                // super.setVisibility is called because this class's own setVisibility does
                // nothing.
                super.setVisibility(GONE);
                setClickable(false);

                // Deactivated, unavailable and disconnected all use the same off drawable; the
                // first two also hide the view and make it non-clickable.
                drawableRes = R.drawable.vzb_ic_media_route_off_mono_dark;
                break;

            case CONNECTED:
                setContentDescription(getContext().getString(R.string.vzb_cast_icon_connected));
                super.setVisibility(VISIBLE);
                setClickable(true);
                setAlpha(1.0f);

                drawableRes = R.drawable.vzb_ic_media_route_on_mono_dark;
                break;

            case CONNECTING:
                setContentDescription(getContext().getString(R.string.vzb_cast_icon_connecting));
                super.setVisibility(VISIBLE);
                setClickable(true);
                setAlpha(1.0f);

                drawableRes = R.drawable.vzb_ic_remote_connecting_holo_dark;
                break;

            case DISCONNECTED:
                setContentDescription(getContext().getString(R.string.vzb_cast_icon_disconnected));
                super.setVisibility(VISIBLE);
                setClickable(true);
                setAlpha(1.0f);

                drawableRes = R.drawable.vzb_ic_media_route_off_mono_dark;
                break;

            case UNAVAILABLE:
                setContentDescription(getContext().getString(R.string.vzb_cast_icon_unavailable));
                super.setVisibility(GONE);
                setClickable(false);

                drawableRes = R.drawable.vzb_ic_media_route_off_mono_dark;
                break;
        }

        Logger.d(TAG, this.toString());

        updateIcon();
    }

    private void updateIcon() {
        // A fresh drawable is loaded on every state change and tinted with the theme's cast icon
        // color before it is placed to the left of the text.
        icon = ContextCompat.getDrawable(getContext(), drawableRes);
        UiUtil.tint(getContext(), icon, R.attr.vzb_castIconColor);

        textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        synchronized (RemoteButton.class) {
            // Only the connecting drawable is animated. If it is not an AnimationDrawable, the
            // cast fails and the exception is logged instead of thrown.
            if (drawableRes == R.drawable.vzb_ic_remote_connecting_holo_dark) {
                try {
                    ((AnimationDrawable) icon).start();
                } catch (Exception e) {
                    Logger.w(TAG, "Drawable animation exception " + e.toString());
                }
            }
        }
    }

    private boolean showSelectCard() {
        Logger.v(TAG, "showSelectCard invoked");

        RemoteActivity.launch(getContext(), AppLaunchState.EntryPoint.CAST_ICON);
        return true;
    }

    private void refreshFromSdkMode() {
        // Each refresh runs in steps: SDK mode first, then the cache count, then the connection
        // state. setCastingState skips the redraw when the result is unchanged.
        if (BelsarioContext.getInstance().isActive()) {
            refreshFromDeviceCache();
        } else {
            setCastingState(CastingState.DEACTIVATED);
        }
    }

    private void refreshFromDeviceCache() {
        int deviceCount = DeviceCache.getInstance().getDeviceCount();
        if (deviceCount == 0) {
            setCastingState(CastingState.UNAVAILABLE);
        } else {
            refreshFromDeviceState();
        }
    }

    private void refreshFromSelectedDevice() {
        // A selected device change re-runs the cache check, so an empty cache still shows as
        // unavailable.
        refreshFromDeviceCache();
    }

    private void refreshFromDeviceState() {
        CastingState newState;

        DeviceConnectionManager controller = DeviceConnectionManager.getInstance();

        // Every state from selection through connection start counts as connecting. Any state not
        // listed here maps to DISCONNECTED.
        switch (controller.getState()) {
            case SCREEN_SELECTED:
            case SCREEN_PAIRING_STARTED:
            case SCREEN_INSTALL_STARTED:
            case SCREEN_APP_LAUNCH_STARTED:
            case SCREEN_CONNECTION_STARTED:
                newState = CastingState.CONNECTING;
                break;

            case SCREEN_CONNECTED:
                newState = CastingState.CONNECTED;
                break;

            default:
                newState = CastingState.DISCONNECTED;
                break;
        }

        setCastingState(newState);
    }

    /**
     * Registers three receivers, one per action, each running a different step of the refresh.
     * registerLocalReceiver also runs each one once straight away.
     */
    private void registerBroadcastReceivers() {
        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshFromSdkMode();
            }
        }, new IntentFilter("tv.belsario.action.SDK_MODE_CHANGED"));

        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshFromSelectedDevice();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshFromDeviceCache();
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
    }

    private void unregisterBroadcastReceivers() {
        // Clearing the list afterwards lets a later attach register a fresh set without keeping
        // the old receivers.
        for (BroadcastReceiver receiver : receivers) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        }

        receivers.clear();
    }

    private void setCastingState(CastingState castingState) {
        // Returning early on an unchanged state avoids reloading and re-tinting the icon on every
        // broadcast.
        if (castingState == this.castingState) {
            return;
        }

        this.castingState = castingState;
        updateState();
    }

    public void click() {
        showSelectCard();
    }

    /**
     * Wraps the app's own video data in a new VideoItem2 and fetches its metadata. The remote is
     * opened from the callback, not here.
     */
    public void click(Object appData, long duration) {
        VideoItem2 button = new VideoItem2();
        button.setAppVideo(appData);

        metadataCallback = new MetadataCallback(getContext(), button, duration);
        button.fetchMetadata(metadataCallback);
    }

    public CastingState getCastingState() {
        return castingState;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.v(TAG, "Attached to window");

        registerBroadcastReceivers();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.v(TAG, "Detached from window");
        unregisterBroadcastReceivers();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Logger.v(TAG, "Window visibility changed " + visibility + " state: " + castingState);

        // Re-derives the state whenever window visibility changes, independent of the broadcast
        // receivers.
        refreshFromSdkMode();
    }

    @Override
    public boolean performClick() {
        Logger.v(TAG, "In performClick");
        // super.performClick returns true only when an OnClickListener is set. Without one, the
        // click sound plays and the remote opens.
        boolean handled = super.performClick();
        if (!handled) {
            playSoundEffect(SoundEffectConstants.CLICK);
            handled = showSelectCard();
        }
        return handled;
    }

    @Override
    public boolean performLongClick() {
        // A registered long-click listener takes precedence. Otherwise the content description is
        // shown in a short toast as a cheat sheet.
        if (super.performLongClick()) {
            return true;
        }

        CharSequence contentDescription = getContentDescription();
        if (TextUtils.isEmpty(contentDescription)) {
            Logger.v(TAG, "No cheat sheet");
            return false;
        }

        final int[] screenPos = new int[2];
        final Rect displayFrame = new Rect();
        getLocationOnScreen(screenPos);
        getWindowVisibleDisplayFrame(displayFrame);

        final Context context = getContext();
        final int width = getWidth();
        final int height = getHeight();
        final int midy = screenPos[1] + height / 2;

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int screenWidth = metrics.widthPixels;

        Toast cheatSheet = Toast.makeText(context, contentDescription, Toast.LENGTH_SHORT);
        // If the view's vertical center lies within the height of the visible display frame, the
        // toast goes at the top, offset from the end edge. Otherwise it goes at the bottom center.
        // Example on a 1080 px wide screen with a 96 px view at x 980: the end offset is 1080 -
        // 980 - 48 = 52 px, which lines the toast's end up with the view's center.
        if (midy < displayFrame.height()) {
            // Show along the top; follow action buttons
            cheatSheet.setGravity(Gravity.TOP | Gravity.END,
                    screenWidth - screenPos[0] - width / 2, height);
        } else {
            // Show along the bottom center
            cheatSheet.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height);
        }

        cheatSheet.show();
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        return true;
    }

    @Override
    public void setVisibility(int visibility) {
        // Don't allow setting the visibility, it's done
        // automatically based on state
    }

    @Override
    public String toString() {
        return String.format("Casting state: %s", castingState);
    }
}
