/*
 * Gives typed access to the views of the fragment_video_info layout, which declares no binding
 * variables. The static inflate and bind methods pass the layout id to DataBindingUtil, which
 * creates FragmentVideoInfoBindingImpl from this document. That subclass finds each view and hands
 * it to the protected constructor, which stores it in the matching final field. Overloads without
 * a DataBindingComponent use the default component. The binding itself writes nothing into these
 * views, so their content has to be set directly through the fields.
 */
package co.cytero.videoapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Barrier;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.view.CyteroTextView;

public abstract class FragmentVideoInfoBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout baseLt;

  @NonNull
  public final CyteroTextView cast;

  @NonNull
  public final CyteroTextView castLabel;

  @NonNull
  public final CyteroTextView creators;

  @NonNull
  public final CyteroTextView creatorsLabel;

  @NonNull
  public final CyteroTextView description;

  @NonNull
  public final CyteroTextView directedBy;

  @NonNull
  public final CyteroTextView directedByLabel;

  @NonNull
  public final CyteroTextView duration;

  @NonNull
  public final CyteroTextView durationLabel;

  @NonNull
  public final CyteroTextView genre;

  @NonNull
  public final ConstraintLayout horizontalInfoLt;

  @NonNull
  public final ScrollView infoScrollLt;

  @NonNull
  public final CyteroTextView live;

  @NonNull
  public final CyteroTextView liveLabel;

  @NonNull
  public final CyteroTextView name;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final CyteroTextView published;

  @NonNull
  public final CyteroTextView publishedLabel;

  @NonNull
  public final RelativeLayout subtitle;

  @NonNull
  public final Barrier topBarrier;

  /**
   * Views must be passed in this parameter order, since each goes straight into its field. The
   * subclass supplies them from its bindings array and passes 0 as _localFieldCount, because it
   * observes nothing.
   */
  protected FragmentVideoInfoBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout baseLt, CyteroTextView cast, CyteroTextView castLabel,
      CyteroTextView creators, CyteroTextView creatorsLabel, CyteroTextView description,
      CyteroTextView directedBy, CyteroTextView directedByLabel, CyteroTextView duration,
      CyteroTextView durationLabel, CyteroTextView genre, ConstraintLayout horizontalInfoLt,
      ScrollView infoScrollLt, CyteroTextView live, CyteroTextView liveLabel, CyteroTextView name,
      ProgressBar progress, CyteroTextView published, CyteroTextView publishedLabel,
      RelativeLayout subtitle, Barrier topBarrier) {
    super(_bindingComponent, _root, _localFieldCount);
    this.baseLt = baseLt;
    this.cast = cast;
    this.castLabel = castLabel;
    this.creators = creators;
    this.creatorsLabel = creatorsLabel;
    this.description = description;
    this.directedBy = directedBy;
    this.directedByLabel = directedByLabel;
    this.duration = duration;
    this.durationLabel = durationLabel;
    this.genre = genre;
    this.horizontalInfoLt = horizontalInfoLt;
    this.infoScrollLt = infoScrollLt;
    this.live = live;
    this.liveLabel = liveLabel;
    this.name = name;
    this.progress = progress;
    this.published = published;
    this.publishedLabel = publishedLabel;
    this.subtitle = subtitle;
    this.topBarrier = topBarrier;
  }

  /**
   * Inflates with no parent and does not attach the result, using the default component, so the
   * caller adds getRoot() to its container.
   */
  @NonNull
  public static FragmentVideoInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With a null parent, LayoutInflater does not apply the layout params declared on the layout's
   * root element.
   */
  @NonNull
  public static FragmentVideoInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<FragmentVideoInfoBinding>inflate(inflater, R.layout.fragment_video_info, null, false, bindingComponent);
  }

  /**
   * With a parent, the root gets layout params suited to that parent; passing attachToRoot as true
   * also adds the root to it as a child.
   */
  @NonNull
  public static FragmentVideoInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentVideoInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<FragmentVideoInfoBinding>inflate(inflater, R.layout.fragment_video_info, root, attachToRoot, bindingComponent);
  }

  /**
   * Wraps a view already inflated from fragment_video_info instead of inflating it again.
   */
  public static FragmentVideoInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentVideoInfoBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The cast depends on the layout id resolving to this binding class.
    return (FragmentVideoInfoBinding)bind(bindingComponent, view, R.layout.fragment_video_info);
  }
}
