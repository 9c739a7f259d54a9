/*
 * Finds the five hashtag buttons, the tag field, and the save and close buttons in the fragment's
 * view, and stores them in its fields. This runs after the parent binding has bound the base
 * fields. unbind nulls these fields first and then lets the parent clear its own.
 */
package co.cytero.videoapp.ui.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public class AddMomentFragment_ViewBinding extends BaseMomentFragment_ViewBinding {
  private AddMomentFragment target;

  @UiThread
  public AddMomentFragment_ViewBinding(AddMomentFragment target, View source) {
    // The parent binds first, so base-class views are set before these lookups run.
    super(target, source);

    this.target = target;

    target.mLoveHashtagButton = Utils.findRequiredViewAsType(source, R.id.hashtag_love, "field 'mLoveHashtagButton'", Button.class);
    target.mWtfHashtagButton = Utils.findRequiredViewAsType(source, R.id.hashtag_wtf, "field 'mWtfHashtagButton'", Button.class);
    target.mOmgHashtagButton = Utils.findRequiredViewAsType(source, R.id.hashtag_omg, "field 'mOmgHashtagButton'", Button.class);
    target.mYoloHashtagButton = Utils.findRequiredViewAsType(source, R.id.hashtag_yolo, "field 'mYoloHashtagButton'", Button.class);
    target.mLolHashtagButton = Utils.findRequiredViewAsType(source, R.id.hashtag_lol, "field 'mLolHashtagButton'", Button.class);
    target.mTagText = Utils.findRequiredViewAsType(source, R.id.tag, "field 'mTagText'", EditText.class);
    target.mSaveButton = Utils.findRequiredViewAsType(source, R.id.btn_save_moment, "field 'mSaveButton'", ImageButton.class);
    target.mCloseButton = Utils.findRequiredViewAsType(source, R.id.close, "field 'mCloseButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    AddMomentFragment target = this.target;
    // Unbinding twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoveHashtagButton = null;
    target.mWtfHashtagButton = null;
    target.mOmgHashtagButton = null;
    target.mYoloHashtagButton = null;
    target.mLolHashtagButton = null;
    target.mTagText = null;
    target.mSaveButton = null;
    target.mCloseButton = null;

    // Parent cleanup runs last, reversing the order used during construction.
    super.unbind();
  }
}
