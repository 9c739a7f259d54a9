/*
 * Drives the portrait action bar's search UI. Button clicks and tab changes go into the injected
 * ISearchRepository, and the repository's state stream (IDLE, ACTIVE, WAITING_ACTIVE) then shows,
 * hides and animates the search field, tabs and logo. Typed text flows through a de-duplicated,
 * one-second-debounced stream into the repository's filter query, and a shared Handler schedules
 * or cancels a delayed keyboard hide. The fragment arguments supply search options and a channel,
 * which onStart turns into visible tabs, a default filter and the channel title. The text and
 * state subscriptions live in compositeDisposable until onDestroyView, while the editor-action
 * subscription made in setupEvents is disposed in onPause.
 */
package co.cytero.videoapp.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.Playlist;
import co.cytero.core.api.model.SearchOptions;
import co.cytero.core.util.CoreLogTags;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.ui.util.ActionBarState;
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationState;
import co.cytero.videoapp.ui.viewmodel.search.ISearchRepository;
import co.cytero.videoapp.ui.viewmodel.search.SearchState;
import co.cytero.videoapp.util.ActivityUtil;
import co.cytero.videoapp.util.AnimUtil;

import com.crashlytics.android.Crashlytics;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class PortraitActionBarFragment extends BaseActionBarFragment {

	private static final String ARG_SEARCH_OPTIONS = "search_options";
	private static final String ARG_CHANNEL = "channel";


	/**
	 * onStart reads both values back from the arguments each time the fragment starts.
	 */
	public static PortraitActionBarFragment newInstance(SearchOptions searchOptions, Channel channel) {
		Bundle args = new Bundle();
		args.putSerializable(ARG_SEARCH_OPTIONS, searchOptions);
		args.putSerializable(ARG_CHANNEL, channel);

		PortraitActionBarFragment fragment = new PortraitActionBarFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Wait after the last debounced non-empty query before the keyboard is hidden automatically: 5
	 * seconds, i.e. 5000 ms.
	 */
	private static final long KEYBOARD_VISIBLE_TIMEOUT = TimeUnit.SECONDS.toMillis(5);

	@BindView(R.id.channel_title_container)
	protected View mChannelTitleContainer;

	@BindView(R.id.channel_title)
	protected TextView mChannelTitleView;

	@BindView(R.id.right_buttons)
	protected View rightButtons;

	@BindView(R.id.btn_close)
	protected AppCompatImageView mCloseButton;

	@BindView(R.id.btn_search_open)
	protected ImageButton mOpenSearchButton;

	@BindView(R.id.btn_search_close)
	protected View mCloseSearchButton;

	@BindView(R.id.search_container)
	protected View mSearchContainer;

	@BindView(R.id.search_text)
	protected EditText mSearchEditText;

	@BindView(R.id.search_tabs)
	protected RadioGroup mSearchTabs;

	@BindView(R.id.search_progress)
	protected View mSearchProgressView;

	@BindView(R.id.logo)
	protected View mLogoView;

	/**
	 * Tab checked when search returns to IDLE; onStart recomputes it from the search options while
	 * the repository is idle.
	 */
	private int defaultSearchTabId = R.id.search_tab_movies;

	/**
	 * The editor-action subscription is kept apart from compositeDisposable, so onPause can
	 * dispose it alone.
	 */
	private Disposable mSearchQueryActionSubscriber;

	/**
	 * Bound to the looper of the thread that constructs the fragment, and used only to post and
	 * cancel mHideKeyboardRunnable.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Full width of the search container; 0 means it has not been measured yet, and both
	 * animations then read the measured width on demand.
	 */
	private int mSearchViewMaxWidth = 0;

	@Inject
	public ISearchRepository searchRepository;

	/**
	 * Holds the search-state and text-change subscriptions made in onCreateView.
	 */
	private CompositeDisposable compositeDisposable = new CompositeDisposable();

	/**
	 * Change search filter type by switch search tabs
	 */
	private RadioGroup.OnCheckedChangeListener mSearchTabChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// getFilterTypeById returns null for any id other than the four tabs, so such a check
			// passes null to the repository.
			searchRepository.setFilterType(getFilterTypeById(checkedId));
		}
	};

	/**
	 * Posted with KEYBOARD_VISIBLE_TIMEOUT after each non-empty query and removed before every
	 * repost, so only the latest query's timer can fire.
	 */
	private Runnable mHideKeyboardRunnable = new Runnable() {
		@Override
		public void run() {
			ActivityUtil.hideSoftKeyboard(getActivity(), mSearchEditText);
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Remember the search container's width once it has been measured
		mSearchContainer.post(() -> {
			mSearchViewMaxWidth = mSearchContainer.getMeasuredWidth();
		});
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_action_bar, container, false);
		ButterKnife.bind(this, view);
		// init resources
		initViews(view);
		((CyteroApplication) getActivity().getApplication()).getAppComponent().inject(this);

		// Injection has to come first, because both this observer and the text subscriber below
		// call searchRepository.
		observeSearchState();
		// Init search query text change subscriber
		compositeDisposable.add(RxTextView.textChanges(mSearchEditText)
			.map(CharSequence::toString)
			.distinctUntilChanged()
			.debounce(1, TimeUnit.SECONDS)
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(query -> {
				// Example: typing "a" then "ab" within a second yields one emission of "ab" a
				// second after the last keystroke.
				DPLog.it(CoreLogTags.SEARCH_API, "Search query: [%s]", query);
				searchRepository.setFilterQuery(query);
				// Postpone hide keyboard action (at this subscriber)
				// Posted hide action will cancel or replaced by new if new text changed occurred
				// because of `debounce`.
				mHandler.removeCallbacks(mHideKeyboardRunnable);
				// Auto-hide the keyboard only for a non-empty query
				if (query.length() > 0) {
					mHandler.postDelayed(mHideKeyboardRunnable, KEYBOARD_VISIBLE_TIMEOUT);
				}
			})
		);
		return view;
	}

	@Override
	public void initViews(@NotNull View view) {
		super.initViews(view);
		mCloseButton.setVisibility(View.GONE);
		getMenuButton().setVisibility(View.VISIBLE);
		mChannelTitleContainer.setVisibility(View.VISIBLE);
		getRightButtonsContainer().setVisibility(View.VISIBLE);
		mOpenSearchButton.setVisibility(View.VISIBLE);
	}

	private void observeSearchState() {
		compositeDisposable.add(searchRepository.onFeatureStateChanged()
			.subscribe(state -> {
				switch (state) {
					// Clearing the text feeds an empty query through the debounced text stream. If
					// the tab listener is attached, checking the default tab fires it and resets
					// the repository's filter type too.
					case IDLE:
						rightButtons.setVisibility(View.VISIBLE);
						mSearchEditText.setText("");
						mSearchTabs.setVisibility(View.GONE);
						closeSearchContainerAnimation();
						AnimUtil.showWithFade(mLogoView);
						mSearchTabs.check(defaultSearchTabId);
						break;

					// Hides the right buttons, shows the field and tabs, raises the keyboard and
					// widens the container from 0 to mSearchViewMaxWidth.
					case ACTIVE:
						rightButtons.setVisibility(View.INVISIBLE);
						mSearchEditText.setVisibility(View.VISIBLE);
						mSearchTabs.setVisibility(View.VISIBLE);
						ActivityUtil.showSoftKeyboardNow(getActivity(), mSearchEditText);
						openSearchContainerAnimation();
						AnimUtil.hideWithFade(mLogoView);
						break;

					// Hides the search views without animation and without clearing the text,
					// bringing back the logo and right buttons.
					case WAITING_ACTIVE:
						mSearchEditText.setVisibility(View.INVISIBLE);
						rightButtons.setVisibility(View.VISIBLE);
						mSearchTabs.setVisibility(View.INVISIBLE);
						mSearchContainer.setVisibility(View.INVISIBLE);
						AnimUtil.showWithFade(mLogoView);
						break;
				}
			}));
	}

	@Override
	public void onStart() {
		// Runs on every start, so tab visibility and the channel title are reapplied each time.
		// The default tab is recomputed only while the repository is idle, so an active search
		// keeps its chosen tab.
		Bundle args = getArguments();
		if (args != null) {
			SearchOptions searchOptions = (SearchOptions) args.getSerializable(ARG_SEARCH_OPTIONS);
			updateSearchTabs(searchOptions);
			if (searchRepository.isIdle()) {
				defaultSearchTabId = getDefaultSearchTabId(searchOptions);
				mSearchTabs.check(defaultSearchTabId);
				searchRepository.setDefaultFilterType(getFilterTypeById(defaultSearchTabId));
			}
			Channel channel = (Channel) args.getSerializable(ARG_CHANNEL);
			refreshChannelInfo(channel);
			if (channel != null) {
				if (channel.isSearch()) {
					mSearchTabs.setVisibility(View.VISIBLE);
					// For a search channel the tab listener is removed, so later tab changes no
					// longer reach searchRepository.setFilterType.
					mSearchTabs.setOnCheckedChangeListener(null);
				} else {
					mSearchTabs.setVisibility(View.GONE);
				}
			}
		}
		super.onStart();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		hideKeyboardNow();
		// Cleared rather than disposed, so a recreated view can add its subscriptions again.
		compositeDisposable.clear();
	}

	@Override
	public void showSearchProgress() {
		// While the progress indicator is visible, the close button is gone.
		mSearchProgressView.setVisibility(View.VISIBLE);
		mCloseSearchButton.setVisibility(View.GONE);
	}

	@Override
	public void hideSearchProgress() {
		mSearchProgressView.setVisibility(View.GONE);
		mCloseSearchButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Cancels any pending delayed hide, then runs the same hide at once, so the pending timer
	 * cannot fire afterwards.
	 */
	public void hideKeyboardNow() {
		mHandler.removeCallbacks(mHideKeyboardRunnable);
		mHideKeyboardRunnable.run();
	}

	/**
	 * Notify supported tabs by search options settings
	 */
	public void updateSearchTabs(SearchOptions searchOptions) {
		// Each tab becomes VISIBLE or GONE from its own flag; the moments tab follows
		// getShowMoments.
		setSearchTabVisibility(R.id.search_tab_movies, searchOptions.getShowMovies());
		setSearchTabVisibility(R.id.search_tab_series, searchOptions.getShowSeries());
		setSearchTabVisibility(R.id.search_tab_videos, searchOptions.getShowVideos());
		setSearchTabVisibility(R.id.search_tab_moments, searchOptions.getShowMoments());
	}

	/**
	 * Picks the first enabled tab in the order movies, series, videos, moments, and falls back to
	 * videos when none is enabled. Example: movies off and series on gives search_tab_series.
	 */
	private int getDefaultSearchTabId(SearchOptions searchOptions) {
		if (searchOptions.getShowMovies()) {
			return R.id.search_tab_movies;
		} else if (searchOptions.getShowSeries()) {
			return R.id.search_tab_series;
		} else if (searchOptions.getShowVideos()) {
			return R.id.search_tab_videos;
		} else if (searchOptions.getShowMoments()) {
			return R.id.search_tab_moments;
		} else {
			return R.id.search_tab_videos;
		}
	}

	private void setSearchTabVisibility(int tabId, boolean isShow) {
		// tabId must be a child of mSearchTabs, or findViewById returns null.
		View view = mSearchTabs.findViewById(tabId);
		view.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Disposes only the editor-action subscription; the text and state subscriptions stay
		// until onDestroyView clears them.
		if (!mSearchQueryActionSubscriber.isDisposed()) {
			mSearchQueryActionSubscriber.dispose();
		}
	}

	@Override
	protected void setupEvents() {
		super.setupEvents();

		// Init keyboard's action btn subscriber
		mSearchQueryActionSubscriber = RxTextView.editorActions(mSearchEditText)
			.subscribe(actionId -> {
				// Only the keyboard's search key hides it immediately; other editor actions are
				// ignored.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideKeyboardNow();
				}
			});

		mSearchTabs.setOnCheckedChangeListener(mSearchTabChangeListener);
	}

	@OnClick(R.id.btn_search_open)
	protected void onOpenSearchClick() {
		// The click only changes repository state; the ACTIVE branch of observeSearchState does
		// the visual work.
		searchRepository.active();
	}

	@OnClick(R.id.btn_search_close)
	protected void onCloseSearchClick() {
		// Moves the repository to idle; the IDLE branch of observeSearchState clears the text and
		// collapses the container.
		searchRepository.idle();
	}

	private void openSearchContainerAnimation() {
		// Falls back to the current measured width if the measurement posted in onActivityCreated
		// has not run yet.
		if (mSearchViewMaxWidth == 0) {
			mSearchViewMaxWidth = mSearchContainer.getMeasuredWidth();
		}
		// Simple animation by android native api
		ValueAnimator animator = ValueAnimator.ofInt(0, mSearchViewMaxWidth);
		// The update listener writes each animated int into the container's layout width, growing
		// it from 0 to mSearchViewMaxWidth.
		animator.addUpdateListener(new SearchContainerWidthUpdateListener());
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				mSearchContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		animator.start();
	}

	private void closeSearchContainerAnimation() {
		if (mSearchViewMaxWidth == 0) {
			mSearchViewMaxWidth = mSearchContainer.getMeasuredWidth();
		}
		// Shrinks from the full width to 0 over 400 ms, and the update listener below also applies
		// each value to the layout params.
		ObjectAnimator animator = ObjectAnimator.ofInt(mSearchContainer, "width", mSearchViewMaxWidth, 0)
			.setDuration(400);
		animator.addUpdateListener(new SearchContainerWidthUpdateListener());

		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				hideKeyboardNow();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Once collapsed, the container is hidden and its width reset to MATCH_PARENT, so
				// its layout spans the full width again for later measurement.
				mSearchContainer.setVisibility(View.INVISIBLE);
				ViewGroup.LayoutParams params = mSearchContainer.getLayoutParams();
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				mSearchContainer.setLayoutParams(params);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		animator.start();
	}

	@Override
	public void refreshChannelInfo(Object model) {
		// getActivity is null when the fragment is detached; the two-argument overload then only
		// logs.
		refreshChannelInfo(getActivity(), model);
	}

	@Override
	public void refreshChannelInfo(Context activity, Object model) {
		DPLog.dtrace(3, "refreshChannelInfo by object: %s", model);
		// Without a context, this logs the navigation state, the model and isAdded to Crashlytics
		// and returns without touching any view.
		if (activity == null) {
			StringBuilder additionalInfo = new StringBuilder();
			additionalInfo.append("Method refreshChannelInfo calling with activity == null, ");
			if (getNavigationViewModel() != null) {
				additionalInfo.append("mNavigationViewModel last change = ").append(getNavigationViewModel().getLastChange().getValue()).append(", ");
			}
			additionalInfo.append("received object = ").append(model).append(", ");
			additionalInfo.append("Fragment is added = ").append(isAdded()).append(".");
			Crashlytics.log(additionalInfo.toString());
			return;
		}
		// The title shows only in the VIDEOS navigation state; a null model or any other state
		// fades the title container out. A model that is neither a Playlist nor a Channel leaves
		// the container unchanged.
		if (model != null && getNavigationViewModel().isCurrentState(NavigationState.VIDEOS)) {

			if (model instanceof Playlist) {
				AnimUtil.showWithFade(mChannelTitleContainer);
				mChannelTitleView.setText(((Playlist) model).getTitle());
			} else if (model instanceof Channel) {
				AnimUtil.showWithFade(mChannelTitleContainer);
				mChannelTitleView.setText(((Channel) model).getTitle());
				if (((Channel) model).isSearch()) {
					mSearchTabs.setVisibility(View.VISIBLE);
				} else {
					mSearchTabs.setVisibility(View.GONE);
				}
			}

		} else {
			AnimUtil.hideWithFade(mChannelTitleContainer);
		}
	}

	/**
	 * The moments tab maps to SCENES, and an unknown id yields null.
	 */
	private SearchState.FilterType getFilterTypeById(int searchTabId) {
		switch (searchTabId) {
			case R.id.search_tab_movies:
				return SearchState.FilterType.MOVIES;
			case R.id.search_tab_series:
				return SearchState.FilterType.SERIES;
			case R.id.search_tab_videos:
				return SearchState.FilterType.VIDEOS;
			case R.id.search_tab_moments:
				return SearchState.FilterType.SCENES;
			default:
				return null;
		}
	}

	@Override
	protected void refreshByState(@NonNull ActionBarState actionBarState, boolean isAnimate) {
		super.refreshByState(actionBarState, isAnimate);
	}

	@Override
	protected void setSearchVisibility(boolean isVisible, boolean isAnimate) {
		// Only the search-open button follows this flag; the search container follows the
		// repository state.
		changeVisibilityState(mOpenSearchButton, isVisible, isAnimate);
	}

	private class SearchContainerWidthUpdateListener implements ValueAnimator.AnimatorUpdateListener {
		@Override
		public void onAnimationUpdate(ValueAnimator animator) {
			// The animated value is an Integer because both animators are built with ofInt.
			int value = (Integer) animator.getAnimatedValue();
			ViewGroup.LayoutParams p = mSearchContainer.getLayoutParams();
			p.width = value;
			// Setting the params again triggers a new layout with the updated width.
			mSearchContainer.setLayoutParams(p);
		}
	}
}
