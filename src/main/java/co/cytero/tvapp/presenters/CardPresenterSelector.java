/*
 * Chooses the presenter for each Card in a leanback row, creating one per Card.Type on first use
 * and reusing it afterwards; items that are not Cards raise a RuntimeException.
 */
package co.cytero.tvapp.presenters;

import android.content.Context;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.PresenterSelector;

import co.cytero.tvapp.models.Card;

import java.util.HashMap;

public class CardPresenterSelector extends PresenterSelector {

    private final HashMap<Card.Type, Presenter> presenters = new HashMap<>();
    private final Context mContext;

    public CardPresenterSelector(Context context) {
        mContext = context;
    }

    @Override
    public Presenter getPresenter(Object item) {
        if (!(item instanceof Card)) {
            throw new RuntimeException(String.format(
                    "The PresenterSelector only supports data items of type '%s'",
                    Card.class.getName()));
        }
        Card card = (Card) item;

        // A cache hit skips the switch; on a miss both switch groups build an
        // ImageCardViewPresenter, yet each type still gets its own instance, so MOVIE and
        // MOVIE_FEATURED hold separate presenters.
        Presenter result = presenters.get(card.getType());

        if ( result == null ) {
            switch (card.getType()) {
                case EPISODE:
                case VIDEO:
                case MOVIE:
                case SERIES:
                case LIVE_EVENT:
                    result = new ImageCardViewPresenter(mContext);
                    break;
                case EPISODE_FEATURED:
                case VIDEO_FEATURED:
                case MOVIE_FEATURED:
                case SERIES_FEATURED:
                case LIVE_EVENT_FEATURED:
                    result = new ImageCardViewPresenter(mContext);
                    break;
            }
        }
        // Runs on hits too, storing the same presenter again.
        presenters.put( card.getType(), result );

        return result;

    }
}
