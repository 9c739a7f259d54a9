/*
 * Holds the views of one video row and switches them between a portrait card and a full-screen
 * landscape layout. ButterKnife fills the view fields in the constructor. After that,
 * refreshByOrientation rebuilds sizes, visibilities, margins and constraints from the current
 * application orientation. The update methods adjust playback controls, dimming, the preview
 * thumbnail and the casting message. Values the holder cannot know itself (current video index,
 * cast device name and portrait video height) come from the VideoViewCallbacks given at
 * construction. All methods touch views, so they belong on the main thread.
 */
package co.cytero.videoapp.ui.fragment.videos.adapter;

import android.animation.LayoutTransition;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.playback.PlaybackDestination;
import co.cytero.videoapp.ui.view.FailedPlaybackTextView;
import co.cytero.videoapp.ui.view.TickerView;
import co.cytero.videoapp.ui.view.CyteroImageView;
import co.cytero.videoapp.ui.view.VideoSurfaceView;
import co.cytero.videoapp.util.AnimUtil;
import co.cytero.videoapp.util.PlaybackState;

import com.google.android.exoplayer2.ui.SubtitleView;

public class VideoViewHolder extends RecyclerView.ViewHolder {
    /**
     * Source of the current video index, the cast device name and the portrait video height.
     */
    private final VideoViewCallbacks mVideoViewCallbacks;

    public VideoViewHolder(View itemView, VideoViewCallbacks videoViewCallbacks) {
        super(itemView);
        // itemView must be a ConstraintLayout, or this cast throws ClassCastException.
        // ButterKnife.bind must run before timeline is used below, since the field is null until
        // bound.
        root = (ConstraintLayout) itemView;
        ButterKnife.bind(this, itemView);
        mVideoViewCallbacks = videoViewCallbacks;
        // Keep the parent list from intercepting drags on the timeline
        timeline.setOnTouchListener((v, event) -> {
            // ACTION_DOWN stops ancestors from taking over the gesture, so a horizontal drag seeks
            // instead of scrolling the list; ACTION_UP hands interception back. Other actions
            // leave the flag as it is.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;

                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }

            // Returning true consumes the event in the listener, which skips the SeekBar's default
            // handling. The event is therefore passed to onTouchEvent by hand; without this the
            // seek bar would not respond.
            v.onTouchEvent(event);
            return true;
        });
    }

    public void refreshByOrientation() {

        // In landscape the row and its video container both take the full display height in
        // pixels, for example 1080 on a 1920x1080 screen held sideways, so one row fills the
        // screen.
        if (isLandscape()) {
            titleContainer.setVisibility(View.INVISIBLE);
            root.getLayoutParams().height = CyteroApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
            videoContainer.getLayoutParams().height = CyteroApplication.getInstance().getResources().getDisplayMetrics().heightPixels;

            // The shade is hidden only in landscape; portrait leaves its visibility to
            // updateShade.
            shade.setVisibility(View.INVISIBLE);
            root.setLayoutTransition(null);
        } else {
            titleContainer.setVisibility(View.VISIBLE);
            root.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Portrait video height comes from the host, while the row wraps its content so the
            // title and controls fit around the video.
            videoContainer.getLayoutParams().height = mVideoViewCallbacks.getVideoHeight();
            // A fresh LayoutTransition animates later child visibility changes in portrait;
            // landscape removes it so the switch to full screen applies without those animations.
            root.setLayoutTransition(new LayoutTransition());
        }

        controlsBg.setVisibility(isLandscape() ? View.INVISIBLE : View.VISIBLE);
        shareVideoButton.setVisibility(isLandscape() ? View.INVISIBLE : View.VISIBLE);
        topGradient.setVisibility(isLandscape() ? View.INVISIBLE : View.VISIBLE);

        // Margins are set before the ConstraintSet is cloned. clone copies each child's current
        // margins and applyTo writes them back, so margins set after the clone would be
        // overwritten.
        refreshPlaybackControlsMargin();

        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning starts from the row's current constraints, so only the connections listed below
        // change and all others carry over.
        constraintSet.clone(root);

        if (isLandscape()) {
            // In landscape the video container's top is pointed at UNSET instead of the title, and
            // the toggle sits on the video's bottom edge. The timeline shares the toggle's row
            // between the forward button and the time text, and the controls gradient runs from
            // the toggle's top to the parent's bottom.
            constraintSet.connect(R.id.video_container, ConstraintSet.TOP, ConstraintSet.UNSET, ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.toggle_playback, ConstraintSet.TOP, ConstraintSet.UNSET, ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.toggle_playback, ConstraintSet.BOTTOM, R.id.video_container, ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.video_timeline, ConstraintSet.BOTTOM, R.id.toggle_playback, ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.video_timeline, ConstraintSet.TOP, R.id.toggle_playback, ConstraintSet.TOP);
            constraintSet.connect(R.id.video_timeline, ConstraintSet.START, R.id.forward_15, ConstraintSet.END);
            constraintSet.connect(R.id.video_timeline, ConstraintSet.END, R.id.video_time, ConstraintSet.START);
            constraintSet.connect(R.id.controls_gradient, ConstraintSet.TOP, R.id.toggle_playback, ConstraintSet.TOP);
            constraintSet.connect(R.id.controls_gradient, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        } else {
            // In portrait the video sits below the title and the toggle below the video. The
            // timeline spans the parent width along the video's bottom edge, and the gradient runs
            // from the timeline's top to the toggle's top.
            constraintSet.connect(R.id.video_container, ConstraintSet.TOP, R.id.title_container, ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.toggle_playback, ConstraintSet.TOP, R.id.video_container, ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.toggle_playback, ConstraintSet.BOTTOM, ConstraintSet.UNSET, ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.video_timeline, ConstraintSet.BOTTOM, R.id.video_container, ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.video_timeline, ConstraintSet.TOP, ConstraintSet.UNSET, ConstraintSet.TOP);
            constraintSet.connect(R.id.video_timeline, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            constraintSet.connect(R.id.video_timeline, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            constraintSet.connect(R.id.controls_gradient, ConstraintSet.TOP, R.id.video_timeline, ConstraintSet.TOP);
            constraintSet.connect(R.id.controls_gradient, ConstraintSet.BOTTOM, R.id.toggle_playback, ConstraintSet.TOP);
        }
        // Setting the children's params requests a new layout, which also applies the heights
        // changed in place above.
        constraintSet.applyTo(root);
    }

    /**
     * Reads each margin from dimension resources on every call, so values follow the current
     * configuration's resources. The params are changed in place and take effect only on the next
     * layout.
     */
    private void refreshPlaybackControlsMargin() {
        ConstraintLayout.LayoutParams togglePlaybackLp = (ConstraintLayout.LayoutParams) togglePlayback.getLayoutParams();
        togglePlaybackLp.bottomMargin = itemView.getResources().getDimensionPixelSize(R.dimen.playback_buttons_bottom_margin);
        togglePlaybackLp.setMarginStart(itemView.getResources().getDimensionPixelSize(R.dimen.playback_buttons_horizontal_margin));
        ConstraintLayout.LayoutParams videoTimeLp = (ConstraintLayout.LayoutParams) timeText.getLayoutParams();
        videoTimeLp.setMarginEnd(itemView.getResources().getDimensionPixelSize(R.dimen.playback_buttons_horizontal_margin));
        ConstraintLayout.LayoutParams videoTimeLineLp = (ConstraintLayout.LayoutParams) timeline.getLayoutParams();
        videoTimeLineLp.setMarginStart(itemView.getResources().getDimensionPixelSize(R.dimen.playback_seekbar_horizontal_margin));
        videoTimeLineLp.setMarginEnd(itemView.getResources().getDimensionPixelSize(R.dimen.playback_seekbar_horizontal_margin));
    }

    /**
     * Assigned in the constructor from itemView rather than by the binding, and never cleared by
     * unbind.
     */
    public ConstraintLayout root;

    @BindView(R.id.video_title)
    TextView title;
    @BindView(R.id.info_icon)
    View info;
    @BindView(R.id.title_container)
    public View titleContainer;
    @BindView(R.id.video_container)
    public ViewGroup videoContainer;
    @BindView(R.id.video_surface)
    public VideoSurfaceView videoSurface;
    @BindView(R.id.video_preview)
    public CyteroImageView videoThumb;
    @BindView(R.id.video_extra_container)
    public FrameLayout videoExtraContainer;
    @BindView(R.id.playback_failed)
    public FailedPlaybackTextView mFailedPlaybackView;
    @BindView(R.id.subtitles)
    public SubtitleView mSubtitleView;
    @BindView(R.id.ads_container)
    public ViewGroup adsContainer;
    @BindView(R.id.ads_locker)
    public View adsLocker;


    @BindView(R.id.toggle_playback)
    public ImageView togglePlayback;
    @BindView(R.id.forward_15)
    public ImageView forward15Button;
    @BindView(R.id.controls_bg)
    public View controlsBg;
    @BindView(R.id.controls_gradient)
    public View controlsGradient;
    @BindView(R.id.top_gradient)
    public View topGradient;


    @BindView(R.id.progress)
    public View progress;
    @BindView(R.id.shade)
    View shade;
    @BindView(R.id.casting_message)
    public TextView castingMessage;
    @BindView(R.id.share_video_button)
    public ImageButton shareVideoButton;
    @BindView(R.id.video_timeline)
    public SeekBar timeline;
    @BindView(R.id.video_time)
    public TextView timeText;

    @BindView(R.id.moment_tag_container)
    View momentTagContainer;
    @BindView(R.id.tag)
    TickerView tag;
    @BindView(R.id.timing)
    TextView timeMarker;

    public void setControlsShaded(boolean controlsShaded) {
        // Shaded example: toggle, time text, forward button and timeline drop to alpha 0.3 and the
        // info icon to 0. The share button keeps its alpha but, like the timeline and info, stops
        // accepting input. Unshaded restores alpha 1 and enables them.
        float alphaStep = controlsShaded ? 0.3f : 1f;
        togglePlayback.setAlpha(alphaStep);
        timeText.setAlpha(alphaStep);
        forward15Button.setAlpha(alphaStep);
        timeline.setAlpha(alphaStep);
        info.setAlpha(controlsShaded ? 0 : 1f);
        shareVideoButton.setEnabled(!controlsShaded);
        timeline.setEnabled(!controlsShaded);
        info.setEnabled(!controlsShaded);
    }

    public void updateTogglePlaybackImage(boolean isPlayerPlaying) {
        togglePlayback.setImageResource(isPlayerPlaying ? R.drawable.ic_pause_button :
                R.drawable.ic_play_button);
    }

    public void updateShade(int adapterPosition, boolean isShaded, boolean hideShade, boolean animated) {
        // Animated changes pass fixed alphas to AnimUtil: 1 to 0.1 when shading, 0.1 to 1
        // otherwise. The non-animated path sets the end value directly.
        if (animated) {
            if (isShaded) {
                AnimUtil.animateAlpha(root, 1f, .1f);
            } else {
                AnimUtil.animateAlpha(root, .1f, 1f);
            }
        } else {
            root.setAlpha(isShaded ? .1f : 1f);
        }
        // The shade view's visibility does not depend on isShaded; only hideShade decides it.
        shade.setVisibility(hideShade ? View.GONE : View.VISIBLE);
    }

    /**
     * Show or hide preview screen.
     */
    public void setVideoThumbVisibility(boolean visible) {
        // Delegates with the host's current video index.
        setVideoThumbVisibility(mVideoViewCallbacks.getCurrentVideoIndex(), visible);
    }

    public void setVideoThumbVisibility(int index, boolean visible) {
        int targetVisibility = visible ? View.VISIBLE : View.GONE;

        // Skips setVisibility when the thumbnail already has the target state. false maps to GONE,
        // not INVISIBLE, so a hidden thumbnail also gives up its layout space.
        if (targetVisibility != videoThumb.getVisibility()) {
            videoThumb.setVisibility(targetVisibility);
        }
    }

    public void updateCastingMessage(boolean isFullscreen, boolean hideVideoThumbnail) {
        // Passes the holder's own thumbnail and message views to the worker below.
        updateCastingMessageViews(videoThumb, castingMessage, isFullscreen, hideVideoThumbnail);
    }

    private void updateCastingMessageViews(CyteroImageView videoThumb, TextView castingMessage,
                                           boolean isFullscreen, boolean hideVideoThumbnail) {
        // A null or empty device name means nothing is being cast.
        String castingDeviceName = mVideoViewCallbacks.getCastingDeviceName();

        if (!TextUtils.isEmpty(castingDeviceName)) {
            // While casting outside fullscreen nothing changes. In fullscreen the thumbnail is
            // forced visible and darkened with black at alpha 120 of 255, and the message names
            // the device.
            if (isFullscreen) {
                if (null != videoThumb) {
                    if (View.VISIBLE != videoThumb.getVisibility()) {
                        videoThumb.setVisibility(View.VISIBLE);
                    }
                    videoThumb.setColorFilter(Color.argb(120, 0, 0, 0), PorterDuff.Mode.DARKEN);
                }
                castingMessage.setText(CyteroApplication.getInstance().getResources().getString(R.string.casting_message_format, castingDeviceName));
                AnimUtil.showWithFade(castingMessage);
            }
        } else {
            // When not casting, the darkening filter is cleared whenever the thumbnail exists. The
            // message is faded out only in fullscreen, and the thumbnail only when
            // hideVideoThumbnail is also set.
            if (null != videoThumb) {
                videoThumb.setColorFilter(null);
                root.getContext();

                if (isFullscreen) {
                    if (hideVideoThumbnail) {
                        AnimUtil.hideWithFade(videoThumb);
                    }
                    AnimUtil.hideWithFade(castingMessage);
                }
            }
        }
    }

    public void updateThumbVisibility(PlaybackDestination playbackDestination, PlaybackState playbackState) {
        // Hidden only when playing locally after playback has started. LOCAL and started gives
        // GONE; LOCAL and not started, or any non-LOCAL destination, gives VISIBLE.
        int thumbVisibility = PlaybackDestination.LOCAL == playbackDestination && !playbackState.isNotStarted() ? View.GONE : View.VISIBLE;

        if (videoThumb != null && videoThumb.getVisibility() != thumbVisibility) {
            videoThumb.setVisibility(thumbVisibility);
        }
    }

    protected boolean isLandscape() {
        // Reads the application's configuration, not this view's, and is re-evaluated on each
        // call, so the result follows the device orientation at that moment.
        return Configuration.ORIENTATION_LANDSCAPE == CyteroApplication.getInstance().getResources().getConfiguration().orientation;
    }
}
