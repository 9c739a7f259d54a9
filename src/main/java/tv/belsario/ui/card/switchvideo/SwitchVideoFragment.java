/*
 * Shows a confirmation card asking whether to replace the video playing on the device with a
 * requested one: a picture of each and a sentence naming both. onCreate loads the format string
 * and placeholder titles, onViewCreated binds the buttons and child views, and onResume or refresh
 * then reads the current and requested videos from VideoSessionManager, starts image loads and
 * rebuilds the sentence. Both buttons share one onClick, which routes cancel and confirm to the
 * listener.
 */
package tv.belsario.ui.card.switchvideo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import tv.belsario.R;
import tv.belsario.video2.VideoSessionManager;
import tv.belsario.ui.layoutviews.LayoutFragment;
import tv.belsario.ui.views.BelsarioTelevisionView;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.video.VideoItem2;

/**
 * Layout Responsibility:
 *   - Asks user to confirm or cancel switching the video playing on the device
 *
 *
 * Events
 * ======
 *   - confirm: User confirmed to switch video on device
 *   - cancel: User cancelled to switch video on device
 *
 */
public class SwitchVideoFragment extends LayoutFragment
        implements
        View.OnClickListener,
        SwitchVideoContract.View
{

    private static final String TAG = "a";


    /**
     * Format resource filled with the current title as first argument and the requested title as
     * second.
     */
    private String detailsFormat;
    /**
     * Text put into the sentence; keeps its last value when the session has no matching video,
     * starting from the placeholders set in onCreate.
     */
    private String currentVideoTitle;
    private String requestedVideoTitle;

    // - - - - - - - - - - - - - - - - - - - - - - - - -
    //     User Interface Components
    // - - - - - - - - - - - - - - - - - - - - - - - - -
    private BelsarioTelevisionView currentVideoView;
    private BelsarioTelevisionView requestedVideoView;
    private TextView bodyText;

    private SwitchVideoContract.Listener listener;

    /**
     * Requested video first, then current; the sentence is rebuilt after each, so it ends with
     * both titles up to date.
     */
    private void refreshVideoTitles() {
        updateRequestedVideo();
        updateCurrentVideo();
    }

    private void updateCurrentVideo() {
        VideoItem2 videoItem = VideoSessionManager.getInstance().getCurrentVideo();
        // With no current video the image and title are left as they were, but the sentence is
        // still rebuilt below.
        if (videoItem != null) {
            Logger.d(TAG, "Current Video Info = " + videoItem.toString());
            String imageUrl = videoItem.getImageUrl();
            if(!imageUrl.isEmpty()) {
                // Image loading finishes asynchronously; the view only switches to showing the
                // image once the callback reports success.
                currentVideoView.loadImage(imageUrl, new ICommandCallback() {

                    public void onImageLoaded(Boolean result) {
                        currentVideoView.showImage();
                    }
                    
                    @Override
                    public void onFailure(BelsarioError belsarioError) {

                    }

                    @Override
                    public void onSuccess(Object o) {
                        // Any success shows the image; the Boolean is passed on but not used to
                        // decide.
                        onImageLoaded((Boolean) o);
                    }
                });
            }

            if (!videoItem.getTitle().isEmpty()) {
                // Titles are quoted, e.g. a title of News becomes 'News'; an empty title falls
                // back to generic wording.
                currentVideoTitle = "'" + videoItem.getTitle() + "'";
            } else {
                currentVideoTitle = "A video";
            }
        }

        updateBody();
    }

    private void updateRequestedVideo() {
        // Mirrors updateCurrentVideo but reads the requested video and fills the second picture
        // and title.
        VideoItem2 videoItem = VideoSessionManager.getInstance().getRequestedVideo();
        if (videoItem != null) {
            Logger.d(TAG, "Requested Video Info = " + videoItem.toString());
            String imageUrl = videoItem.getImageUrl();
            if (!imageUrl.isEmpty()) {
                requestedVideoView.loadImage(imageUrl, new ICommandCallback() {

                    public void onImageLoaded(Boolean result) {
                        requestedVideoView.showImage();
                    }


                    @Override
                    public void onFailure(BelsarioError belsarioError) {

                    }

                    @Override
                    public void onSuccess(Object o) {
                        onImageLoaded((Boolean) o);
                    }
                });
            }

            if (!videoItem.getTitle().isEmpty()) {
                requestedVideoTitle = "'" + videoItem.getTitle() + "'";
            } else {
                // This fallback differs from the onCreate placeholder, which has a leading "the".
                requestedVideoTitle = "requested video";
            }
        }

        updateBody();
    }

    private void updateBody() {
        // Depends on onCreate for the format and on onViewCreated for bodyText, so it is only
        // reached from onResume or refresh.
        String message = String.format(detailsFormat, currentVideoTitle, requestedVideoTitle);
        bodyText.setText(message);
    }

    // ----------------------------------------------------------------------
    // Notify Listener
    // ----------------------------------------------------------------------

    private void notifyCancel() {
        // Clicks with no listener set are ignored.
        if(listener != null) {
            listener.onCancel();
        }
    }

    private void notifyConfirm() {
        if(listener != null) {
            listener.onConfirm();
        }
    }

    // ----------------------------------------------------------------------
    // Public methods and API is defined in Layout Interface
    // ----------------------------------------------------------------------

    @Override
    public void setListener(SwitchVideoContract.Listener switchVideoListener) {
        listener = switchVideoListener;
    }

    @Override
    public void refresh() {
        // Lets the owner re-read the session after the requested video changes while the card is
        // on screen.
        refreshVideoTitles();
    }

    // ----------------------------------------------------------------------
    // Android Lifecycle methods
    // ----------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here rather than in a view callback so the format is ready before the first
        // refresh in onResume.
        detailsFormat = getResources().getString(R.string.vzb_video_switch_details);
        currentVideoTitle = "A video";
        requestedVideoTitle = "the requested video";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.vzb_fragment_switch_video, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands this fragment back to the listener after destruction so the owner can release it.
        if(listener != null) {
            listener.onFragment(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshVideoTitles();
    }

    /**
     * Delay till onViewCreated method to initialize children views
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set on click listeners
        Button btn = (Button)view.findViewById(R.id.vzb_switchVideo_cancelButton);
        // This fragment is the click listener for both buttons; onClick tells them apart by view
        // id.
        btn.setOnClickListener(this);
        Button btn2 = (Button)view.findViewById(R.id.vzb_switchVideo_confirmSwitchButton);
        btn2.setOnClickListener(this);

        // Intialize children view variable to enable future updates
        currentVideoView = (BelsarioTelevisionView)view.findViewById(R.id.vzb_switchVideo_currentVideoTelevisionView);
        // Kept as fields so later refreshes can update the pictures and text without new lookups.
        requestedVideoView = (BelsarioTelevisionView)view.findViewById(R.id.vzb_switchVideo_requestedVideoTelevisionView);
        bodyText = (TextView) view.findViewById(R.id.vzb_switchVideo_bodyTextView);
    }

    // ----------------------------------------------------------------------
    // OnClickListener methods
    // ----------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Any other id is ignored.
        if (id == R.id.vzb_switchVideo_cancelButton) {
            notifyCancel();
        } else if (id == R.id.vzb_switchVideo_confirmSwitchButton) {
            notifyConfirm();
        }
    }

}
