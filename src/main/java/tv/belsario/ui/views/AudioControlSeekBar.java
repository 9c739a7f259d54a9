/*
 * A volume slider with a mute button and a step-up button that both mirrors and drives the volume
 * of a SyncDeviceController. The slider works on a 0–100 scale, while the controller uses 0.0–1.0.
 * Button clicks, user drags and hardware volume keys all go through setVolumeProgress, which moves
 * the slider and then sends the value to the device. Device-side changes come back through
 * onVolumeChanged and only move the slider. The view is shown only while a controller with
 * tracking enabled is set. The visibility callers ask for is stored and applied again whenever the
 * controller changes.
 */
package tv.belsario.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import tv.belsario.R;
import tv.belsario.api.RemoteActivity;
import tv.belsario.device.control.SyncDeviceController;
import tv.belsario.device.control.VolumeChangeListener;

public class AudioControlSeekBar extends FrameLayout implements VolumeChangeListener {

    /**
     * Measured in slider points, so one step is 0.05 of the device's volume.
     */
    public static final int VOLUME_STEP = 5;
    /**
     * Holds the visibility callers asked for, not the one applied. It starts as GONE, so the bar
     * stays hidden until someone requests VISIBLE.
     */
    private int visibilityState = GONE;

    /*
    Audio View elements
     */
    private BelsarioImageView minButton;
    private BelsarioImageView maxButton;
    private BelsarioSeekBar seekBar;

    /*
    Synchronisation
     */
    private boolean muted;
    /**
     * Holds the slider value from before the min button muted the device, so the max button can
     * restore it. The muted flag tracks whether the slider sits at 0.
     */
    private int savedVolume;
    private SyncDeviceController deviceController;

    public AudioControlSeekBar(Context context) {
        this(context, null);
    }

    public AudioControlSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_audioControlSeekBarStyle);
    }

    public AudioControlSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr, 0);
    }


    /**
     * Saves the current volume only when not already muted, so a second press cannot overwrite the
     * saved value with 0. Example: a device at 0.42 gives ceil(42.0) = 42 saved, then the slider
     * and device go to 0.
     */
    private View.OnClickListener minButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!muted) {
                savedVolume = getDeviceControllerVolume();
                setVolumeProgress(0);
            }
        }
    };

    /**
     * While muted, this restores the saved level. Otherwise it raises the volume one step from the
     * device's current value, capped at 100: 97 becomes 100.
     */
    private View.OnClickListener maxButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int volume;
            if (muted) {
                volume = savedVolume;
            } else {
                volume = stepUp(getDeviceControllerVolume());
            }
            setVolumeProgress(volume);
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // muted follows every progress change, including the ones onVolumeChanged makes. Only
            // user drags are sent to the device, so device updates are not echoed back to it.
            muted = (progress == 0);
            if (fromUser) {
                setVolumeProgress(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        LayoutInflater
            .from(getContext())
            .inflate(R.layout.vzb_view_audio_controller_slider, this);

        minButton = (BelsarioImageView) findViewById(R.id.audioControlSlider_min_button);
        minButton.setOnClickListener(minButtonClickListener);

        seekBar = (BelsarioSeekBar) findViewById(R.id.audioControlSlider_seekbar);
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        // Sets the 0–100 scale that stepUp, stepDown and the divide-by-100 conversion rely on.
        seekBar.setMax(100);

        maxButton = (BelsarioImageView) findViewById(R.id.audiocontrolslider_max_button);
        maxButton.setOnClickListener(maxButtonClickListener);

        // Hidden at first. The setVisibility override keeps it GONE until a controller with
        // tracking is set.
        setVisibility(GONE);

        // Must run after inflation, because the tint is applied to the buttons' drawables.
        readStyledAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void readStyledAttributes(Context context, AttributeSet attrs, int defStyleAttr,
                                      int defStyleRes) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.VZBAudioControlSeekBar, defStyleAttr, defStyleRes);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            if (R.styleable.VZBAudioControlSeekBar_vzb_minButtonColor == attr) {
                // A button without a drawable has nothing to tint, so the attribute is skipped.
                // The color falls back to white.
                if (minButton.getDrawable() == null) {
                    continue;
                }
                int color = a.getColor(R.styleable.VZBAudioControlSeekBar_vzb_minButtonColor, Color.WHITE);
                Drawable dr = minButton.getDrawable();
                dr = DrawableCompat.wrap(dr);
                DrawableCompat.setTint(dr, color);
            } else if (R.styleable.VZBAudioControlSeekBar_vzb_maxButtonColor == attr) {
                if (maxButton.getDrawable() == null) {
                    continue;
                }
                int color = a.getColor(R.styleable.VZBAudioControlSeekBar_vzb_maxButtonColor, Color.WHITE);
                Drawable dr = maxButton.getDrawable();
                dr = DrawableCompat.wrap(dr);
                DrawableCompat.setTint(dr, color);

            }
        }
        // TypedArray instances must be recycled after use.
        a.recycle();
    }

    private int stepUp(int volume) {
        // Example: 98 gives min(103, 100) = 100.
        return Math.min(volume + VOLUME_STEP, 100);
    }

    private int stepDown(int volume) {
        // Example: 3 gives max(-2, 0) = 0.
        return Math.max(volume - VOLUME_STEP, 0);
    }

    private void setVolumeProgress(int progress) {
        // setProgress fires onProgressChanged with fromUser false, so this path sends to the
        // device only once.
        seekBar.setProgress(progress);
        sendVolumeToDevice(progress);
    }

    private void sendVolumeToDevice(int progress) {
        if (deviceController == null) {
            return;
        }
        // A progress of 35 is sent as 0.35, and 0 is sent as 0.
        muted = (progress == 0);
        if (deviceController != null) {
            deviceController.setVolume(muted ? 0 : ((float) progress) / 100);
        }
    }

    /*
    gets the volume from remote device and convert to device independent
    mapping in audio slider UI (0 - 100)
     */
    private int getDeviceControllerVolume() {
        if (deviceController != null) {
            // Math.ceil rounds up: 0.351 gives ceil(35.1) = 36. Without a controller the result is
            // 0.
            return (int) Math.ceil(deviceController.getDefaultVolume() * 100);
        }
        return 0;
    }

    @Override
    public void onVolumeChanged(float volume, boolean muted) {
        // The volume argument is not used; the level is read again from the controller. A mute
        // from the device forces the slider to 0.
        seekBar.setProgress(muted ? 0 : getDeviceControllerVolume());
    }

    /*
    Volume button event capture and pass through
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {

        // Without a tracking controller the key is not consumed and is not passed to children
        // either.
        if (deviceController == null || !deviceController.isTrackingEnabled()) {
            return false;
        }

        final int action = keyEvent.getAction();
        final int keycode = keyEvent.getKeyCode();

        switch (keycode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Only ACTION_DOWN changes the volume. A held key repeats ACTION_DOWN, so each
                // repeat steps again. ACTION_UP goes on to super.
                if (action == KeyEvent.ACTION_DOWN) {
                    int volumeProgress = stepUp(getDeviceControllerVolume());
                    setVolumeProgress(volumeProgress);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    int volumeProgress = stepDown(getDeviceControllerVolume());
                    setVolumeProgress(volumeProgress);
                    return true;
                }
                break;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Key events reach this view through the RemoteActivity's listener registration when the
        // context is one.
        if (getContext() instanceof RemoteActivity) {
            ((RemoteActivity) getContext()).registerKeyEventListener(this);
        }

        // The listener is added on attach only when tracking is on. Detach removes it whenever a
        // controller is set.
        if (deviceController != null && deviceController.isTrackingEnabled()) {
            deviceController.addVolumeListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (getContext() instanceof RemoteActivity) {
            ((RemoteActivity) getContext()).unregisterKeyEventLister(this);
        }

        if (deviceController != null) {
            deviceController.removeVolumeListener(this);
        }
    }

    public void setDeviceController(SyncDeviceController deviceController) {
        this.deviceController = deviceController;
        // Registers the listener and syncs the slider only when tracking is on. The stored
        // visibility is then applied again, because whether the view may show depends on the
        // controller.
        if (deviceController != null && deviceController.isTrackingEnabled()) {
            deviceController.addVolumeListener(this);
            seekBar.setProgress(getDeviceControllerVolume());
        }
        setVisibility(visibilityState);
    }

    @Override
    public void setVisibility(int visibility) {
        //adjust the visibility state based on device connectivity and settings
        int adjustedVisibility;
        // Example: setVisibility(VISIBLE) with no controller applies GONE but stores VISIBLE, so a
        // later setDeviceController with tracking shows the bar.
        adjustedVisibility = (visibility == VISIBLE &&
                deviceController != null &&
                deviceController.isTrackingEnabled()) ?
                VISIBLE : GONE;
        super.setVisibility(adjustedVisibility);
        visibilityState = visibility;
    }
}
