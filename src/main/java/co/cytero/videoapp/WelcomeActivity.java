/*
 * Shows the welcome screen: a four-page pager that advances on its own, a looping landing video
 * behind it, a terms line with tappable links, and skip and email-login buttons. The
 * EXTRA_SENDER_SCREEN extra chooses between two modes. With a non-empty value the screen returns a
 * result to its caller. Without one it is the entry point and hands off to MainActivity in a new
 * task. Auto-scroll is a single Runnable posted on mHandler; it is re-armed when the pager goes
 * idle and removed on drag or in onStop. In entry mode, DataProvider state is saved and restored
 * across recreation.
 */
package co.cytero.videoapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Annotation;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.cytero.core.util.AnalyticsHelper;
import co.cytero.core.util.DPLog;
import co.cytero.core.util.Screen;
import co.cytero.core.util.ScreenSelection;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.playback.local.PlayerFactory;
import co.cytero.videoapp.playback.local.CyteroLocalPlayer;
import co.cytero.videoapp.ui.util.LinkSpan;
import co.cytero.videoapp.ui.view.FullScreenVideoView;
import co.cytero.videoapp.util.ActivityUtil;
import co.cytero.videoapp.util.LogTags;
import co.cytero.videoapp.util.RequestCodes;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.viewpagerindicator.CirclePageIndicator;

public class WelcomeActivity extends AppCompatActivity {

    /**
     * Bundle key for the DataProvider state that onSaveInstanceState writes and onCreate reads
     * back.
     */
    private static final String STATE_DATA = "data";

    /**
     * Values callers pass as the from argument. Any non-empty one puts the screen in result mode,
     * as isFromApp shows.
     */
    public static final String FROM_APP = "app";
    public static final String FROM_SUBSCRIPTION = "subscription";
    public static final String FROM_RATE = "rate";

    public static final String EXTRA_SENDER_SCREEN = "sender_screen";
    /**
     * Milliseconds between automatic page changes.
     */
    private static final long AUTO_SCROLL_INTERVAL = 5000;

    private CyteroLocalPlayer mPlayer;

    /**
     * Present only in layouts that include the logo. Whether it exists decides which adapter
     * onCreate installs.
     */
    @Nullable
    @BindView(R.id.logo)
    protected View mLogoView;
    @BindView(R.id.terms)
    protected TextView mTermsTextView;
    @BindView(R.id.video)
    protected FullScreenVideoView mVideoView;
    @BindView(R.id.pages)
    protected ViewPager mViewPager;
    @BindView(R.id.page_indicator)
    protected CirclePageIndicator mPageIndicator;

    /**
     * Resolved in onCreate before bindTermsText runs, which hands it to each link span.
     */
    private int mLinkTextColor;
    private Handler mHandler = new Handler();
    /**
     * Sender screen from the launch intent. Null or empty means the activity was opened as the app
     * entry point.
     */
    private String mExtraFrom;

    /**
     * Advances one page and reposts itself, so once posted it keeps running until it is removed.
     * The modulus 4 matches the page count of both adapters: from page 3, (3 + 1) % 4 wraps to
     * page 0.
     */
    private Runnable mAutoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % 4, true);
            mHandler.postDelayed(this, AUTO_SCROLL_INTERVAL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // The player is created before any surface exists. Playback starts only once the
        // TextureView reports a surface.
        mPlayer = PlayerFactory.createPlayer(this, null);

        Intent intent = getIntent();
        if (intent != null) {
            mExtraFrom = intent.getStringExtra(EXTRA_SENDER_SCREEN);
        }

        // Binding has to follow setContentView, and every bound view field is first used after
        // this call.
        ButterKnife.bind(this);

        // With a logo, the portrait adapter pads each page by the logo's bottom edge. That edge is
        // known only after layout, so the adapter is set in a task posted to run after the first
        // layout pass.
        if (mLogoView != null) {
            mLogoView.post(() -> {
                mViewPager.setAdapter(new PortWelcomeAdapter());
                mPageIndicator.setViewPager(mViewPager);
            });
        } else {
            mViewPager.setAdapter(new LandWelcomeAdapter());
            mPageIndicator.setViewPager(mViewPager);
        }

        mLinkTextColor = ContextCompat.getColor(this, R.color.accent2);

        bindTermsText();
        setupEvents();
        // Starts the first auto-scroll cycle; the pager's scroll-state listener arms the later
        // ones.
        setupAutoScroll();

        // Every available or resized surface restarts the landing video on it, and losing the
        // surface stops the player.
        mVideoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                DPLog.checkpoint(LogTags.PLAYBACK);
                startLandingVideo(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                DPLog.checkpoint(LogTags.PLAYBACK);
                startLandingVideo(surface);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                DPLog.checkpoint(LogTags.PLAYBACK);
                mPlayer.stop();
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        // Restores DataProvider only in entry mode, matching onSaveInstanceState, which writes the
        // state under the same condition.
        if (savedInstanceState != null && !isFromApp()) {
            DataProvider.SavedState savedState = savedInstanceState.getParcelable(STATE_DATA);
            if (savedState != null) {
                DataProvider.getInstance().restore(savedState);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        DPLog.dt(LogTags.LIFECYCLE, "Welcome.onActivityResult requestCode=[%d], resultCode=[%d]", requestCode, resultCode);
        // AUTH: the email login started in onLoginClick
        if (requestCode == RequestCodes.AUTH && resultCode == RESULT_OK) {
            // In result mode, a successful login returns the launching intent, with the login
            // result's extras merged in, to the caller. In entry mode it opens MainActivity
            // instead. Other request codes and cancelled logins leave this screen open.
            if (isFromApp()) {
                Intent resultIntent = getIntent();
                if (data != null) {
                    resultIntent.putExtras(data);
                }
                setResult(RESULT_OK, resultIntent);
                finish();
            } else {
                goToVideos(data);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops auto-scroll while the screen is not visible, so the runnable stops reposting
        // itself.
        mHandler.removeCallbacks(mAutoScrollRunnable);
    }

    private void goToVideos(Intent data) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // These flags make MainActivity the root of a new task, and finishAffinity below closes
        // this activity and the ones beneath it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        // The launch intent's extras are copied first, so a login result extra with the same key
        // overwrites the copied value.
        ActivityUtil.copyIntentExtras(intent, getIntent());
        if (data != null) {
            intent.putExtras(data);
        }
        startActivity(intent);
        finishAffinity();
    }

    private void startLandingVideo(SurfaceTexture surface) {
        // When show_landing_video is false the video view is hidden and nothing plays.
        if (!getResources().getBoolean(R.bool.show_landing_video)) {
            mVideoView.setVisibility(View.GONE);
        } else {
            // Looks up a raw resource named landing at runtime. getIdentifier returns 0 when it is
            // absent; then no video plays, but the view stays visible.
            int id = getResources().getIdentifier("landing", "raw", getPackageName());
            if (id != 0) {
                mPlayer.initRawLoopedPlayback(this, id, new SimpleExoPlayer.VideoListener() {
                    @Override
                    public void onVideoSizeChanged(final int width, final int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                        mVideoView.setVideoSize(width, height);
                    }

                    @Override
                    public void onRenderedFirstFrame() {

                    }
                });
                // A new Surface wraps the texture on each call, so each call rebinds playback to
                // the current texture.
                mPlayer.setPlaybackSurface(new Surface(surface));
            }
        }
    }

    private void bindTermsText() {
        // The cast requires the terms string to contain markup. A string resource without spans
        // comes back as a String, and the cast would throw ClassCastException.
        SpannedString message = (SpannedString) getText(R.string.terms);

        // Annotations are read from the original message while link spans go onto this copy, so
        // the loop never sees the spans it adds.
        SpannableString spannable = new SpannableString(message);

        Annotation[] spans = message.getSpans(0, message.length(),
                Annotation.class);

        for (Annotation annotation : spans) {
            // Only annotations with key link and value termsOfServices or privacyPolicy become
            // links, and each link covers exactly its annotation's range. An annotation over
            // characters 10 to 26 yields a link over 10 to 26.
            if (annotation.getKey().equals("link")) {
                switch (annotation.getValue()) {
                    case "termsOfServices":
                        spannable.setSpan(new UrlLinkSpan(mLinkTextColor, R.string.terms_url),
                                message.getSpanStart(annotation),
                                message.getSpanEnd(annotation),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "privacyPolicy":
                        spannable.setSpan(new UrlLinkSpan(mLinkTextColor, R.string.privacy_url),
                                message.getSpanStart(annotation),
                                message.getSpanEnd(annotation),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    default:
                        break;
                }
            }
        }

        // LinkMovementMethod is what lets the spans receive clicks. The transparent highlight
        // colour hides the tint shown on tap.
        mTermsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mTermsTextView.setText(spannable, TextView.BufferType.SPANNABLE);
        mTermsTextView.setHighlightColor(Color.TRANSPARENT);
    }

    private boolean isFromApp() {
        return !TextUtils.isEmpty(mExtraFrom);
    }

    private void setupEvents() {
        // Dragging or settling cancels the pending step, and returning to idle posts a fresh one.
        // The next automatic change therefore comes a full interval after the user stops swiping.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    setupAutoScroll();
                } else {
                    cancelAutoScroll();
                }
            }
        });
    }

    @OnClick(R.id.skip)
    protected void onSkipClick() {
        // In entry mode, skip opens MainActivity in an empty stack with this screen's launch
        // extras. In both modes the caller gets RESULT_CANCELED.
        if (!isFromApp()) {
            Intent intent = getIntent();
            Bundle bundle = intent != null ? intent.getExtras() : null;
            ActivityUtil.openActivityInEmptyStack(this, MainActivity.class, bundle, R.anim.fade_in, R.anim.fade_out);
        }
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.login_email)
    protected void onLoginClick() {
        // The result comes back under RequestCodes.AUTH and is handled in onActivityResult.
        startActivityForResult(new Intent(this, EmailAuthActivity.class), RequestCodes.AUTH);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void setupAutoScroll() {
        mHandler.postDelayed(mAutoScrollRunnable, AUTO_SCROLL_INTERVAL);
    }

    private void cancelAutoScroll() {
        mHandler.removeCallbacks(mAutoScrollRunnable);
    }

    /**
     * Starts the screen without asking for a result. A non-empty from still selects result mode.
     */
    public static void showWelcome(Activity a, String from) {
        a.startActivity(createIntent(a, from));
    }

    /**
     * Callers receive the result under the WELCOME request code.
     */
    public static void showWelcomeForResult(Activity a, String from) {
        a.startActivityForResult(createIntent(a, from), RequestCodes.WELCOME);
    }

    /**
     * Stores from as the sender extra that isFromApp later reads to pick the mode.
     */
    private static Intent createIntent(Activity a, String from) {
        Intent intent = new Intent(a, WelcomeActivity.class);
        intent.putExtra(EXTRA_SENDER_SCREEN, from);
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, including each return from the login screen.
        AnalyticsHelper.INSTANCE.goingToScreen(new ScreenSelection(Screen.WELCOME));
    }

    /**
     * Used when the layout has no logo view. Each of the four pages inflates its own layout.
     */
    private class LandWelcomeAdapter extends PagerAdapter {

        private final int[] mLayouts = {R.layout.page_welcome_info,
                R.layout.page_welcome_channels,
                R.layout.page_welcome_rate,
                R.layout.page_welcome_moments};

        @Override
        public int getCount() {
            return mLayouts.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without attaching and then added by hand. The view itself is
            // returned as the page key, which isViewFromObject matches by identity.
            View view = LayoutInflater.from(WelcomeActivity.this).inflate(mLayouts[position], container, false);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Used with the logo layout. Every page inflates the same TextView layout and shows a
     * different string.
     */
    private class PortWelcomeAdapter extends PagerAdapter {

        private final int[] mItems = {R.string.welcome_page_info,
                R.string.welcome_page_channels,
                R.string.welcome_page_rate,
                R.string.welcome_page_moments};

        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView view = (TextView) LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.page_welcome, container, false);
            // Top padding is the logo's bottom edge plus 20 pixels: a logo ending at 300 px gives
            // 320 px, so the text starts below the logo. The posted adapter setup in onCreate
            // makes sure layout has run first.
            int padding = mLogoView.getBottom() + 20;
            view.setPadding(0, padding, 0, 0);
            view.setText(mItems[position]);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Link span that opens a URL string resource with whatever app handles ACTION_VIEW for it.
     */
    private class UrlLinkSpan extends LinkSpan {
        private final Uri mUri;

        UrlLinkSpan(int color, int stringRes) {
            super(color);
            // The URL is parsed once, when bindTermsText builds the span.
            mUri = Uri.parse(getString(stringRes));
        }

        @Override
        public void onClick(View widget) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, mUri);
            startActivity(browserIntent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only entry mode saves DataProvider state, matching the restore check in onCreate.
        if (!isFromApp()) {
            outState.putParcelable(STATE_DATA, DataProvider.getInstance().getSavedState());
        }
        super.onSaveInstanceState(outState);
    }
}
