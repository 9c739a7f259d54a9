/*
 * Declares a single callback that receives a VideoItem to bind.
 */
package co.cytero.videoapp.ui.fragment.videos.adapter;

import co.cytero.core.api.model.VideoItem;

public interface IBindVideoItemFunction {
    void bind(VideoItem video);
}
