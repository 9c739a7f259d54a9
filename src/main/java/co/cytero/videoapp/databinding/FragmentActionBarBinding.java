/*
 * Gives typed access to the views of the fragment_action_bar layout and to one bindable
 * CommonActionBarViewModel. The static inflate and bind methods pass the layout id to
 * DataBindingUtil, which builds the concrete binding, FragmentActionBarBindingImpl in this
 * document. That subclass finds each view and passes it to the protected constructor, which stores
 * it in the matching final field. Callers then supply the model through setViewModel, which the
 * subclass implements to store it in mViewModel and schedule a rebind; getViewModel reads the same
 * field back. The overloads that take no DataBindingComponent use DataBindingUtil's default
 * component.
 */
package co.cytero.videoapp.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.fragment.actionbar.CommonActionBarViewModel;
import co.cytero.videoapp.ui.view.CyteroEditText;
import co.cytero.videoapp.ui.view.CyteroRadioButton;
import co.cytero.videoapp.ui.view.CyteroTextView;
import co.cytero.videoapp.ui.view.BelsarioRemoteButton;

public abstract class FragmentActionBarBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout baseLt;

  @NonNull
  public final MediaRouteButton btnChromecast;

  @NonNull
  public final AppCompatImageView btnClose;

  @NonNull
  public final AppCompatImageView btnInfo;

  @NonNull
  public final ImageButton btnMenu;

  @NonNull
  public final AppCompatImageButton btnPlayerSettings;

  @NonNull
  public final ImageButton btnSearchClose;

  @NonNull
  public final ImageButton btnSearchOpen;

  @NonNull
  public final ImageButton btnShare;

  @NonNull
  public final BelsarioRemoteButton btnBelsario;

  @NonNull
  public final CyteroTextView channelTitle;

  @NonNull
  public final LinearLayout channelTitleContainer;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final LinearLayout rightButtons;

  @NonNull
  public final LinearLayout rightButtonsContainer;

  @NonNull
  public final FrameLayout searchContainer;

  @NonNull
  public final ProgressBar searchProgress;

  @NonNull
  public final CyteroRadioButton searchTabMoments;

  @NonNull
  public final CyteroRadioButton searchTabMovies;

  @NonNull
  public final CyteroRadioButton searchTabSeries;

  @NonNull
  public final CyteroRadioButton searchTabVideos;

  @NonNull
  public final RadioGroup searchTabs;

  @NonNull
  public final CyteroEditText searchText;

  @Bindable
  protected CommonActionBarViewModel mViewModel;

  /**
   * Only subclasses call this constructor, and each view argument goes straight into its final
   * field, so arguments must keep this exact order. _localFieldCount tells the base class how many
   * observable fields it tracks; the action-bar subclass passes 1, for the inLandscape LiveData.
   */
  protected FragmentActionBarBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout baseLt, MediaRouteButton btnChromecast,
      AppCompatImageView btnClose, AppCompatImageView btnInfo, ImageButton btnMenu,
      AppCompatImageButton btnPlayerSettings, ImageButton btnSearchClose,
      ImageButton btnSearchOpen, ImageButton btnShare, BelsarioRemoteButton btnBelsario,
      CyteroTextView channelTitle, LinearLayout channelTitleContainer, View divider, ImageView logo,
      LinearLayout rightButtons, LinearLayout rightButtonsContainer, FrameLayout searchContainer,
      ProgressBar searchProgress, CyteroRadioButton searchTabMoments,
      CyteroRadioButton searchTabMovies, CyteroRadioButton searchTabSeries,
      CyteroRadioButton searchTabVideos, RadioGroup searchTabs, CyteroEditText searchText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.baseLt = baseLt;
    this.btnChromecast = btnChromecast;
    this.btnClose = btnClose;
    this.btnInfo = btnInfo;
    this.btnMenu = btnMenu;
    this.btnPlayerSettings = btnPlayerSettings;
    this.btnSearchClose = btnSearchClose;
    this.btnSearchOpen = btnSearchOpen;
    this.btnShare = btnShare;
    this.btnBelsario = btnBelsario;
    this.channelTitle = channelTitle;
    this.channelTitleContainer = channelTitleContainer;
    this.divider = divider;
    this.logo = logo;
    this.rightButtons = rightButtons;
    this.rightButtonsContainer = rightButtonsContainer;
    this.searchContainer = searchContainer;
    this.searchProgress = searchProgress;
    this.searchTabMoments = searchTabMoments;
    this.searchTabMovies = searchTabMovies;
    this.searchTabSeries = searchTabSeries;
    this.searchTabVideos = searchTabVideos;
    this.searchTabs = searchTabs;
    this.searchText = searchText;
  }

  /**
   * Implementations store the model, mark it dirty and request a rebind. Null is accepted: with no
   * model the inLandscape value unboxes to false, so btnSearchOpen ends up visible.
   */
  public abstract void setViewModel(@Nullable CommonActionBarViewModel viewModel);

  /**
   * Returns whatever setViewModel last stored, or null if it was never called.
   */
  @Nullable
  public CommonActionBarViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Inflates with no parent and does not attach the result, using the default binding component,
   * so the caller must add getRoot() to a container itself.
   */
  @NonNull
  public static FragmentActionBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Same as the overload above, but with an explicit component. With a null parent, LayoutInflater
   * does not apply the layout params declared on the layout's root element.
   */
  @NonNull
  public static FragmentActionBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<FragmentActionBarBinding>inflate(inflater, R.layout.fragment_action_bar, null, false, bindingComponent);
  }

  /**
   * Use this form when a parent is available, so the root gets layout params suited to that
   * parent. Passing attachToRoot as true also adds the root to that parent.
   */
  @NonNull
  public static FragmentActionBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentActionBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<FragmentActionBarBinding>inflate(inflater, R.layout.fragment_action_bar, root, attachToRoot, bindingComponent);
  }

  /**
   * Wraps a view that was already inflated from fragment_action_bar instead of inflating a new
   * one.
   */
  public static FragmentActionBarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentActionBarBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The base bind call picks the binding class from the layout id, and the cast depends on that
    // id resolving to this type.
    return (FragmentActionBarBinding)bind(bindingComponent, view, R.layout.fragment_action_bar);
  }
}
