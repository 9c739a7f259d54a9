/*
 * Binds the queue of videos from a DataProvider into portrait item views in a RecyclerView. The
 * current video gets live controls and playback, while the other rows are reset and, if the flag
 * is on, shaded. A full bind sets the title, thumbnail, moment tag, shade and controls, and a
 * partial bind with string payloads reruns only the matching update steps. On the current row,
 * setCurrentVideoViewHolder registers the holder, sendVideoSurfaceUpdate receives its surface, and
 * click and seek listeners forward to abstract hooks and Callbacks. Subclasses supply the data,
 * playback state, landscape binding and the handlers for user actions.
 */
package co.cytero.videoapp.ui.fragment.videos.adapter;

import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.ui.fragment.videos.Callbacks;
import co.cytero.videoapp.ui.util.ViewUtil;
import co.cytero.videoapp.ui.view.VideoSurfaceView;
import co.cytero.videoapp.util.AnimUtil;
import co.cytero.videoapp.util.FormatUtil;
import co.cytero.videoapp.util.LogTags;

import java.util.List;

public abstract class VideosAdapter extends RecyclerView.Adapter<VideoViewHolder> {
    private static final String TAG = "VideosAdapter";
    /**
     * One SeekBar step is 1000 ms, so timeline progress 42 seeks to 42000 ms.
     */
    private static final int TIMELINE_FACTOR = 1000;
    /**
     * Payload tokens for partial binds, which onBindViewHolder checks by equality;
     * SHADE_AND_PLAYBACK triggers both the shade step and the playback step.
     */
    public static final String PAYLOAD_UPDATE_ADS_MODE = "ads_mode";
    public static final String PAYLOAD_UPDATE_RATE = "rate";
    public static final String PAYLOAD_UPDATE_SHADE = "shade";
    public static final String PAYLOAD_UPDATE_PLAYBACK = "playback";
    public static final String PAYLOAD_UPDATE_SHADE_AND_PLAYBACK = "shade_and_playback";
    private RateCallbacks mRateCallbacks;
    private VideoViewCallbacks mVideoViewCallbacks;
    /**
     * When true, which is the default, every non-current row is drawn shaded; when false, no row
     * gets shaded.
     */
    private boolean mShadeInactiveVideos = true;

    public VideosAdapter(RateCallbacks rateCallbacks, VideoViewCallbacks videoViewCallbacks) {
        mRateCallbacks = rateCallbacks;
        mVideoViewCallbacks = videoViewCallbacks;
    }

    public boolean areInactiveVideosShaded() {
        return mShadeInactiveVideos;
    }

    public void setShadeInactiveVideos(boolean shadeInactiveVideos) {
        mShadeInactiveVideos = shadeInactiveVideos;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the portrait layout whatever the orientation; landscape differences come
        // from refreshByOrientation and bindLandscapeItem during binding.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_port, parent, false);
        return new VideoViewHolder(v, mVideoViewCallbacks);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position, List<Object> payloads) {
        // While the fragment is inactive, both full and partial binds are skipped, so the holder
        // keeps whatever it showed before.
        if (!isFragmentActive()) {
            return;
        }

        // No payloads means a full rebind. Otherwise several tokens can arrive together and each
        // matching step runs, e.g. [SHADE, PLAYBACK] runs updateShade and then
        // updateControlsAndPlayback.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (payloads.contains(PAYLOAD_UPDATE_SHADE) || payloads.contains(PAYLOAD_UPDATE_SHADE_AND_PLAYBACK)) {
                // Partial shade updates animate, unlike the full bind, which passes animate=false.
                updateShade(holder, position, true);
            }

            if (payloads.contains(PAYLOAD_UPDATE_SHADE_AND_PLAYBACK) || payloads.contains(PAYLOAD_UPDATE_PLAYBACK)) {
                updateControlsAndPlayback(holder, position);
            }

            if (payloads.contains(PAYLOAD_UPDATE_ADS_MODE)) {
                updateAdsMode(holder, position);
            }

            if(payloads.contains(PAYLOAD_UPDATE_RATE)) {
                getData().getQueuedVideo(position);
            }

            // Orientation is refreshed after every partial update, but bindLandscapeItem is called
            // only from a full bind.
            holder.refreshByOrientation();
        }
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        VideoItem item = getData().getQueuedVideo(position);

        updateAdsMode(holder, position);

        // The log subject embeds the position, e.g. position 3 gives "video [3] preview portrait".
        holder.videoThumb.setLogSubject(String.format("video [%d] preview portrait", position));
        holder.videoThumb.showImage(item.getThumb());

        holder.mFailedPlaybackView.hideError();
        holder.mSubtitleView.setVisibility(View.GONE);
        // The surface tag is the position as a string, e.g. "3", set on each full bind so a
        // recycled holder carries its new position.
        holder.videoSurface.setTag("" + position);
        // Here current-ness comes from mVideoViewCallbacks, while the update helpers read it from
        // getData(); a full bind therefore needs callbacks that clearCallbacks has not yet
        // dropped.
        boolean isCurrentIndex = position == mVideoViewCallbacks.getCurrentVideoIndex();
        holder.updateCastingMessage(isCurrentIndex, false);
        // Non-current rows are reset to a collapsed control state with the play image, since a
        // recycled holder may still show the controls it had while current.
        if (!isCurrentIndex) {
            holder.controlsGradient.setVisibility(View.INVISIBLE);
            holder.topGradient.setVisibility(View.INVISIBLE);
            holder.shareVideoButton.setVisibility(View.INVISIBLE);
            holder.togglePlayback.setVisibility(View.VISIBLE);
            holder.timeText.setVisibility(View.VISIBLE);
            holder.forward15Button.setVisibility(View.VISIBLE);
            holder.timeline.setVisibility(View.INVISIBLE);
            holder.updateTogglePlaybackImage(false);
        } else {
            applyKeepScreenOn();
        }
        // The second argument is whether to shade: non-current rows are shaded only when the flag
        // is on, and the current row never is.
        if (mShadeInactiveVideos) {
            holder.updateShade(position, !isCurrentIndex, isCurrentIndex, false);
        } else {
            holder.updateShade(position, false, isCurrentIndex, false);
        }



        holder.info.setOnClickListener(onInfoClicked(position, item));
          // Moment items show their tag and time marker and hide the thumbnail; only the current
          // row's tag scrolls.
          if (item.isMoment()) {
            holder.tag.setText(item.getTag());
            holder.timeMarker.setText(FormatUtil.formatTimeInSec(item.getTimeMarker()));
            holder.momentTagContainer.setVisibility(View.VISIBLE);
            holder.setVideoThumbVisibility(position, false);

            if (isCurrentIndex) {
                holder.tag.startScroll();
            } else {
                holder.tag.stopScroll();
            }
        } else {
            holder.momentTagContainer.setVisibility(View.GONE);
        }

        updateControlsAndPlayback(holder, position);

        // Root and shade clicks go to listeners from the subclass; the shade listener is built
        // with this row's position.
        holder.root.setOnClickListener(onInactiveAreaClickListener());
        holder.shade.setOnClickListener(onGoToVideoClickListener(position));
        holder.refreshByOrientation();
        if (isLandscape()) {
            bindLandscapeItem(item, holder, position);
        }
    }

    private boolean isLandscape() {
        return Configuration.ORIENTATION_LANDSCAPE == CyteroApplication.getInstance().getResources().getConfiguration().orientation;
    }

    /**
     * The ads cover is shown when the adapter is in ads mode and this is the current video, or
     * when the item itself is an ad. For example, a non-ad item at a non-current index gets its
     * own title and an enabled container.
     */
    private void updateAdsMode(VideoViewHolder holder, int position) {
        VideoItem item = getData().getQueuedVideo(position);
        boolean isAdsMode = (isAdsMode() && getData().getCurrentVideoIndex() == position) || item.isAds();
        if (isAdsMode) {
            holder.title.setText(R.string.ads_video_title);
            holder.videoContainer.setEnabled(false);
            holder.setControlsShaded(true);
            AnimUtil.showWithFade(holder.adsLocker);
        } else {
            ViewUtil.showHtmlText(holder.title, item.getTitle());
            holder.videoContainer.setEnabled(true);
            holder.setControlsShaded(false);
            AnimUtil.hideWithFade(holder.adsLocker);
        }
    }

    /**
     * Unlike the full bind, this reads current-ness from getData(), and the shade change may
     * animate.
     */
    private void updateShade(VideoViewHolder holder, int position, boolean animate) {
        boolean isCurrentIndex = getData().isCurrentIndex(position);
        holder.updateShade(position, mShadeInactiveVideos && !isCurrentIndex, isCurrentIndex, animate);
        holder.updateCastingMessage(isCurrentIndex, false);
    }

    private void updateControlsAndPlayback(VideoViewHolder holder, int position) {
        VideoItem item = getData().getQueuedVideo(position);
        boolean isCurrentIndex = getData().isCurrentIndex(position);
        if (isCurrentIndex) {
            // Read before setCurrentVideoViewHolder replaces the holder, so
            // onPlaybackStateUpdateNeeded fires only when no current holder was registered before
            // this bind.
            boolean addEvents = getCurrentVideoViewHolder() == null;
            setCurrentVideoViewHolder(holder);
            DPLog.dt(LogTags.PLAYBACK, "Current video view holder: [%s]", holder);
            sendVideoSurfaceUpdate(position, holder.videoSurface);
            // The rating is fetched only while it is unknown, so rebinding the current row does
            // not fetch it again.
            if (!item.isRatingKnown()) {
                fetchRating(item, holder, position);
            }
            // Controls get their click and seek listeners only when this row is current.
            setupCurrentItemEvents(holder, item);
            if (addEvents && getCallbacks() != null) {
                getCallbacks().onPlaybackStateUpdateNeeded();
            }
        } else {
            holder.timeline.setVisibility(View.INVISIBLE);
            holder.controlsGradient.setVisibility(View.INVISIBLE);
            holder.topGradient.setVisibility(View.INVISIBLE);
            holder.shareVideoButton.setVisibility(View.INVISIBLE);
        }

        if (getData().isPlaylistSelected()) {
            // For playlists the subclass may request extra video info, and the bind function it
            // receives reports orientation through the adapter's own check.
            requestVideoInfoIfNeeded(position, new BindVideoItemFunction(position, holder) {
                @Override
                protected boolean isLandscape() {
                    return VideosAdapter.this.isLandscape();
                }
            });
        }

        // The spinner is shown on the current row only while preparing. A current row that is not
        // preparing keeps its spinner as it was, and non-current rows always hide it.
        if (holder.progress.getVisibility() != View.VISIBLE && isCurrentIndex && isPreparing()) {
            holder.progress.setVisibility(View.VISIBLE);
        } else if (!isCurrentIndex) {
            holder.progress.setVisibility(View.GONE);
        }
    }

    public abstract DataProvider getData();

    public abstract Callbacks getCallbacks();

    public abstract void bindLandscapeItem(VideoItem item, VideoViewHolder holder, int position);

    @Override
    public int getItemCount() {
        // The item count is the queue size, so adapter positions map directly to queue indices for
        // getQueuedVideo.
        return getData().getQueueSize();
    }

    private void setupCurrentItemEvents(VideoViewHolder holder, VideoItem item) {
        holder.videoContainer.setOnClickListener(view -> onVideoContainerClicked());
        holder.togglePlayback.setOnClickListener(view -> onTooglePLaybackClicked());
        // The positive offset makes this a 15 second (15000 ms) seek forwards, as the button's
        // name says.
        holder.forward15Button.setOnClickListener(view -> getCallbacks().onSeekBy(15000L));
        holder.shareVideoButton.setOnClickListener(view -> shareVideo(item));
        holder.timeline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls report fromUser as false and are ignored, so only
                // drags by the user seek.
                if (!fromUser) {
                    return;
                }
                if (getCallbacks() != null) {
                    getCallbacks().onSeekTo(timelineToMillis(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                DPLog.d("onStartTrackingTouch");
                VideosAdapter.this.onStartTrackingTouch();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                DPLog.d("onStopTrackingTouch");
                VideosAdapter.this.onStopTrackingTouch();
            }
        });
    }

    public abstract void onTooglePLaybackClicked();

    public abstract void onVideoContainerClicked();

    public abstract View.OnClickListener onGoToVideoClickListener(int position);

    public abstract View.OnClickListener onInactiveAreaClickListener();

    protected abstract void onStartTrackingTouch();

    protected abstract void onStopTrackingTouch();

    public abstract VideoViewHolder getCurrentVideoViewHolder();

    public abstract boolean isPreparing();

    public abstract void shareVideo(VideoItem item);

    public abstract boolean isAdsMode();

    public abstract View.OnClickListener onInfoClicked(int position, VideoItem item);


    protected abstract boolean isFragmentActive();

    public abstract void applyKeepScreenOn();

    public abstract void sendVideoSurfaceUpdate(int position, VideoSurfaceView videoSurface);

    public abstract boolean isShowChannelThumbnails();


    /**
     * Drops both callback references. Holders created afterwards get null callbacks, and a full
     * bind reads mVideoViewCallbacks, so this belongs after the last bind.
     */
    public void clearCallbacks() {
        mRateCallbacks = null;
        mVideoViewCallbacks = null;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull VideoViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Detached rows drop their thumbnail drawable, and a later full bind loads it again with
        // showImage.
        holder.videoThumb.setImageDrawable(null);
    }

    public abstract void setCurrentVideoViewHolder(VideoViewHolder v);

    public abstract void requestVideoInfoIfNeeded(int position, IBindVideoItemFunction bindFunction);

    public abstract void fetchRating(VideoItem item, VideoViewHolder holder, int position);

    /**
     * Multiplies SeekBar progress into milliseconds as an int, e.g. progress 90 becomes 90000.
     */
    private int timelineToMillis(int progress) {
        return progress * TIMELINE_FACTOR;
    }

}
