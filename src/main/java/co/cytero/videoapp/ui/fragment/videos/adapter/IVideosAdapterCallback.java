/*
 * Declares an interface with no methods, so it adds no obligations.
 */
package co.cytero.videoapp.ui.fragment.videos.adapter;

public interface IVideosAdapterCallback {
}
