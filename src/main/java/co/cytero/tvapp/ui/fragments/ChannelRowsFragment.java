/*
 * Builds a TV browse page for one category. The category id in the arguments is looked up, then a
 * "featured" row is built from the category's featured videos, followed by one row for each
 * non-null channel, and each row gets its own adapter. A click on a card does one of three things:
 * it opens the details screen with a shared-image transition, it starts playback through the
 * hosting MainActivity, or, for a live event that has not started, it caches the video and channel
 * and pushes a waiting fragment. The row adapters are kept in a list so that onDestroy can dispose
 * them.
 */
package co.cytero.tvapp.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ImageCardView;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.PresenterSelector;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v4.app.ActivityOptionsCompat;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.core.api.model.CategoryContent;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.FeaturedVideoItem;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.AnalyticsHelper;
import co.cytero.core.util.Screen;
import co.cytero.core.util.ScreenSelection;
import co.cytero.tvapp.CategoriesLab;
import co.cytero.tvapp.ChannelArrayObjectAdapter;
import co.cytero.tvapp.Utils;
import co.cytero.tvapp.models.Card;
import co.cytero.tvapp.models.CardListRow;
import co.cytero.tvapp.models.CardRow;
import co.cytero.tvapp.presenters.CardPresenterSelector;
import co.cytero.tvapp.presenters.ShadowRowPresenterSelector;
import co.cytero.tvapp.ui.BrowseRowFragment;
import co.cytero.tvapp.ui.DetailsActivity;
import co.cytero.tvapp.ui.MainActivity;
import co.cytero.tvapp.ui.MainFragment;
import co.cytero.tvapp.ui.liveevent.LiveEventInactiveFragment;
import co.cytero.videoapp.CyteroApplication;

import com.zinio.zinio.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ChannelRowsFragment extends BrowseRowFragment {
    /**
     * Argument key that newInstance writes and getCategoryContent reads back.
     */
    private static final String CATEGORY_ID = "category_id";

    /**
     * Set by the app component's inject call in the constructor; holds a not-yet-started live
     * event's video and channel just before the waiting fragment is created from their ids alone.
     */
    @Inject
    public ICacheRepository mCacheRepository;

    /**
     * Handed to every row adapter made in createCardRow.
     */
    @Inject
    public IDataRepository mDataRepository;

    /**
     * Top-level adapter with one entry per row; it is attached in the constructor, so rows added
     * later in onCreate appear on screen.
     */
    private final ArrayObjectAdapter mRowsAdapter;
    private List<CategoryContent> mCategoryContents;
    /**
     * Last clicked card, read by onActivityResult once a login returns.
     */
    private Card selectedCard = null;

    /**
     * Every row adapter created by createCardRow, so that onDestroy can dispose each one.
     */
    private List<ChannelArrayObjectAdapter> channelArrayObjectAdapters = new ArrayList<>();

    /**
     * Use this rather than the bare constructor, because getCategoryContent reads the id from
     * getArguments(), which is null when no arguments were set.
     */
    public static ChannelRowsFragment newInstance(String categoryId) {
        ChannelRowsFragment fragment = new ChannelRowsFragment();
        Bundle args = new Bundle();
        args.putString(CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    public ChannelRowsFragment() {
        // Injection runs first, so both repositories are set before any row is built or any card
        // is clicked.
        CyteroApplication.getInstance().getAppComponent().inject(this);
        PresenterSelector rowPresenterSelector = new ShadowRowPresenterSelector();
        mRowsAdapter = new ArrayObjectAdapter(rowPresenterSelector);
        setAdapter(mRowsAdapter);

        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object o,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {
                // Only Card objects are added to the row adapters, so this cast holds for every
                // row built here.
                final Card card = (Card) o;
                // Stored before the switch so that a later login result can start this card's
                // video.
                selectedCard = card;

                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                // Movie and series types, plain or featured, break out of the switch to open
                // DetailsActivity with an itemType tag, the item and the channel; every other type
                // returns after handling playback itself. For example, a SERIES_FEATURED card
                // sends itemType "series_featured" with card.getSeries().
                switch (card.getType()) {
                    case MOVIE:
                        intent.putExtra("itemType", "movie");
                        intent.putExtra("item", card.getMovie());
                        break;

                    case MOVIE_FEATURED:
                        intent.putExtra("itemType", "movie_featured");
                        intent.putExtra("item", card.getMovie());
                        break;

                    case SERIES:
                        intent.putExtra("itemType", "series");
                        intent.putExtra("item", card.getSeries());
                        break;

                    case SERIES_FEATURED:
                        intent.putExtra("itemType", "series_featured");
                        intent.putExtra("item", card.getSeries());
                        break;

                    case LIVE_EVENT:
                    case LIVE_EVENT_FEATURED:
                        // A live event card with no video or no channel does nothing.
                        if (card.getVideo() != null && card.getChannel() != null) {
                            // A started event plays at once; otherwise the waiting fragment is
                            // added over frame_container and put on the back stack, so Back
                            // returns to this page.
                            if (card.getVideo().getLiveStarted())
                                getMainActivity().playVideo(card.getChannel(), card.getVideo());
                            else {
                                mCacheRepository.putItem(card.getVideo());
                                mCacheRepository.putItem(card.getChannel());
                                LiveEventInactiveFragment liveEventInactiveFragment = LiveEventInactiveFragment.newInstance(card.getChannel().getChannelId(), card.getVideo().uid);
                                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_container,
                                        liveEventInactiveFragment).addToBackStack(LiveEventInactiveFragment.class.getName()).commit();
                            }
                        }
                        return;

                    // Featured episodes play their episode item, not getVideo().
                    case EPISODE_FEATURED:
                        getMainActivity().playVideo(card.getChannel(), card.getEpisode());
                        return;

                    // Remaining types, such as VIDEO_FEATURED, play the card's video directly
                    // without a details screen.
                    default:
                        getMainActivity().playVideo(card.getChannel(), card.getVideo());
                        return;
                }//switch

                // Reached only by the movie and series cases.
                intent.putExtra("channel", card.getChannel());

                // The card's main image is shared under the name "hero" for the transition; this
                // relies on the clicked view being an ImageCardView.
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                        ((ImageCardView) itemViewHolder.view).getMainImageView(),
                        "hero").toBundle();
                getActivity().startActivity(intent, bundle);
            }
        });
    }//ChannelRowsFragment

    /**
     * Any other request code or result code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Uses selectedCard from the last click; the login's RESULT_OK starts its video.
        if (requestCode == MainFragment.LOGIN_REQUEST && resultCode == Activity.RESULT_OK)
            getMainActivity().startVideoActivity(selectedCard.getChannel(), selectedCard.getVideo());
    }//onActivityResult

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // For an unknown category id, no rows are built and notifyDataReady is never sent to the
        // host.
        CategoryContent categoryContent = getCategoryContent();
        if (categoryContent != null) {
            createRows(categoryContent);
            // Sent only after every row has been added, so the host sees the complete list.
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }
    }//onCreate

    private CategoryContent getCategoryContent() {
        String categoryId = getArguments().getString(CATEGORY_ID);
        // May return null when CategoriesLab has no content for this id; both callers check for
        // that.
        return CategoriesLab.get().getCategoryContentById(categoryId);
    }//getCategoryContent

    /**
     * Rows are added in display order: the featured row first, if there is one, then the channels
     * in the order the category lists them.
     */
    private void createRows(CategoryContent categoryContent) {
        // Featured videos row
        if (categoryContent.hasFeaturedVideos()) {
            CardRow newCardRow = new CardRow(getString(R.string.featured));
            List<Card> cardList = new ArrayList<>();
            for (FeaturedVideoItem featuredVideo : categoryContent.getFeaturedVideos()) {
                Card card = new Card();
                // Every known type makes a 640x360 card, and the image folder follows the type:
                // "movie" uses "movies", "series" uses "series", "episode" uses "episodes", and
                // "video", "liveEvent" and "extra" use "videos". An unknown type hits continue, so
                // it gets no card and no channel.
                switch (featuredVideo.getVideoType()) {
                    case "movie":
                        card.setMovie(featuredVideo);
                        card.setType(Card.Type.MOVIE_FEATURED);
                        card.setWidth(640);
                        card.setHeight(360);
                        // The metadata thumb is used only when movie data is absent; movie data
                        // without a poster leaves the card with no image.
                        if (featuredVideo.getMovieData() != null) {
                            if (featuredVideo.getMovieData().getPoster() != null)
                                card.setImageUrl(Utils.makeCroppedImageUrl("movies",
                                        featuredVideo.getMovieData().getPoster(), true));
                        }
                        else if (featuredVideo.getMetadata().getThumb() != null) {
                            card.setImageUrl(Utils.makeCroppedImageUrl("movies", featuredVideo.getMetadata().getThumb(), true));
                        }
                        card.setTitle(featuredVideo.getTitle());
                        cardList.add(card);
                        break;
                    case "series":
                        card.setSeries(featuredVideo);
                        card.setType(Card.Type.SERIES_FEATURED);
                        card.setWidth(640);
                        card.setHeight(360);
                        if (featuredVideo.getBackground() != null) {
                            card.setImageUrl(Utils.makeCroppedImageUrl("series", featuredVideo.getBackground(), true));
                        }
                        card.setTitle(featuredVideo.getTitle());
                        cardList.add(card);
                        break;
                    case "episode":
                        card.setEpisode(featuredVideo);
                        card.setType(Card.Type.EPISODE_FEATURED);
                        card.setWidth(640);
                        card.setHeight(360);
                        if (featuredVideo.getMetadata().getThumb() != null) {
                            card.setImageUrl(Utils.makeCroppedImageUrl("episodes", featuredVideo.getMetadata().getThumb(), true));
                        }
                        card.setTitle(featuredVideo.getTitle());
                        cardList.add(card);
                        break;
                    case "video":
                    case "liveEvent":
                    case "extra":
                        card.setVideo(featuredVideo);
                        // Only "liveEvent" gets LIVE_EVENT_FEATURED, which sends clicks through
                        // the started check; "video" and "extra" both become VIDEO_FEATURED and
                        // play directly.
                        if (featuredVideo.getVideoType().equals("liveEvent")) {
                            card.setType(Card.Type.LIVE_EVENT_FEATURED);
                        } else {
                            card.setType(Card.Type.VIDEO_FEATURED);
                        }
                        card.setWidth(640);
                        card.setHeight(360);
                        if (featuredVideo.getMetadata().getThumb() != null) {
                            card.setImageUrl(Utils.makeCroppedImageUrl("videos", featuredVideo.getMetadata().getThumb(), true));
                        }
                        card.setTitle(featuredVideo.getTitle());
                        cardList.add(card);
                        break;
                    default:
                        continue;
                }//switch

                //Parse channel
                Channel channel;
                // The card is already in cardList, and since the list holds the same object, the
                // channel set here still shows. For an item with no channel but a primary channel,
                // a Channel is built with that value as its first two arguments and a type taken
                // from the video type: "movie" becomes "movies", "series" stays "series", and
                // anything else becomes "any".
                if (featuredVideo.getChannel() == null && featuredVideo.getPrimaryChannel() != null) {
                    String channelType;
                    switch (featuredVideo.getVideoType()) {
                        case "movie":
                            channelType = "movies";
                            break;
                        case "series":
                            channelType = "series";
                            break;
                        default:
                            channelType = "any";
                            break;
                    }
                    channel = new Channel(featuredVideo.getPrimaryChannel(), featuredVideo.getPrimaryChannel(), channelType);
                }
                else
                    channel = featuredVideo.getFirstChannel();

                card.setChannel(channel);
            }//for
            newCardRow.setCards(cardList);
            // The featured row has no channel, so its adapter is built with null.
            mRowsAdapter.add(createCardRow(newCardRow, null));
        }//if

        // Channel rows
        for (Channel channel : categoryContent.getChannels()) {
            // Null channels are skipped and get no row.
            if (channel != null) {
                CardRow newCardRow = new CardRow(channel.title);
                ArrayList<VideoItem> channelCards = new ArrayList<>();
                // The cards come from Utils.createCardsList, called with 0 and an empty list.
                newCardRow.setCards(Utils.createCardsList(channel, 0, channelCards));
                mRowsAdapter.add(createCardRow(newCardRow, channel));
            }
        }//for
    }//createRows

    /**
     * Throws ClassCastException if the host activity is not a MainActivity; playback and login
     * handling depend on this cast.
     */
    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    private Row createCardRow(CardRow cardRow, @Nullable Channel channel) {
        CardPresenterSelector presenterSelector = new CardPresenterSelector(getActivity());
        ChannelArrayObjectAdapter listRowAdapter = new ChannelArrayObjectAdapter(presenterSelector, channel, mDataRepository);
        // Registered before the cards are added, so every adapter created is disposed in
        // onDestroy.
        channelArrayObjectAdapters.add(listRowAdapter);
        for (Card card : cardRow.getCards()) {
            listRowAdapter.add(card);
        }
        HeaderItem headerItem = new HeaderItem(cardRow.getTitle());
        return new CardListRow(headerItem, listRowAdapter, cardRow);
    }//createCardRow

    @Override
    public void onDestroy() {
        // Adapters are disposed before the superclass teardown runs.
        for (ChannelArrayObjectAdapter channelArrayObjectAdapter : channelArrayObjectAdapters) {
            channelArrayObjectAdapter.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onScreenActive() {
        // The screen is reported with the category's id and title each time this method runs.
        CategoryContent categoryContent = getCategoryContent();
        // Like onCreate, nothing is reported when the category is not found.
        if (categoryContent != null)
            AnalyticsHelper.goingToScreen(new ScreenSelection(Screen.DISCOVER_CATEGORY).setBaseUid(categoryContent.getCategoryId()).setTitle(categoryContent.getTitle()));
    }
}//ChannelRowsFragment
