/*
 * Builds leanback ImageCardViews for Cards: each view is themed through a ContextThemeWrapper and
 * gets the card's title and description, an image size chosen by Card.Type, a dark gray info area,
 * and its image loaded by Glide from the card's URL.
 */
package co.cytero.tvapp.presenters;

import android.content.Context;
import android.graphics.Color;
import android.support.v17.leanback.widget.ImageCardView;
import android.view.ContextThemeWrapper;

import co.cytero.tvapp.models.Card;

import com.bumptech.glide.Glide;
import com.zinio.zinio.R;

public class ImageCardViewPresenter extends AbstractCardPresenter<ImageCardView> {
    private static final String TAG = "ImageCardViewPresenter";


    /**
     * Wrapping the context applies the card theme to every view this presenter creates; the
     * one-argument constructor uses BumblebeeTVCardTheme.
     */
    public ImageCardViewPresenter(Context context, int cardThemeResId) {
        super(new ContextThemeWrapper(context, cardThemeResId));
    }

    public ImageCardViewPresenter(Context context) {
        this(context, R.style.BumblebeeTVCardTheme);
    }

    @Override
    protected ImageCardView onCreateView() {
        ImageCardView cardView = new ImageCardView(getContext());
        return cardView;
    }

    @Override
    public void onBindViewHolder(Card card, ImageCardView cardView) {
        // Stores the Card on the view so code holding only the view can get it back with getTag().
        cardView.setTag(card);
        cardView.setTitleText(card.getTitle());
        cardView.setContentText(card.getDescription());
        // Sizes are in pixels: 480x270 and 640x360 are 16:9 landscape, and 240x360 is a 2:3
        // portrait poster for MOVIE and SERIES.
        switch (card.getType()) {
            case EPISODE:
            case VIDEO:
                cardView.setMainImageDimensions(480, 270);
                break;
            case MOVIE:
            case SERIES:
                cardView.setMainImageDimensions(240, 360);
                break;
            case MOVIE_FEATURED:
            case SERIES_FEATURED:
            case EPISODE_FEATURED:
            case VIDEO_FEATURED:
                cardView.setMainImageDimensions(640, 360);
                break;
            case LIVE_EVENT:
                cardView.setMainImageDimensions(480, 270);
                break;
            case LIVE_EVENT_FEATURED:
                cardView.setMainImageDimensions(640, 360);
        }
        cardView.setInfoAreaBackgroundColor(Color.DKGRAY);

        Glide.with(getContext())
                .asBitmap() // decode as a static bitmap
                .load(card.getImageUrl())
                .into(cardView.getMainImageView());
    }
}
