/*
 * Fills every @BindView field of VideoViewHolder from the row's inflated layout and clears them
 * again in unbind. Each lookup is required, so a layout missing any of these ids fails in the
 * constructor. unbind is single-use and throws if called again.
 */
package co.cytero.videoapp.ui.fragment.videos.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.view.FailedPlaybackTextView;
import co.cytero.videoapp.ui.view.TickerView;
import co.cytero.videoapp.ui.view.CyteroImageView;
import co.cytero.videoapp.ui.view.VideoSurfaceView;

import com.google.android.exoplayer2.ui.SubtitleView;

public class VideoViewHolder_ViewBinding implements Unbinder {
  private VideoViewHolder target;

  @UiThread
  public VideoViewHolder_ViewBinding(VideoViewHolder target, View source) {
    // Kept until unbind, which treats a null target as a repeated call.
    this.target = target;

    // findRequiredView* throws IllegalStateException whose message carries the quoted field
    // description when the id is absent. The AsType variants also cast and fail if the view has
    // another class; for example, R.id.video_timeline must be a SeekBar.
    target.title = Utils.findRequiredViewAsType(source, R.id.video_title, "field 'title'", TextView.class);
    // Package-private fields such as info and title can be assigned only because this class shares
    // VideoViewHolder's package; root is never touched here because the holder sets it itself.
    target.info = Utils.findRequiredView(source, R.id.info_icon, "field 'info'");
    target.titleContainer = Utils.findRequiredView(source, R.id.title_container, "field 'titleContainer'");
    target.videoContainer = Utils.findRequiredViewAsType(source, R.id.video_container, "field 'videoContainer'", ViewGroup.class);
    target.videoSurface = Utils.findRequiredViewAsType(source, R.id.video_surface, "field 'videoSurface'", VideoSurfaceView.class);
    target.videoThumb = Utils.findRequiredViewAsType(source, R.id.video_preview, "field 'videoThumb'", CyteroImageView.class);
    target.videoExtraContainer = Utils.findRequiredViewAsType(source, R.id.video_extra_container, "field 'videoExtraContainer'", FrameLayout.class);
    target.mFailedPlaybackView = Utils.findRequiredViewAsType(source, R.id.playback_failed, "field 'mFailedPlaybackView'", FailedPlaybackTextView.class);
    target.mSubtitleView = Utils.findRequiredViewAsType(source, R.id.subtitles, "field 'mSubtitleView'", SubtitleView.class);
    target.adsContainer = Utils.findRequiredViewAsType(source, R.id.ads_container, "field 'adsContainer'", ViewGroup.class);
    target.adsLocker = Utils.findRequiredView(source, R.id.ads_locker, "field 'adsLocker'");
    target.togglePlayback = Utils.findRequiredViewAsType(source, R.id.toggle_playback, "field 'togglePlayback'", ImageView.class);
    target.forward15Button = Utils.findRequiredViewAsType(source, R.id.forward_15, "field 'forward15Button'", ImageView.class);
    target.controlsBg = Utils.findRequiredView(source, R.id.controls_bg, "field 'controlsBg'");
    target.controlsGradient = Utils.findRequiredView(source, R.id.controls_gradient, "field 'controlsGradient'");
    target.topGradient = Utils.findRequiredView(source, R.id.top_gradient, "field 'topGradient'");
    target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
    target.shade = Utils.findRequiredView(source, R.id.shade, "field 'shade'");
    target.castingMessage = Utils.findRequiredViewAsType(source, R.id.casting_message, "field 'castingMessage'", TextView.class);
    target.shareVideoButton = Utils.findRequiredViewAsType(source, R.id.share_video_button, "field 'shareVideoButton'", ImageButton.class);
    target.timeline = Utils.findRequiredViewAsType(source, R.id.video_timeline, "field 'timeline'", SeekBar.class);
    target.timeText = Utils.findRequiredViewAsType(source, R.id.video_time, "field 'timeText'", TextView.class);
    target.momentTagContainer = Utils.findRequiredView(source, R.id.moment_tag_container, "field 'momentTagContainer'");
    target.tag = Utils.findRequiredViewAsType(source, R.id.tag, "field 'tag'", TickerView.class);
    target.timeMarker = Utils.findRequiredViewAsType(source, R.id.timing, "field 'timeMarker'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a second unbind hits the guard above instead of
    // running again.
    this.target = null;

    // Nulling each field drops the holder's references to its views; no listeners were set here,
    // so none need removing. After this, holder methods that use these fields without a null check
    // throw NullPointerException.
    target.title = null;
    target.info = null;
    target.titleContainer = null;
    target.videoContainer = null;
    target.videoSurface = null;
    target.videoThumb = null;
    target.videoExtraContainer = null;
    target.mFailedPlaybackView = null;
    target.mSubtitleView = null;
    target.adsContainer = null;
    target.adsLocker = null;
    target.togglePlayback = null;
    target.forward15Button = null;
    target.controlsBg = null;
    target.controlsGradient = null;
    target.topGradient = null;
    target.progress = null;
    target.shade = null;
    target.castingMessage = null;
    target.shareVideoButton = null;
    target.timeline = null;
    target.timeText = null;
    target.momentTagContainer = null;
    target.tag = null;
    target.timeMarker = null;
  }
}
