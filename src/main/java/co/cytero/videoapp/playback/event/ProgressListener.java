/*
 * Callback that receives playback progress as a long offset.
 */
package co.cytero.videoapp.playback.event;

public interface ProgressListener {
    void onProgress(long offset);
}
