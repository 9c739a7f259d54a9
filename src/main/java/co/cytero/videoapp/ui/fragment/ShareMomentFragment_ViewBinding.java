/*
 * Finds each view of ShareMomentFragment's layout by id and assigns it to the fragment's fields,
 * after the base binding has bound its own. Each lookup is required, so a missing id throws at
 * bind time with the field name in the message. unbind nulls every field and detaches the share
 * click listener.
 */
package co.cytero.videoapp.ui.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

import com.facebook.drawee.view.SimpleDraweeView;

public class ShareMomentFragment_ViewBinding extends BaseMomentFragment_ViewBinding {
  private ShareMomentFragment target;

  private View shareMomentButtonView;

  @UiThread
  public ShareMomentFragment_ViewBinding(final ShareMomentFragment target, View source) {
    super(target, source);
    this.target = target;

    View view;
    target.mVideoTitleView = Utils.findRequiredViewAsType(source, R.id.video_title, "field 'mVideoTitleView'", TextView.class);
    target.mTagText = Utils.findRequiredViewAsType(source, R.id.tag, "field 'mTagText'", TextView.class);
    target.mTimeMarkerView = Utils.findRequiredViewAsType(source, R.id.time_marker, "field 'mTimeMarkerView'", TextView.class);
    target.mGifButton = Utils.findRequiredViewAsType(source, R.id.create_gif, "field 'mGifButton'", Button.class);
    // share_moment is both a field and a click target. The view is also kept here so unbind can
    // remove its listener after the fragment's field has been nulled.
    view = Utils.findRequiredView(source, R.id.share_moment, "field 'mShareMomentButton' and method 'shareMoment'");
    target.mShareMomentButton = view;
    shareMomentButtonView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so one tap calls shareMoment only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareMoment();
      }
    });
    target.mContinueButton = Utils.findRequiredViewAsType(source, R.id.continue_watching, "field 'mContinueButton'", Button.class);
    target.mNetworkImageView = Utils.findRequiredViewAsType(source, R.id.network_image, "field 'mNetworkImageView'", SimpleDraweeView.class);
    target.mPreviewContainer = Utils.findRequiredViewAsType(source, R.id.preview_container, "field 'mPreviewContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ShareMomentFragment target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoTitleView = null;
    target.mTagText = null;
    target.mTimeMarkerView = null;
    target.mGifButton = null;
    target.mShareMomentButton = null;
    target.mContinueButton = null;
    target.mNetworkImageView = null;
    target.mPreviewContainer = null;

    shareMomentButtonView.setOnClickListener(null);
    shareMomentButtonView = null;

    // The base binding is unbound last, after this class has cleared its own fields.
    super.unbind();
  }
}
