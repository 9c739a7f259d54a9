/*
 * Shows one movie or series as a leanback rows screen: a details block for the item and, for a
 * series, one card row per season. onCreate reads the item, its type and its channel from the
 * hosting activity's intent and fetches fuller data through the data repository. The rows adapter
 * and the blurred background are built only once that data arrives. Clicks on the play button or
 * on an episode card go through playVideo. It either launches playback with channel and item uids
 * as extras or, when an item needs login and the user is not logged in, fetches a login code and
 * opens the code screen. The data subscriptions are kept in one disposable set that is released in
 * onDestroy.
 */
package co.cytero.tvapp.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.BackgroundManager;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.BaseOnItemViewClickedListener;
import android.support.v17.leanback.widget.BaseOnItemViewSelectedListener;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import co.cytero.common.api.RetrofitInstance;
import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.common.images.BlurBuilder;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.api.model.progress.SeriesProgressState;
import co.cytero.core.util.AnalyticsHelper;
import co.cytero.core.util.DPLog;
import co.cytero.core.util.Screen;
import co.cytero.core.util.ScreenSelection;
import co.cytero.tvapp.CyteroTVApi;
import co.cytero.tvapp.Utils;
import co.cytero.tvapp.models.Card;
import co.cytero.tvapp.models.CardListRow;
import co.cytero.tvapp.models.CardRow;
import co.cytero.tvapp.models.SeriesSeason;
import co.cytero.tvapp.models.UserData;
import co.cytero.tvapp.presenters.CardPresenterSelector;
import co.cytero.tvapp.ui.details.MovieDetailsInfoBlockPresenter;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;
import co.cytero.videoapp.util.AppSettings;
import co.cytero.videoapp.util.GlideApp;
import co.cytero.videoapp.util.ImageUtil;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zinio.zinio.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Shows the details of a movie or a series, with one row of episodes
 * per season for a series.
 */
public class ItemDetailsFragment extends RowsSupportFragment
        implements BaseOnItemViewClickedListener<Object>, BaseOnItemViewSelectedListener<Object> {

    /**
     * Request code used when the login code screen is started for a result.
     */
    static final int LOGIN_REQUEST = 1;
    private static final String TAG = "ItemDetailsFragment";

    /**
     * Only one of these two items is set, chosen in onCreate together with isSelectedItemMovie;
     * the other stays null.
     */
    private VideoItem mSelectedMovie;
    private VideoItem mSelectedSeries;
    /**
     * Read from the intent; its channel id goes into every playback intent and every analytics
     * event.
     */
    private Channel mChannel;

    /**
     * One entry per season, built in onCreate from the episode arrays; season numbers start at 1.
     */
    private ArrayList<SeriesSeason> mSelectedSeriesSeasons;
    /**
     * Created in setupUi, so it stays null until the first data load completes.
     */
    private ArrayObjectAdapter mRowsAdapter;
    private boolean isSelectedItemMovie;

    /**
     * These three public fields are filled by the app component at the start of onCreate, before
     * any repository is used.
     */
    @Inject
    public ICacheRepository mCacheRepository;

    @Inject
    public IHistoryProgressRepository mHistoryProgressRepository;

    @Inject
    public IDataRepository mDataRepository;
    /**
     * Collects the data subscriptions so onDestroy can cancel callbacks that would otherwise touch
     * a destroyed fragment.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();


    /**
     * Built in onCreate from the shared Retrofit instance; used here only to request login codes.
     */
    Retrofit retrofit;
    CyteroTVApi cyteroTVApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Injection must happen before mDataRepository is used a few lines below.
        CyteroApplication.getInstance().getAppComponent().inject(this);

        retrofit = RetrofitInstance.getRetrofitInstance();
        cyteroTVApi = retrofit.create(CyteroTVApi.class);

        // type stays null when the intent lacks the extra, and a null type falls into the series
        // branch.
        String type = null;
        final Intent intent = getActivity().getIntent();
        if (intent != null && intent.hasExtra(DetailsActivity.KEY_ITEM_TYPE)) {
             type = intent.getStringExtra(DetailsActivity.KEY_ITEM_TYPE);
        }

        mChannel = (Channel) getActivity().getIntent().getSerializableExtra(DetailsActivity.KEY_CHANNEL);



        // The match ignores case; any other value, including the two series types, is handled as a
        // series.
        if (DetailsActivity.TYPE_MOVIE.equalsIgnoreCase(type) || DetailsActivity.TYPE_MOVIE_FEATURED.equalsIgnoreCase(type)) {
            isSelectedItemMovie = true;

            mSelectedMovie = (VideoItem) getActivity().getIntent().
                    getSerializableExtra(DetailsActivity.KEY_ITEM);

            ItemDetailsFragment _this = this;

            // Fetches the full movie by uid and copies only its movie data onto the item from the
            // intent, so every other field comes from the intent copy. The UI is built only after
            // this returns; an error is just logged and no rows appear.
            mCompositeDisposable.add(mDataRepository.getMovie(mSelectedMovie.getUid())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(videoItem -> {
                        _this.mSelectedMovie.setMovieData(videoItem.getMovieData());
                        setupUi();
                    }, DPLog::e));


        } else {
            isSelectedItemMovie = false;

            mSelectedSeries = (VideoItem) getActivity().getIntent().
                    getSerializableExtra(DetailsActivity.KEY_ITEM);

            ItemDetailsFragment _this = this;
            // Episodes arrive as one array per season; the work runs on the io scheduler and
            // results come back on the main thread, where the adapter is touched.
            mCompositeDisposable.add(mDataRepository.getSeriesEpisodes(mSelectedSeries.uid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(videoItems -> {
                        _this.mSelectedSeriesSeasons = new ArrayList<>();
                        if (videoItems != null) {
                            // The array index becomes the season number, e.g. videoItems[0]
                            // becomes season 1 and videoItems[2] season 3. A null result leaves an
                            // empty list, so only the details block shows.
                            for (int i = 0; i < videoItems.length; i++) {
                                ArrayList<VideoItem> videoItemArrayList = new ArrayList<>(Arrays.asList(videoItems[i]));
                                SeriesSeason season = new SeriesSeason();
                                season.setSeasonNo(i + 1);
                                season.setEpisodes(videoItemArrayList);
                                _this.mSelectedSeriesSeasons.add(season);
                            }
                        }

                        // setupUi must run first because it creates mRowsAdapter, which
                        // buildSeasonsRows appends to.
                        setupUi();
                        buildSeasonsRows();
                    }, e -> DPLog.e(e)));
        }

        // Listeners are registered at once, before any data has arrived.
        setupEventListeners();
    }



    /**
     * Loads the item's background image at half the screen size, blurs and darkens it, and hands
     * it to the activity's BackgroundManager.
     */
    private void refreshBackground() {
        VideoItem videoItem = getSelectedItem();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


        try {
            // Movies use the movie background field and series the general one; the URL is
            // prepared for half the screen width, e.g. 960 pixels on a 1920-pixel-wide display.
            Uri imageUri = ImageUtil.prepareUrl(isSelectedItemMovie ? videoItem.getMovieBackground() : videoItem.getBackground(), displayMetrics.widthPixels / 2);

            GlideApp.with(this).asBitmap().load(imageUri).centerCrop()
                    .into(new SimpleTarget<Bitmap>(displayMetrics.widthPixels / 2, displayMetrics.heightPixels / 2) {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            Bitmap blurredBitmap = BlurBuilder.blur(getActivity(), resource);

                            Drawable backgroundDrawable = new BitmapDrawable(getResources(), blurredBitmap);
                            // Multiplying by this gray scales each color channel by 0x55/0xFF,
                            // about one third, which darkens the image.
                            backgroundDrawable.setColorFilter(new PorterDuffColorFilter(0xFF555555, PorterDuff.Mode.MULTIPLY));

                            // The load completes asynchronously, and requireActivity would throw
                            // if the fragment had been detached in the meantime, so this check
                            // guards it.
                            if (isAdded())
                                BackgroundManager.getInstance(requireActivity()).setDrawable(backgroundDrawable);

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // When the load fails, the default background is shown instead.
                            if (isAdded())
                                BackgroundManager.getInstance(requireActivity()).setDrawable(getResources().getDrawable(R.drawable.tv_default_background));

                        }
                    });
        } catch (UnsupportedEncodingException e) {
            // Only prepareUrl throws this; the error is printed and the background is left as it
            // was.
            e.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Builds a fresh adapter that holds only the selected item, replacing any earlier rows, and
     * starts the background load. ClassPresenterSelector picks each row's presenter by the class
     * of the row object.
     */
    private void setupUi() {
        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();

        // Attach your media item details presenter to the row presenter:

        presenterSelector.addClassPresenter(VideoItem.class, new MovieDetailsInfoBlockPresenter());
        presenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());

        mRowsAdapter = new ArrayObjectAdapter(presenterSelector);

        refreshBackground();

        // Row 0 is always the details block; season rows are appended after it.
        mRowsAdapter.add(getSelectedItem());

        setAdapter(mRowsAdapter);
    }

    /**
     * Rebinds every row so the presenters show current data, e.g. positions 0 to 2 for a details
     * row and two seasons, then reloads the background. The hosting activity calls it on restart,
     * and it needs setupUi to have run already.
     */
    public void updateUI() {
        mRowsAdapter.notifyItemRangeChanged(0, mRowsAdapter.size());
        refreshBackground();
    }

    private void buildSeasonsRows() {
        Log.i(TAG, "buildSeasonsRow called");

        // Each CardRow is collected in rows, and each one is also added to the adapter as soon as
        // it is built.
        List<CardRow> rows = new ArrayList<>();
        for (SeriesSeason season : mSelectedSeriesSeasons) {
            // A season without an episode list is skipped, and so is each null episode, so a
            // season can still give a row with no cards.
            if (season.getEpisodes() == null) {
                continue;
            }

            // The title is the localized season label followed by the number, e.g. season number 2
            // gives the label then " 2".
            CardRow row = new CardRow(String.format("%s %d", getString(R.string.season), season.getSeasonNo()));
            List<Card> cards = new ArrayList<>();

            for (int i = 0; i < season.getEpisodes().size(); i++) {
                if (season.getEpisodes().get(i) == null) {
                    continue;
                }

                VideoItem episode = season.getEpisodes().get(i);
                Card card = new Card();
                card.setType(Card.Type.EPISODE);
                card.setEpisode(episode);
                // 480 by 270 is a 16:9 card size.
                card.setWidth(480);
                card.setHeight(270);
                card.setTitle(episode.getTitle());
                // An episode without a thumb gets a card with no image URL; a thumb is turned into
                // a cropped URL with the "episodes" argument.
                if (episode.getMetadata().getThumb() != null) {
                    card.setImageUrl(Utils.makeCroppedImageUrl("episodes", episode.getMetadata().getThumb(), false));
                }
                cards.add(card);
            }
            row.setCards(cards);
            rows.add(row);
            mRowsAdapter.add(createCardRow(row));
        }
    }

    /**
     * Wraps a season's cards in an adapter whose presenter selector picks the card presenter. The
     * season title becomes the row header, and the CardRow is kept with the row.
     */
    private Row createCardRow(CardRow cardRow) {
        CardPresenterSelector selector = new CardPresenterSelector(getActivity());
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(selector);
        for (Card card : cardRow.getCards()) {
            adapter.add(card);
        }
        HeaderItem header = new HeaderItem(cardRow.getTitle());

        return new CardListRow(header, adapter, cardRow);
    }

    private void setupEventListeners() {
        setOnItemViewSelectedListener(this);
        setOnItemViewClickedListener(this);
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {

        Log.i(TAG, "onItemClicked. item: " + item.toString() + " - row: " + row.toString());

        // Items that are Views come from buttons, and only the one with the play id reacts. Any
        // other item is cast to Card, and a card without an episode does nothing.
        if (item instanceof View) {
            if (((View) item).getId() == R.id.btnPlay) {
                onPlayClicked();
            }
        } else {

            Card card = (Card) item;
            if (card.getEpisode() != null) {
                playVideo(card.getEpisode());
            }
        }
    }

    /**
     * A movie plays directly; a series resumes from the stored progress state.
     */
    private void onPlayClicked() {
        if (isSelectedItemMovie) {
            playVideo(mSelectedMovie);
        } else {

            // Resume the episode recorded in the viewing progress, or start from the first one
            SeriesProgressState progressState = (SeriesProgressState) mHistoryProgressRepository.getProgressState(mSelectedSeries);
            // The episodes are read from the cache repository, not from mSelectedSeriesSeasons.
            VideoItem[][] seriesEpisodes = mCacheRepository.getSeriesEpisodes(mSelectedSeries.uid);
            if (progressState != null) {
                for (int seasonIndex = 0; seasonIndex < seriesEpisodes.length; seasonIndex++) {
                    for (int episodeIndex = 0; episodeIndex < seriesEpisodes[seasonIndex].length; episodeIndex++) {
                        // The first episode whose uid equals the stored progress id is played,
                        // searching the seasons and then the episodes in order.
                        if (seriesEpisodes[seasonIndex][episodeIndex].getUid().equals(progressState.getId())) {
                            playVideo(seriesEpisodes[seasonIndex][episodeIndex]);
                            return;
                        }
                    }
                }

            } else {
                // With no progress, the first episode of the first season plays.
                playVideo(seriesEpisodes[0][0]);
            }

        }
    }

    /**
     * Returns the movie or the series according to the flag set in onCreate.
     */
    private VideoItem getSelectedItem() {
        if (isSelectedItemMovie) {
            return mSelectedMovie;
        }
        return mSelectedSeries;
    }

    private void playVideo(VideoItem videoItem) {

        // Only an access type equal to "requires login", ignoring case, leads to the login check;
        // any other value, or null, plays at once.
        if (videoItem.getAccessType() != null) {
            if (videoItem.getAccessType().equalsIgnoreCase("requires login")) {
                Log.i(TAG, "requires login");

                UserData userData = UserData.getInstance(getContext());

                if (userData.isLoggedIn()) {
                    Log.i(TAG, "cookies var");
                    startVideoActivity(videoItem);
                } else {
                    Log.i(TAG, "cookies yok");

                    String deviceID = Utils.getDeviceId();
                    // Requests a login code for this device, passing the microsite and the
                    // platform string "android_tv".
                    cyteroTVApi.getLoginCode(AppSettings.getMicrosite(), deviceID, "android_tv").enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // A screen the user has left starts nothing.
                            if (response.isSuccessful() && isAdded()) {
                                try {
                                    // The body is read as text and parsed, and its "code" field is
                                    // passed to the code screen. A read or JSON error is only
                                    // printed, and nothing opens.
                                    String responseString = response.body().string();

                                    JSONObject jsonObject = new JSONObject(responseString);

                                    String loginCode = jsonObject.getString("code");

                                    Intent intent = new Intent(getActivity(), UserCodeActivity.class);
                                    intent.putExtra("loginCode", loginCode);
                                    // Started for a result from this fragment, with LOGIN_REQUEST
                                    // as the request code.
                                    startActivityForResult(intent, LOGIN_REQUEST);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }


                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // A network failure is only logged; the screen does not change.
                            DPLog.e(t);
                        }
                    });

                }


            } else {
                Log.i(TAG, "does not require login");
                startVideoActivity(videoItem);
            }
        } else {
            Log.i(TAG, "accessType NULL");
            startVideoActivity(videoItem);
        }
    }

    private void startVideoActivity(VideoItem videoItem) {
        // The channel and the item are put into the cache repository before playback starts.
        mCacheRepository.putItem(mChannel);

        mCacheRepository.putItem(videoItem);

        // This compares identity, not content. For a series mSelectedMovie is null, so every
        // episode takes the series branch and carries the series uid. A movie passes
        // mSelectedMovie itself and takes the movie branch.
        if (videoItem != mSelectedMovie) {
            getActivity().startActivity(getVideoActivityIntent(videoItem.getUid(), mSelectedSeries.getUid(), videoItem.getThumb()));
        } else {
            getActivity().startActivity(getVideoActivityIntent(mSelectedMovie.getUid(), mSelectedMovie.getThumb()));
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing cancels pending data callbacks, so setupUi and buildSeasonsRows cannot run
        // after the fragment is destroyed.
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }
    }

    /**
     * Base playback intent with the channel id, the item uid and the thumbnail as extras.
     */
    private Intent getVideoActivityIntent(String itemUid, String thumb) {
        Intent intent = new Intent(getContext(), VideoExampleActivity.class);
        intent.putExtra("channelId", mChannel.getChannelId());
        intent.putExtra("videoUid", itemUid);
        intent.putExtra("thumbnail", thumb);
        return intent;
    }

    /**
     * Adds the series uid to the base intent for episode playback.
     */
    private Intent getVideoActivityIntent(String itemUid, String seriesUid, String thumb) {
        Intent intent = getVideoActivityIntent(itemUid, thumb);
        intent.putExtra("seriesUid", seriesUid);
        return intent;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports an info screen view to analytics, for a movie or a series, with the item and
        // with the channel id as the base uid.
        if (isSelectedItemMovie) {
            AnalyticsHelper.goingToScreen(new ScreenSelection(Screen.MOVIE_INFO).setVideoItem(mSelectedMovie).setBaseUid(mChannel.getChannelId()));
        } else {
            AnalyticsHelper.goingToScreen(new ScreenSelection(Screen.SERIES_INFO).setVideoItem(mSelectedSeries).setBaseUid(mChannel.getChannelId()));
        }

    }
}
