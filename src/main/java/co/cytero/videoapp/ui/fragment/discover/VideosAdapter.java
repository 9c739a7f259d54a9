/*
 * Adapter for discovery video thumbnails; each holder it creates gets the adapter's channel, the
 * discovery callbacks and a video-info flag.
 */
package co.cytero.videoapp.ui.fragment.discover;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.cytero.core.api.model.Channel;
import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.adapter.listadapter.BaseVideosAdapter;
import co.cytero.videoapp.util.AppSettings;

public class VideosAdapter extends BaseVideosAdapter {

    private InnerDiscoveryCallbacks mDiscoveryCallbacks;
    /**
     * Read once when the adapter is built, so every holder from this adapter uses the same value.
     */
    private boolean showVideoInfo = AppSettings.isVideoInfoEnabled();

    VideosAdapter(Channel channel, InnerDiscoveryCallbacks callbacks) {
        super(channel);
        mDiscoveryCallbacks = callbacks;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView add the view itself while still
        // using the parent's layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video_thumb, parent, false);
        return new VideoViewHolder(itemView, getChannel(), mDiscoveryCallbacks, showVideoInfo);
    }

}
