/*
 * Stand-in for leanback-v17's PlaybackRowPresenter (leanback is not served here): the presenter of
 * a playback screen's controls row; clicked actions go to its OnActionClickedListener.
 */
package android.support.v17.leanback.widget;

public abstract class PlaybackRowPresenter extends RowPresenter {

    private OnActionClickedListener mOnActionClickedListener;

    public PlaybackRowPresenter() {
        setHeaderPresenter(null);
        setSelectEffectEnabled(false);
    }

    public void setOnActionClickedListener(OnActionClickedListener listener) {
        mOnActionClickedListener = listener;
    }

    public OnActionClickedListener getOnActionClickedListener() {
        return mOnActionClickedListener;
    }
}
