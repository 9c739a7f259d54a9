/*
 * Binds PortraitActionBarFragment's views from an inflated layout. The constructor finds each
 * required view by id in source and assigns it to the matching field of the fragment. It also
 * wires the search-open and search-close buttons to onOpenSearchClick and onCloseSearchClick
 * through debouncing listeners. unbind nulls every bound field and detaches both listeners, and a
 * second call throws IllegalStateException. The fragment's @BindView fields must keep these names
 * and types, since they are assigned directly here.
 */
package co.cytero.videoapp.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public class PortraitActionBarFragment_ViewBinding implements Unbinder {
  private PortraitActionBarFragment target;

  /**
   * view2131361911 and view2131361910 keep the two clickable buttons, so unbind can remove their
   * listeners after the fragment's fields are cleared.
   */
  private View view2131361911;

  private View view2131361910;

  @UiThread
  public PortraitActionBarFragment_ViewBinding(final PortraitActionBarFragment target, View source) {
    this.target = target;

    View view;
    // Each description string names the field, and the method where there is one, for the error
    // raised when the id is missing from the layout.
    target.mChannelTitleContainer = Utils.findRequiredView(source, R.id.channel_title_container, "field 'mChannelTitleContainer'");
    target.mChannelTitleView = Utils.findRequiredViewAsType(source, R.id.channel_title, "field 'mChannelTitleView'", TextView.class);
    target.rightButtons = Utils.findRequiredView(source, R.id.right_buttons, "field 'rightButtons'");
    target.mCloseButton = Utils.findRequiredViewAsType(source, R.id.btn_close, "field 'mCloseButton'", AppCompatImageView.class);
    // The same view is both a field and a click target, so it is found untyped first and then cast
    // to ImageButton for the field.
    view = Utils.findRequiredView(source, R.id.btn_search_open, "field 'mOpenSearchButton' and method 'onOpenSearchClick'");
    target.mOpenSearchButton = Utils.castView(view, R.id.btn_search_open, "field 'mOpenSearchButton'", ImageButton.class);
    view2131361911 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenSearchClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_search_close, "field 'mCloseSearchButton' and method 'onCloseSearchClick'");
    target.mCloseSearchButton = view;
    view2131361910 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseSearchClick();
      }
    });
    target.mSearchContainer = Utils.findRequiredView(source, R.id.search_container, "field 'mSearchContainer'");
    target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.search_text, "field 'mSearchEditText'", EditText.class);
    target.mSearchTabs = Utils.findRequiredViewAsType(source, R.id.search_tabs, "field 'mSearchTabs'", RadioGroup.class);
    target.mSearchProgressView = Utils.findRequiredView(source, R.id.search_progress, "field 'mSearchProgressView'");
    target.mLogoView = Utils.findRequiredView(source, R.id.logo, "field 'mLogoView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets unbind clear the fragment's fields after this.target is set to null,
    // which marks the bindings as cleared.
    PortraitActionBarFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChannelTitleContainer = null;
    target.mChannelTitleView = null;
    target.rightButtons = null;
    target.mCloseButton = null;
    target.mOpenSearchButton = null;
    target.mCloseSearchButton = null;
    target.mSearchContainer = null;
    target.mSearchEditText = null;
    target.mSearchTabs = null;
    target.mSearchProgressView = null;
    target.mLogoView = null;

    view2131361911.setOnClickListener(null);
    view2131361911 = null;
    view2131361910.setOnClickListener(null);
    view2131361910 = null;
  }
}
