/*
 * Binds the layout views of an EpgFragment into its fields and releases them again, under
 * ButterKnife's Unbinder contract. The constructor looks up each view once by resource id inside
 * the given root view and stores it straight into the fragment's fields. unbind then nulls the
 * same fields. The stored target is the only marker of a live binding, so construction comes first
 * and unbind may run only once.
 */
package co.cytero.videoapp.ui.fragment.epg;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.view.VideoSurfaceView;

public class EpgFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled. The constructor sets it and unbind clears it, so null means
   * the bindings were already released.
   */
  private EpgFragment target;

  @UiThread
  public EpgFragment_ViewBinding(EpgFragment target, View source) {
    this.target = target;

    // Each lookup is required: if the id is not found under source, ButterKnife's Utils throws
    // with the quoted field description in the message. A layout missing any of these ids
    // therefore fails here rather than later through a null field. The AsType variants also cast
    // the found view to the given class.
    target.videoSurfaceContainer = Utils.findRequiredView(source, R.id.surface_container, "field 'videoSurfaceContainer'");
    target.videoSurface = Utils.findRequiredViewAsType(source, R.id.video_surface, "field 'videoSurface'", VideoSurfaceView.class);
    target.videoThumb = Utils.findRequiredViewAsType(source, R.id.video_thumb, "field 'videoThumb'", ImageView.class);
    target.horizontalInfoContainer = Utils.findRequiredView(source, R.id.horizontal_info_lt, "field 'horizontalInfoContainer'");
    target.horizontalInfoScrollView = Utils.findRequiredView(source, R.id.horizontal_info_scroll_lt, "field 'horizontalInfoScrollView'");
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
    target.tvCategoryWithTime = Utils.findRequiredViewAsType(source, R.id.tv_category_with_time, "field 'tvCategoryWithTime'", TextView.class);
    target.infoBtn = Utils.findRequiredViewAsType(source, R.id.info_btn, "field 'infoBtn'", ImageView.class);
    target.currentTime = Utils.findRequiredViewAsType(source, R.id.current_time, "field 'currentTime'", TextView.class);
    target.currentTimePanel = Utils.findRequiredView(source, R.id.left_panel, "field 'currentTimePanel'");
    target.timelineContainer = Utils.findRequiredView(source, R.id.timeline_layout, "field 'timelineContainer'");
    target.timelineRecyclerView = Utils.findRequiredViewAsType(source, R.id.timeline, "field 'timelineRecyclerView'", RecyclerView.class);
    target.arrowLt = Utils.findRequiredView(source, R.id.arrow_lt, "field 'arrowLt'");
    target.selectedChannelContainer = Utils.findRequiredView(source, R.id.selected_channel, "field 'selectedChannelContainer'");
    // The view with this id must be an AppCompatImageView or a subclass, or the typed lookup
    // fails.
    target.selectedChannelIcon = Utils.findRequiredViewAsType(source, R.id.selected_channel_icon, "field 'selectedChannelIcon'", AppCompatImageView.class);
    target.selectedChannelTitle = Utils.findRequiredViewAsType(source, R.id.selected_channel_title, "field 'selectedChannelTitle'", TextView.class);
    target.epgRecyclerView = Utils.findRequiredViewAsType(source, R.id.epg, "field 'epgRecyclerView'", RecyclerView.class);
    target.epgContainer = Utils.findRequiredView(source, R.id.epg_layout, "field 'epgContainer'");
    target.loadingProgressView = Utils.findRequiredView(source, R.id.progress, "field 'loadingProgressView'");
    target.loadingVideoProgressView = Utils.findRequiredView(source, R.id.loading_video_progress, "field 'loadingVideoProgressView'");
    target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextView.class);
    target.landFakeActionBar = Utils.findRequiredView(source, R.id.fake_action_bar, "field 'landFakeActionBar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // The fragment is copied to a local before the field is cleared, so the rest of the method can
    // still reach it.
    EpgFragment target = this.target;
    // A second call finds target null and throws, so a double unbind shows up at once instead of
    // passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here, so the fragment keeps no view references
    // once unbound.
    target.videoSurfaceContainer = null;
    target.videoSurface = null;
    target.videoThumb = null;
    target.horizontalInfoContainer = null;
    target.horizontalInfoScrollView = null;
    target.tvTitle = null;
    target.tvDescription = null;
    target.tvCategoryWithTime = null;
    target.infoBtn = null;
    target.currentTime = null;
    target.currentTimePanel = null;
    target.timelineContainer = null;
    target.timelineRecyclerView = null;
    target.arrowLt = null;
    target.selectedChannelContainer = null;
    target.selectedChannelIcon = null;
    target.selectedChannelTitle = null;
    target.epgRecyclerView = null;
    target.epgContainer = null;
    target.loadingProgressView = null;
    target.loadingVideoProgressView = null;
    target.tvError = null;
    target.landFakeActionBar = null;
  }
}
