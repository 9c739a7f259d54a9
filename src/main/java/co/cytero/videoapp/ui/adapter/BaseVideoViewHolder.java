/*
 * Base RecyclerView holder for a video row. It binds a thumbnail and a title view and routes
 * thumbnail clicks to its own onClick. When info is enabled, it routes title clicks to
 * onVideoInfoClick. The adapter pushes in the title text, the position and a preview image.
 */
package co.cytero.videoapp.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;
import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.util.ViewUtil;
import co.cytero.videoapp.ui.view.CyteroImageView;

public abstract class BaseVideoViewHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener {
  @BindView(R.id.thumbnail) protected CyteroImageView mThumbView;
  @BindView(R.id.title) protected TextView mTitleView;

  protected final Channel mChannel;
  protected int mIndex;

  public BaseVideoViewHolder(View view, Channel channel, boolean hasInfo) {
    super(view);
    // Binding must come before the listener setup below, because it fills mThumbView and
    // mTitleView.
    ButterKnife.bind(this, view);
    mChannel = channel;

    mThumbView.setOnClickListener(this);
    if (hasInfo) {
      mTitleView.setOnClickListener(v -> onVideoInfoClick());
    } else {
      // Clear out any leftover icons
      mTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }
  }

  protected abstract void onVideoInfoClick();

  @SuppressWarnings("deprecation")
  public void setTitleText(String title) {
    ViewUtil.showHtmlText(mTitleView, title);
  }

  public void setIndex(int index) {
    mIndex = index;
  }

  public void loadPreview(final VideoItem item, String subject) {
    if (item != null) {
      String url = item.getMoviePoster();
      mThumbView.setLogSubject(subject);
      // A missing or empty poster URL falls back to the thumb URL. A null item leaves the image
      // and the log subject untouched.
      if (TextUtils.isEmpty(url)) {
        url = item.getThumb();
      }
      mThumbView.showImage(url);
    }
  }
}
