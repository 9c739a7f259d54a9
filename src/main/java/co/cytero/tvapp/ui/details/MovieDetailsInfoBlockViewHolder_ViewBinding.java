/*
 * Butter Knife binding for the movie details info block. The constructor looks up each view by id
 * in the given root view and assigns it to a field of the view holder. unbind sets every field
 * back to null. The constructor is marked to run on the UI thread. Each lookup is required, so a
 * missing id, or a view of the wrong type, throws instead of leaving the field null.
 */
package co.cytero.tvapp.ui.details;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.ui.view.CyteroImageView;

import com.zinio.zinio.R;

public final class MovieDetailsInfoBlockViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. A null value later marks the bindings as already
   * cleared.
   */
  private MovieDetailsInfoBlockViewHolder target;

  @UiThread
  public MovieDetailsInfoBlockViewHolder_ViewBinding(MovieDetailsInfoBlockViewHolder target,
      View source) {
    this.target = target;

    // The quoted field description is used only in the error message when the lookup fails.
    target.mPoster = Utils.findRequiredViewAsType(source, R.id.poster, "field 'mPoster'", CyteroImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mGenre = Utils.findRequiredViewAsType(source, R.id.genre, "field 'mGenre'", TextView.class);
    target.mYear = Utils.findRequiredViewAsType(source, R.id.year, "field 'mYear'", TextView.class);
    target.mRating = Utils.findRequiredViewAsType(source, R.id.rating, "field 'mRating'", TextView.class);
    // Bound as a plain View with no cast, so a view of any type can sit at this id.
    target.mRatingCell = Utils.findRequiredView(source, R.id.rating_cell, "field 'mRatingCell'");
    target.mDuration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'mDuration'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescription'", TextView.class);
    target.mDirectedByLabel = Utils.findRequiredViewAsType(source, R.id.directedByLabel, "field 'mDirectedByLabel'", TextView.class);
    target.mDirectedBy = Utils.findRequiredViewAsType(source, R.id.directedBy, "field 'mDirectedBy'", TextView.class);
    target.mCreatedByLabel = Utils.findRequiredViewAsType(source, R.id.createdByLabel, "field 'mCreatedByLabel'", TextView.class);
    target.mCreatedBy = Utils.findRequiredViewAsType(source, R.id.createdBy, "field 'mCreatedBy'", TextView.class);
    target.mStarringLabel = Utils.findRequiredViewAsType(source, R.id.starringLabel, "field 'mStarringLabel'", TextView.class);
    target.mStarring = Utils.findRequiredViewAsType(source, R.id.starring, "field 'mStarring'", TextView.class);
    // The play button is bound like the other views and is required in the layout as well.
    target.mBtnPlay = Utils.findRequiredViewAsType(source, R.id.btnPlay, "field 'mBtnPlay'", Button.class);
  }

  @Override
  public void unbind() {
    MovieDetailsInfoBlockViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields are, so that repeat check holds from here on.
    this.target = null;

    // Setting each field to null drops the holder's references to the views, so after unbind it no
    // longer keeps the view hierarchy alive.
    target.mPoster = null;
    target.mName = null;
    target.mGenre = null;
    target.mYear = null;
    target.mRating = null;
    target.mRatingCell = null;
    target.mDuration = null;
    target.mDescription = null;
    target.mDirectedByLabel = null;
    target.mDirectedBy = null;
    target.mCreatedByLabel = null;
    target.mCreatedBy = null;
    target.mStarringLabel = null;
    target.mStarring = null;
    target.mBtnPlay = null;
  }
}
