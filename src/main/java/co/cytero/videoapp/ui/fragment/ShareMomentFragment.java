/*
 * Shows one saved moment of a video: its title, tag, time marker and a preview image, with buttons
 * to share a link to the moment, to make and then share a GIF, or to close. newInstance packs the
 * moment, video, source and thumbnail URL into arguments. onCreate injects the repository and
 * reads the moment and video back, and onActivityCreated fills the bound views and wires the
 * buttons. The preview is sized only after the container is measured, and both sharing paths need
 * a logged-in session; without one they open the welcome screen instead.
 */
package co.cytero.videoapp.ui.fragment;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.cytero.common.analytics.ShareType;
import co.cytero.common.data.IDataRepository;
import co.cytero.core.api.model.Moment;
import co.cytero.core.api.model.VideoGroup;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.AnalyticsHelper;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.WelcomeActivity;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.ui.util.AlertHelper;
import co.cytero.videoapp.util.FormatUtil;
import co.cytero.videoapp.util.RequestCodes;
import co.cytero.videoapp.util.ShareHelper;
import co.cytero.videoapp.util.ShareUrlHelper;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;

import javax.inject.Inject;

public class ShareMomentFragment extends BaseMomentFragment {
    /**
     * Argument keys. ARG_THUMB's value is stored with putSerializable, and because it is a String,
     * showFrame can read it back with getString.
     */
    private static final String ARG_MOMENT = "moment";
    private static final String ARG_VIDEO = "video";
    private static final String ARG_THUMB = "thumb";

    @Inject
    public IDataRepository mDataRepository;

    @BindView(R.id.video_title)
    protected TextView mVideoTitleView;
    @BindView(R.id.tag)
    protected TextView mTagText;
    @BindView(R.id.time_marker)
    protected TextView mTimeMarkerView;
    @BindView(R.id.create_gif)
    protected Button mGifButton;
    @BindView(R.id.share_moment)
    protected View mShareMomentButton;
    @BindView(R.id.continue_watching)
    protected Button mContinueButton;
    @BindView(R.id.network_image)
    protected SimpleDraweeView mNetworkImageView;
    @BindView(R.id.preview_container)
    protected FrameLayout mPreviewContainer;

    private Moment mMoment;
    private VideoItem mVideo;
    /**
     * Taken once from the shared Session instance; login state is checked on each click, not when
     * the fragment is created.
     */
    private Session mSession = Session.getInstance();

    /**
     * Builds on the base class's createArgs(source). Moment and video go in with putSerializable,
     * so both must be Serializable. A null or empty thumb leaves the network preview unused when
     * there is no local frame.
     */
    public static ShareMomentFragment newInstance(VideoItem video, Moment moment, String source, String thumb) {
        Bundle arguments = createArgs(source);
        arguments.putSerializable(ARG_MOMENT, moment);
        arguments.putSerializable(ARG_VIDEO, video);
        arguments.putSerializable(ARG_THUMB, thumb);

        ShareMomentFragment fragment = new ShareMomentFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_share_moment, container, false);
        // Fills the @BindView fields and binds the share_moment click; none of those views can be
        // used until this has run.
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before createGif or any other use of mDataRepository, which stays null until
        // injection.
        CyteroApplication.getInstance().getAppComponent().inject(this);

        Bundle arguments = getArguments();
        // getArguments() is used without a null check, so the fragment must be built through
        // newInstance.
        mMoment = (Moment)arguments.getSerializable(ARG_MOMENT);
        mVideo = (VideoItem)arguments.getSerializable(ARG_VIDEO);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mVideoTitleView.setText(mVideo.getTitle());
        mTagText.setText(mMoment.getTag());
        // The moment's time marker is formatted by FormatUtil.formatTimeInSec and placed into
        // share_time_marker_format.
        mTimeMarkerView.setText(getString(R.string.share_time_marker_format, FormatUtil.formatTimeInSec(mMoment.getTimeMarker())));

        // Posted so that showFrame runs after layout, when the container's getMeasuredWidth gives
        // a real width instead of 0.
        mPreviewContainer.post(this::showFrame);

        // With gif_enabled off, the GIF button is removed and the share button switches to the
        // btn_solid background.
        if (!getResources().getBoolean(R.bool.gif_enabled)) {
            mGifButton.setVisibility(View.GONE);
            mShareMomentButton.setBackgroundResource(R.drawable.btn_solid);
        }

        setupEvents();
    }

    private void setupEvents() {
        mContinueButton.setOnClickListener(view -> dismiss());

        // This first listener starts GIF creation. After a successful creation, createGif replaces
        // it with one that shares the GIF, so later clicks do not create the GIF again.
        mGifButton.setOnClickListener(view -> {
            if (mSession.isLoggedIn())
                createGif();
            else
                WelcomeActivity.showWelcome(getActivity(), "app");
        });
    }

    /**
     * Asks the repository for a GIF of the video at the moment's time marker and handles the
     * result on the main thread. The loading indicator is hidden on every outcome. A failed
     * response and a stream error show the same toast and leave the button listener unchanged, so
     * the next click tries again.
     */
    private void createGif() {
        showLoadingProgress();
        disposeOnDismiss(mDataRepository.createGif(mVideo.getUid(), mMoment.getTimeMarker())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            hideLoadingProgress();

                            if (response.isSuccess()) {
                                // On success the GIF plays in the network preview, and the button
                                // text changes to share_gif.
                                showGif(response.getUrl());

                                mGifButton.setText(R.string.share_gif);
                                //In case of error here we should alert user and try again to create gif on click
                                //in case of success - we do next thing
                                mGifButton.setOnClickListener(view -> shareGif(response.getUrl()));
                            } else {
                                AlertHelper.toast(getContext(), R.string.error_gif_not_available);
                            }
                        },
                        e -> {
                            hideLoadingProgress();
                            AlertHelper.toast(getContext(), R.string.error_gif_not_available);
                        }
                ));
    }

    /**
     * A local frame file, if the base class holds one, is loaded with Glide into mMomentPreview
     * and sized at once. Otherwise the thumbnail URL is loaded with Fresco, and the container is
     * sized only when the final image is set. With no frame file and an empty or null URL, nothing
     * changes.
     */
    private void showFrame() {
        if (mFrameFilePath != null) {
            Glide.with(getContext()).load(mFrameFilePath).into(mMomentPreview);
            setPreviewContainerSize();
        }
        else {
            Bundle arguments = getArguments();
            String url = arguments.getString(ARG_THUMB);
            if (!TextUtils.isEmpty(url)) {
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(url))
                        .setControllerListener(new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                setPreviewContainerSize();
                            }
                        })
                        .build();
                mNetworkImageView.setController(controller);
                mNetworkImageView.setVisibility(View.VISIBLE);
                // Hides the local preview so only the network image shows.
                mMomentPreview.setVisibility(View.GONE);
            }
        }
    }

    private void setPreviewContainerSize() {
        // keep a 16:9 aspect ratio based on the measured width
        int height = mPreviewContainer.getMeasuredWidth() * 9 / 16;
        int width = mPreviewContainer.getMeasuredWidth();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        mPreviewContainer.setLayoutParams(params);
    }

    /**
     * Loads the GIF URL into the same network view with animation auto-play on, and resizes the
     * container once the final image arrives; mMomentPreview's visibility is left as it is.
     */
    private void showGif(String url) {
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(url))
                    .setAutoPlayAnimations(true)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        setPreviewContainerSize();
                    }
                })
                .build();

        mNetworkImageView.setController(controller);
        mNetworkImageView.setVisibility(View.VISIBLE);
    }

    private void shareGif(String url) {
        DataProvider dataProvider = DataProvider.getInstance();
        VideoGroup channel = dataProvider.getChannel();
        // The analytics group is the current channel, or the playlist when no channel is set; no
        // moment id is passed for a GIF share.
        AnalyticsHelper.shareEvent(channel != null ? channel : DataProvider.getInstance().getPlaylist(), null, ShareType.GIF, mVideo);
        // A GIF share uses the request code of moment shares.
        ShareHelper.share(getActivity(), RequestCodes.SHARE_MOMENT, getString(R.string.share_gif_text_format, url, getString(R.string.app_name), getString(R.string.share_app_url)));
    }

    /**
     * The view binding calls this through a debounced listener. It builds the text from the
     * formatted time marker and the current group tag, logs a moment share with the moment id,
     * then shortens the moment URL and shares it. The loading indicator is hidden when the
     * shortening stream emits.
     */
    @OnClick(R.id.share_moment)
    protected void shareMoment() {
        DPLog.checkpoint();
        if (mSession.isLoggedIn()) {
            showLoadingProgress();
            DataProvider dataProvider = DataProvider.getInstance();
            String tag = dataProvider.getCurrentGroupTag();
            String url = dataProvider.getShareMomentUrl(getResources(), mVideo, mMoment.getId());
            String text = getString(R.string.share_moment_text_format,
                    FormatUtil.formatTimeInSec(mMoment.getTimeMarker()), tag, getString(R.string.app_name), getString(R.string.share_app_url));

            VideoGroup channel = dataProvider.getChannel();
            // Uses the same channel-or-playlist fallback as shareGif.
            AnalyticsHelper.shareEvent(channel != null ? channel : DataProvider.getInstance().getPlaylist(), mMoment.getId(), ShareType.MOMENT, mVideo);

            disposeOnDismiss(new ShareUrlHelper().shareShortenedUrl(getActivity(), RequestCodes.SHARE_MOMENT, url, text)
                    .subscribe(o -> hideLoadingProgress())
            );
        }
        else
            WelcomeActivity.showWelcome(getActivity(), "app");
    }
}
