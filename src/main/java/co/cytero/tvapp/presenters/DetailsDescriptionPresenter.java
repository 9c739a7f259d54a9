/*
 * Fills a details screen's title and body for VideoItem items; other items leave the view holder
 * as it was. The body is built in one SpannableStringBuilder: the description and a blank line,
 * then, when movie data has them, a directors section and a cast section, each a localized label
 * on its own line followed by the names joined with commas.
 */
package co.cytero.tvapp.presenters;

import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v17.leanback.widget.AbstractDetailsDescriptionPresenter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import co.cytero.core.api.model.MovieData;
import co.cytero.core.api.model.VideoItem;
import co.cytero.videoapp.CyteroApplication;

import com.zinio.zinio.R;

public class DetailsDescriptionPresenter extends AbstractDetailsDescriptionPresenter {

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onBindDescription(ViewHolder viewHolder, Object item) {
        if(item instanceof VideoItem){
            VideoItem videoItem = (VideoItem) item;
            viewHolder.getTitle().setText(videoItem.getTitle());
            SpannableStringBuilder str = new SpannableStringBuilder();
            str.append(videoItem.getDescription()).append("\n").append("\n");
            StyleSpan span = new StyleSpan(Typeface.BOLD);
            MovieData movie = videoItem.getMovieData();
            // Each section is skipped when movie data is missing or its array is null or empty.
            // With directors {"A", "B"} the loop yields "A, B", a comma going before every name
            // but the first.
            if(null!=movie && movie.getDirectors() != null && movie.getDirectors().length > 0) {
                str.append(CyteroApplication.getInstance().getString(R.string.directed_by), span, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE).append("\n");
                for (int c=0;c< movie.getDirectors().length; c++){
                    if(c!=0){
                        str.append(", ");
                    }
                    str.append(movie.getDirectors()[c]);
                }
                // This blank line separates directors from the cast section; the cast list gets no
                // trailing newline because it ends the body.
                str.append("\n\n");
            }

            if(null!=movie && movie.getCast() != null && movie.getCast().length > 0) {
                str.append(CyteroApplication.getInstance().getString(R.string.starring), span, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE).append("\n");
                for (int c=0;c< movie.getCast().length; c++){
                    if(c!=0){
                        str.append(", ");
                    }
                    str.append(movie.getCast()[c]);
                }
            }

            viewHolder.getBody().setText(str);

        }
    }
}
