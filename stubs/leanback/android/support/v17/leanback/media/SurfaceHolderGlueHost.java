/*
 * Stand-in for leanback-v17's SurfaceHolderGlueHost (leanback is not served here): a glue host with
 * a video surface; the player adapter gets the surface through this callback.
 */
package android.support.v17.leanback.media;

import android.view.SurfaceHolder;

public interface SurfaceHolderGlueHost {

    void setSurfaceHolderCallback(SurfaceHolder.Callback callback);
}
