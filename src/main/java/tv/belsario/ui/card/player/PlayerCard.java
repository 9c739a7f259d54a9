/*
 * Shows a compact player card with the video in session (title, subtitle, image), the connected
 * device and its connection state, an audio control and a button that asks for an expanded player.
 * State is not stored here: each refresh reads it from the DeviceConnectionManager and
 * VideoSessionManager singletons and pushes it into the child views. Child views are built in
 * onViewCreated, so onResume and the update methods rely on that having run first. User actions
 * and this fragment's destruction are reported to one PlayerCardContract.Listener.
 */
package tv.belsario.ui.card.player;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.belsario.R;
import tv.belsario.core.devices.model.Device;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.video2.VideoSessionManager;
import tv.belsario.ui.layoutviews.LayoutFragment;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.cards.types.player.status.StatusView;
import tv.belsario.ui.views.AudioControlSeekBar;
import tv.belsario.ui.views.DeviceStatusView;
import tv.belsario.ui.views.TitledImageView;
import tv.belsario.ui.views.BelsarioImageButton;
import tv.belsario.video.VideoItem2;

public class PlayerCard extends LayoutFragment
        implements
        PlayerCardContract.View, StatusView
{

    /**
     * Receiver of extend, disconnect and destruction events; may be null, and every use checks for
     * that.
     */
    private PlayerCardContract.Listener listener;
    private TitledImageView titledImage;
    private DeviceStatusView deviceStatusView;
    private BelsarioImageButton extendButton;
    private AudioControlSeekBar audioControlSeekBar;
    /**
     * Remembers a hide request made before the view exists so onViewCreated can apply it; defaults
     * to shown.
     */
    private boolean extendButtonVisible = true;

    /**
     * Forwards a click on the extend button to the listener; with no listener the click is
     * dropped.
     */
    private View.OnClickListener extendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener != null) {
                listener.onExtendClicked();
            }
        }
    };

    /**
     * Attached to the device status view's disconnection button in onViewCreated.
     */
    private View.OnClickListener disconnectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener != null) {
                listener.onDisconnectClicked();
            }
        }
    };

    /**
     * Passes the current device, possibly null, straight to the status view, which decides how to
     * show it.
     */
    private void refreshDevice() {
        Device device = DeviceConnectionManager.getInstance().getCurrentDevice();
        deviceStatusView.setDevice(device);
    }

    private void refreshState() {
        DeviceConnectionManager.ConnectionState state = DeviceConnectionManager.getInstance().getState();
        deviceStatusView.setState(state);
    }

    /**
     * Title, subtitle and image are only replaced when a video exists, so the last shown video
     * stays on screen after the session ends, while the playing flag below is still cleared.
     */
    private void refreshPlayingVideo() {
        VideoItem2 videoItem = VideoSessionManager.getInstance().getCurrentVideo();
        if(videoItem != null && titledImage != null) {
            titledImage.setTitle(videoItem.getTitle());
            titledImage.setSubTitle(videoItem.getSubtitle());
            titledImage.loadImage(videoItem.getImageUrl());
        }
        // Evaluated even when titledImage is null, so the status view's playing state always
        // follows the session.
        deviceStatusView.setIsPlayingVideo(videoItem != null);
    }

    // ----------------------------------------------------------------------
    // Public methods and API is defined in Layout Interface
    // ----------------------------------------------------------------------

    @Override
    public void setListener(PlayerCardContract.Listener extendedPlayerListener) {
        listener = extendedPlayerListener;
    }

    /**
     * Works before or after view creation: the flag covers the later case and the null check the
     * earlier one.
     */
    public void hideExtendButton() {
        extendButtonVisible = false;
        if(extendButton != null) {
            extendButton.setVisibility(View.GONE);
        }
    }

    /**
     * Device and state are refreshed together because the status view shows both; the video is
     * left untouched.
     */
    @Override
    public void updateConnection() {
        refreshDevice();
        refreshState();
    }

    @Override
    public void onVideoStatus(VideoStatusMessage status) {
        updatePlayingVideo();
    }

    @Override
    public void updatePlayingVideo() {
        refreshPlayingVideo();
    }

    // ----------------------------------------------------------------------
    // Android Lifecycle methods
    // ----------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only inflates; child lookups wait for onViewCreated so they run against the inflated
        // hierarchy.
        View view = inflater.inflate(R.layout.vzb_fragment_unextended_player_card, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        // Super is called first, then the listener is handed this fragment so it can drop it.
        super.onDestroy();
        if(listener != null) {
            listener.onFragment(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDevice();
        refreshState();
        refreshPlayingVideo();
        // Reads the device a second time to hand its controller to the audio bar; with no device
        // the bar gets null.
        Device device = DeviceConnectionManager.getInstance().getCurrentDevice();
        audioControlSeekBar.setDeviceController(device != null ? device.controller : null);
    }

    /**
     * Delay till onViewCreated method to initialize children views
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The extend button is built in code rather than the layout and styled through a theme
        // attribute.
        extendButton = new BelsarioImageButton(getActivity(), null, R.attr.vzb_playerExtendButtonStyle);
        extendButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.vzb_ic_extend));
        extendButton.setOnClickListener(extendClickListener);
        extendButton.setContentDescription(getResources().getString(R.string.vzb_accessibility_player_controls_button));

        // Applies any hideExtendButton call that arrived before the view was created.
        extendButton.setVisibility(extendButtonVisible ? View.VISIBLE : View.GONE);

        titledImage = (TitledImageView) view.findViewById(R.id.unextendedPlayer_titledImage);
        // The button is placed inside the titled image view as its accessory, not in the card's
        // own layout.
        titledImage.addAccessoryView(extendButton);

        deviceStatusView = (DeviceStatusView) view.findViewById(R.id.unextendedPlayer_device_status);
        deviceStatusView.setOnDisconnectionButtonClickListener(disconnectClickListener);
        // The disconnect button is always shown on this card.
        deviceStatusView.showDisconnectionButton(true);

        audioControlSeekBar = (AudioControlSeekBar) view.findViewById(R.id.unextendedPlayer_audioControl);
        audioControlSeekBar.setVisibility(View.VISIBLE);
    }

}
