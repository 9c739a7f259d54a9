/*
 * Search screen that matches the query against the titles of cached channel items and shows the
 * matches as one row of cards. Text changes are debounced on a Handler. A LoadRows task then
 * clears the results adapter, scans the cache in the background and adds the finished row on the
 * main thread. A click stores the card in selectedCard and plays it; for login-only videos with no
 * logged-in user it first opens UserCodeActivity, and onActivityResult plays the stored card once
 * the login succeeds. The host must be MySearchActivity, since loadRows casts its activity to that
 * type.
 */
package co.cytero.tvapp.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.app.SearchSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.SpeechRecognitionCallback;
import android.text.TextUtils;
import android.util.Log;

import co.cytero.common.api.RetrofitInstance;
import co.cytero.common.cache.ICacheRepository;
import co.cytero.core.api.model.CategoryContent;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;
import co.cytero.tvapp.CategoriesLab;
import co.cytero.tvapp.CyteroTVApi;
import co.cytero.tvapp.Utils;
import co.cytero.tvapp.models.Card;
import co.cytero.tvapp.models.UserData;
import co.cytero.tvapp.presenters.CardPresenterSelector;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.util.AppSettings;

import com.zinio.zinio.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MySearchFragment extends SearchSupportFragment
        implements SearchSupportFragment.SearchResultProvider {

    public @Inject ICacheRepository mCacheRepository;

    Retrofit retrofit;

    private static final String TAG = "SearchFragment";

    /**
     * Fixed at true, so the branch in onActivityResult always runs.
     */
    private static final boolean FINISH_ON_RECOGNIZER_CANCELED = true;
    /**
     * Request code for the recognizer activity; distinct from LOGIN_REQUEST so onActivityResult
     * can tell the two results apart.
     */
    private static final int REQUEST_SPEECH = 0x00000010;
    private static final boolean DEBUG = false;
    static final int LOGIN_REQUEST = 1;

    /**
     * Quiet time after the last query change before a search runs; see loadQuery.
     */
    private static final long SEARCH_DELAY_MS = 1000L;

    /**
     * Each screen has its own adapter, handed to its tasks; the query is static, so every instance
     * shares it.
     */
    private ArrayObjectAdapter mRowsAdapter;
    private static String mQuery;
    /**
     * Bound to the looper of the constructing thread; mDelayedLoad runs on it and so starts
     * LoadRows from there.
     */
    private final Handler mHandler = new Handler();

    public CyteroTVApi cyteroTVApi;

    /**
     * Static, holding the activity only through a WeakReference, so a running task does not keep a
     * closed search screen alive. It reads the static mQuery when doInBackground runs, not when
     * the task is created.
     */
    private static class LoadRows extends AsyncTask<String, Void, ListRow> {

        private WeakReference<MySearchActivity> activityReference;
        private ICacheRepository mCacheRepository;
        private ArrayObjectAdapter mRowsAdapter;

        LoadRows(MySearchActivity context, ICacheRepository cacheRepository, ArrayObjectAdapter rowsAdapter) {
            activityReference = new WeakReference<>(context);
            mCacheRepository = cacheRepository;
            mRowsAdapter = rowsAdapter;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the scan, so earlier results disappear as soon as a
            // new search starts.
            mRowsAdapter.clear();
        }

        @Override
        protected ListRow doInBackground(String... params) {
            List<Card> results = new ArrayList<>();

            for (CategoryContent category: CategoriesLab.get().getCategoryContents()){
                for(Channel channel : category.getChannels()) {
                    List<VideoItem> channelItems = mCacheRepository.getChannelsItems(channel.getChannelId());
                    // Channels with nothing cached are skipped.
                    if(channelItems == null) continue;

                    for (int k = 0; k < channelItems.size(); k++) {

                        VideoItem item = channelItems.get(k);

                        // Case-insensitive substring match with a fixed locale; e.g. the query
                        // "News" matches the title "Evening news" because both become lower case
                        // before contains.
                        if(!item.getTitle().toLowerCase(Locale.ENGLISH).contains(mQuery.toLowerCase(Locale.ENGLISH)))
                            continue;

                        Card card = new Card();
                        card.setChannel(channel);
                        card.setVideo(item);

                        card.setType(Card.Type.VIDEO);
                        card.setWidth(480);
                        card.setHeight(270);

                        // Cards without a thumbnail keep no image URL.
                        if(item.getThumb() != null) {
                            String imageUrl = Utils.makeCroppedImageUrl("videos", item.getThumb(), false);
                            card.setImageUrl(imageUrl);
                        }

                        card.setTitle(item.getTitle());

                        results.add(card);
                    }
                }
            }

            Log.i(TAG, String.valueOf(results.size()));

            CardPresenterSelector cardPresenterSelector = new CardPresenterSelector(activityReference.get());
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenterSelector);
            // The row is built even with zero matches, so a search with no hits still adds one
            // empty row.
            listRowAdapter.addAll(0, results);

            HeaderItem headerItem = new HeaderItem(0, CyteroApplication.getInstance().getString(R.string.search_results));

            return new ListRow(headerItem, listRowAdapter);
        }

        @Override
        protected void onPostExecute(ListRow listRow) {
            MySearchActivity activity = activityReference.get();
            // Results are dropped if the activity was collected or is finishing, as the adapter
            // belongs to that screen.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            mRowsAdapter.add(listRow);
        }
    }

    @Override
    public void onPause() {
        // Cancels a search still waiting on the delay so it does not start after the screen is
        // left.
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    private final Runnable mDelayedLoad = new Runnable() {
        @Override
        public void run() {
            loadRows();
        }
    };

    /**
     * Asks the package manager whether this app holds the permission; needs an attached activity
     * for its context.
     */
    private boolean hasPermission(final String permission) {
        final Context context = getActivity();
        return PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(
                permission, context.getPackageName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CyteroApplication.getInstance().getAppComponent().inject(this);
        retrofit = RetrofitInstance.getRetrofitInstance();

        cyteroTVApi = retrofit.create(CyteroTVApi.class);

        // The adapter must exist before setSearchResultProvider, which asks the provider for its
        // results adapter.
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setSearchResultProvider(this);
        setOnItemViewClickedListener(new ItemViewClickedListener());

        if (!hasPermission(Manifest.permission.RECORD_AUDIO)) {
            // SpeechRecognitionCallback is not required and if not provided recognition will be
            // handled using internal speech recognizer, in which case you must have RECORD_AUDIO
            // permission
            setSpeechRecognitionCallback(new SpeechRecognitionCallback() {
                @Override
                public void recognizeSpeech() {
                    try {
                        // The recognizer's answer returns through onActivityResult under
                        // REQUEST_SPEECH.
                        startActivityForResult(getRecognizerIntent(), REQUEST_SPEECH);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "Cannot find activity for speech recognizer", e);
                    }
                }
            });
        }
    }

	/**
	 * Counts rows, not cards: after any finished search the adapter holds one row, so this returns
	 * true even when no title matched.
	 */
	public boolean hasResults() {
		return mRowsAdapter.size() > 0;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SPEECH:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Puts the recognized text into the search bar and submits it as a query.
                        setSearchQuery(data, true);
                        break;
                    default:
                        // If recognizer is canceled or failed, keep focus on the search orb
                        if(FINISH_ON_RECOGNIZER_CANCELED) {
                            if(!hasResults()) {
                                getView().findViewById(R.id.lb_search_bar_speech_orb).requestFocus();
                            }
                        }
                        break;
                }
				break;

			case LOGIN_REQUEST:
				if (resultCode == Activity.RESULT_OK) {
					// Plays selectedCard, the card whose click started the login.
					startVideoActivity();
				}
				break;
        }
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return mRowsAdapter;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        Log.i(TAG, String.format("Search Query Text Change %s", newQuery));
        loadQuery(newQuery);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.i(TAG, String.format("Search Query Text Submit %s", query));
        loadQuery(query);
        return true;
    }

    /**
     * Each call cancels the pending search, and only a non-empty query other than "nil" schedules
     * a new one. Example: typing "new" quickly gives three calls; the first two posts are removed,
     * and one search for "new" runs a second after the last key. Clearing the field cancels any
     * pending search and leaves the previous results in place.
     */
    private void loadQuery(String query) {
        mHandler.removeCallbacks(mDelayedLoad);
        if (!TextUtils.isEmpty(query) && !query.equals("nil")) {
            mQuery = query;
            mHandler.postDelayed(mDelayedLoad, SEARCH_DELAY_MS);
        }
    }


    private void loadRows() {
        // The task gets this screen's adapter, so its onPostExecute adds to the list that
        // getResultsAdapter hands out.
        new LoadRows((MySearchActivity) getActivity(), mCacheRepository, mRowsAdapter).execute();
    }

	private final class ItemViewClickedListener implements OnItemViewClickedListener {

        @Override
        public void onItemClicked(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {

            // The cast holds because LoadRows fills its rows only with Card objects.
            Card card = (Card) item;
            selectedCard = card;
            playVideo();
        }
    }

    /**
     * Set on each click and read again in startVideoActivity, including later after a login round
     * trip.
     */
    private Card selectedCard;

    private void playVideo() {
        // equalsIgnoreCase is called on the literal, as in MainActivity, so a null access type plays.
        if ("requires login".equalsIgnoreCase(selectedCard.getVideo().getAccessType())) {
            if (UserData.getInstance(this.getContext()).isLoggedIn()) {
                this.startVideoActivity();
            } else {
                final String deviceId = Utils.getDeviceId();

                // Same login-code request as MainActivity, but the result comes back to this
                // fragment under its own LOGIN_REQUEST.
                cyteroTVApi.getLoginCode(AppSettings.getMicrosite(), deviceId, "android_tv").enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // A screen the user has left starts nothing.
                        if (response.isSuccessful() && isAdded()){
                            String code;
                            try {
                                JSONObject resultJson = new JSONObject(response.body().string());
                                code = resultJson.getString("code");

                                Intent intent = new Intent(getActivity(), UserCodeActivity.class);
                                intent.putExtra("loginCode", code);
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

                    }
                });
            }
        }
        else{
            this.startVideoActivity();
        }
    }

    private void startVideoActivity() {
        // Both objects go into the cache repository; the intent carries only the video uid,
        // channel id and thumbnail.
        mCacheRepository.putItem(selectedCard.getChannel());
        mCacheRepository.putItem(selectedCard.getVideo());

        Intent intent = new Intent(getActivity(), VideoExampleActivity.class);
        intent.putExtra("videoUid", selectedCard.getVideo().getUid());
        intent.putExtra("channelId", selectedCard.getChannel().getChannelId());
        intent.putExtra("thumbnail", selectedCard.getVideo().getThumb());
        getActivity().startActivity(intent);
    }
}
