/*
 * Base for binders that fill a RecyclerView holder for one of three group kinds; `type` holds the
 * TYPE_ constant passed in.
 */
package co.cytero.videoapp.ui.fragment.discover;

import android.support.v7.widget.RecyclerView;

abstract class VideoGroupBinder {

    static final int TYPE_VIDEO = 1;
    static final int TYPE_FEATURED = 2;
    static final int TYPE_PLAYLISTS = 3;

    int type;

    VideoGroupBinder(int type) {
        this.type = type;
    }

    abstract void bind(RecyclerView.ViewHolder holder,
                       InnerDiscoveryCallbacks innerDiscoveryCallbacks);

}
