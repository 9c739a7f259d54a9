/*
 * Turns a rate button's checked change into a rating action. A logged-out user gets the welcome
 * screen. Otherwise, checking rates the video with the like flag fixed at construction, and
 * unchecking removes the rating.
 */
package co.cytero.videoapp.ui.fragment.videos.adapter;

import co.cytero.core.api.model.VideoItem;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.ui.view.ImageCheckButton;

public class RateButtonClickListener implements ImageCheckButton.OnCheckedChangeListener {
    final VideoViewHolder mHolder;
    final VideoItem mVideo;
    final boolean mIsLiked;
    final RateCallbacks mRateCallbacks;

    public RateButtonClickListener(VideoViewHolder holder, VideoItem video, boolean is_liked, RateCallbacks rateCallbacks) {
        mHolder = holder;
        mVideo = video;
        mIsLiked = is_liked;
        mRateCallbacks = rateCallbacks;
    }
    @Override
    public void onCheckedChanged(boolean b) {
        // The login check comes first, so for a logged-out user neither rate nor unrate runs,
        // whichever way the button toggled.
        if (!Session.getInstance().isLoggedIn())
            mRateCallbacks.showWelcomeScreen();
        else {
            if (b)
                mRateCallbacks.rate(mVideo, mIsLiked, mHolder);
            else
                mRateCallbacks.unrate(mVideo);
        }
    }
}
