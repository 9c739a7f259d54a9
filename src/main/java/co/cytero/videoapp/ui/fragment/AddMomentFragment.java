/*
 * Screen where the user tags a point in a video with text and saves it as a moment. newInstance
 * packs the video id, title, time marker and channel code into arguments, and onCreate injects
 * dependencies and reads them back. onActivityCreated sizes the frame preview and wires up the
 * hashtag buttons, text field, save and close. Saving calls the data repository. On success it
 * dismisses and passes the new Moment to the host activity's Callbacks; on failure it shows a
 * toast.
 */
package co.cytero.videoapp.ui.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.cytero.common.data.IDataRepository;
import co.cytero.core.api.model.Moment;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.ui.util.AlertHelper;
import co.cytero.videoapp.ui.util.TrimInputFilter;
import co.cytero.videoapp.ui.util.ViewUtil;
import co.cytero.videoapp.util.ActivityUtil;

import com.bumptech.glide.Glide;

import io.reactivex.android.schedulers.AndroidSchedulers;

import javax.inject.Inject;

/**
 * Add user moment
 */

public class AddMomentFragment extends BaseMomentFragment {

    private static final String ARG_VIDEO_UID = "video_uid";
    private static final String ARG_VIDEO_TITLE = "video_title";
    private static final String ARG_TIME_MARKER = "time_marker";

    /**
     * Host activity, cast in onActivityCreated and cleared in onDetach. Results are delivered only
     * while it is non-null.
     */
    private Callbacks mCallbacks;

    @Inject
    public IDataRepository mDataRepository;

    @BindView(R.id.hashtag_love)
    protected Button mLoveHashtagButton;

    @BindView(R.id.hashtag_wtf)
    protected Button mWtfHashtagButton;

    @BindView(R.id.hashtag_omg)
    protected Button mOmgHashtagButton;

    @BindView(R.id.hashtag_yolo)
    protected Button mYoloHashtagButton;

    @BindView(R.id.hashtag_lol)
    protected Button mLolHashtagButton;

    @BindView(R.id.tag)
    protected EditText mTagText;

    @BindView(R.id.btn_save_moment)
    protected ImageButton mSaveButton;

    @BindView(R.id.close)
    protected ImageButton mCloseButton;

    private String mVideoUid;
    private String mVideoTitle;
    /**
     * Playback position the moment is pinned to, passed unchanged to the repository and to the new
     * Moment.
     */
    private long mTimeMarker;

    public static AddMomentFragment newInstance(String videoUid, String videoTitle, long timeMarker, String channelCode) {
        // Starts from the bundle createArgs builds for the channel code, then adds the video
        // fields to that same bundle.
        Bundle args = createArgs(channelCode);
        args.putString(ARG_VIDEO_UID, videoUid);
        args.putString(ARG_VIDEO_TITLE, videoTitle);
        args.putLong(ARG_TIME_MARKER, timeMarker);

        AddMomentFragment fragment = new AddMomentFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen here so mDataRepository is set before saveMoment can use it.
        CyteroApplication.getInstance().getAppComponent().inject(this);

        // Expects the arguments that newInstance sets; the three reads below depend on them.
        Bundle args = getArguments();
        mVideoUid = args.getString(ARG_VIDEO_UID);
        mVideoTitle = args.getString(ARG_VIDEO_TITLE);
        mTimeMarker = args.getLong(ARG_TIME_MARKER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_moment, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException if the host activity does not implement Callbacks.
        mCallbacks = (Callbacks) getActivity();

        // Posting defers the work until the preview has been laid out, so getMeasuredWidth returns
        // the real width rather than zero.
        mMomentPreview.post(() -> {
            if (mFrameFilePath != null) {
                Glide.with(getContext()).load(mFrameFilePath).into(mMomentPreview);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the frame's dimensions into options, without decoding any pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mFrameFilePath, options);
                DPLog.d("Frame size: %s x %s", options.outWidth, options.outHeight);
                DPLog.d("Preview size: %s x %s", mMomentPreview.getMeasuredWidth(), mMomentPreview.getMeasuredHeight());

                // Update preview size according to its aspect ratio
                int height = options.outHeight * mMomentPreview.getMeasuredWidth() / options.outWidth;
                // Height keeps the frame's aspect ratio at the preview's width. For example, a
                // 1280x720 frame in a 640-wide preview gives 720*640/1280 = 360. Multiplying
                // before dividing keeps the integer math exact.
                int width = mMomentPreview.getMeasuredWidth();
                mMomentPreview.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            }
        });

        setupFields();
        setupEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focuses the tag field and shows the keyboard each time the screen resumes; onPause hides
        // it again.
        ActivityUtil.showSoftKeyboardNow(getActivity(), mTagText);
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityUtil.hideSoftKeyboard(getActivity(), mTagText);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    private void setupFields() {
        updateMaxLines(mLoveHashtagButton);
        updateMaxLines(mWtfHashtagButton);
        updateMaxLines(mOmgHashtagButton);
        updateMaxLines(mYoloHashtagButton);
        updateMaxLines(mLolHashtagButton);
    }

    private void updateMaxLines(Button button) {
        // Labels that contain a space, such as two words, may wrap to two lines. Single-word
        // labels are held to one line.
        if (button.getText().toString().split(" ").length > 1) {
            button.setMaxLines(2);
        } else {
            button.setMaxLines(1);
        }
    }

    private void setupEvents() {
        mLoveHashtagButton.setOnClickListener(new HashTagClickListener(getString(R.string.hashtag_love)));
        mWtfHashtagButton.setOnClickListener(new HashTagClickListener(getString(R.string.hashtag_wtf)));
        mOmgHashtagButton.setOnClickListener(new HashTagClickListener(getString(R.string.hashtag_omg)));
        mYoloHashtagButton.setOnClickListener(new HashTagClickListener(getString(R.string.hashtag_yolo)));
        mLolHashtagButton.setOnClickListener(new HashTagClickListener(getString(R.string.hashtag_lol)));

        mSaveButton.setOnClickListener(v -> saveMoment());

        mTagText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save is enabled only while the field holds at least one character.
                mSaveButton.setEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        mCloseButton.setOnClickListener(v -> dismiss());

        // setFilters replaces any filters set in the layout, so TrimInputFilter is the only one
        // left.
        mTagText.setFilters(new InputFilter[] { new TrimInputFilter() });
    }

    private void saveMoment() {
        ActivityUtil.hideSoftKeyboard(getActivity(), mTagText);
        // Progress is hidden again in both the success and the error handlers below.
        showLoadingProgress();

        String username = Session.getInstance().getUserId();
        String tag = ViewUtil.getText(mTagText);

        // Results are observed on the main thread because both handlers touch views. The
        // subscription is handed to disposeOnDismiss.
        disposeOnDismiss(mDataRepository.addMoment(mVideoUid, username, mTimeMarker, tag)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            hideLoadingProgress();
                            // If the host has already detached, the response is dropped and the
                            // screen stays open.
                            if (mCallbacks != null) {
                                dismiss();
                                // The moment is built locally from the id in the response plus the
                                // values that were sent.
                                mCallbacks.onMomentAdded(mVideoUid, new Moment(response.getId(), username, mTimeMarker, tag));
                            }
                        },
                        e -> {
                            hideLoadingProgress();
                            AlertHelper.toast(this, R.string.error_adding_moment);
                        }));
    }

    /**
     * Appends a hashtag to the tag field. For hashtag x, the text wow becomes wow #x with a
     * trailing space, and an empty field becomes #x with a trailing space. Text that already ends
     * in a space gets no extra one.
     */
    private class HashTagClickListener implements View.OnClickListener {
        private final String mHashtag;

        HashTagClickListener(String hashtag) {
            mHashtag = hashtag;
        }

        @Override
        public void onClick(View v) {
            String currentText = ViewUtil.getText(mTagText);
            StringBuilder newText = new StringBuilder();

            if (!TextUtils.isEmpty(currentText)) {
                newText.append(currentText);
                if (!currentText.endsWith(" ")) {
                    newText.append(" ");
                }
            }

            newText.append("#").append(mHashtag).append(" ");

            mTagText.setText(newText.toString());
            // Moves the cursor to the end so typing continues after the inserted tag.
            mTagText.setSelection(newText.length());
        }
    }

    public interface Callbacks {
        void onMomentAdded(String videoUid, Moment moment);
    }

}
