package co.cytero.tvapp.presenters;

import android.content.Context;
import android.support.v17.leanback.widget.BaseCardView;
import android.support.v17.leanback.widget.Presenter;
import android.view.ViewGroup;

import co.cytero.tvapp.models.Card;

/**
 * Base presenter that ties leanback's untyped Presenter calls to a typed card view and a Card
 * model.
 */
public abstract class AbstractCardPresenter<T extends BaseCardView> extends Presenter {
    private final Context mContext;

    public AbstractCardPresenter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        T cardView = onCreateView();
        return new Presenter.ViewHolder(cardView);
    }

    /**
     * Called to create the view to display. The view returned from this
     * method must not have a parent.
     *
     * @return A new View.
     */
    protected abstract T onCreateView();

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // Unchecked casts: the adapter must hold only Card items, or this throws
        // ClassCastException.
        onBindViewHolder((Card) item, (T) viewHolder.view);
    }

    /**
     * Binds the given Card to the given view.
     *
     * @param card The Card.
     * @param cardView The {@link Presenter.ViewHolder#view}.
     */
    public abstract void onBindViewHolder(Card card, T cardView);

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        onUnbindViewHolder((T) viewHolder.view);
    }

    /**
     * Unbinds the given Card from the given view.
     *
     * @param cardView The {@link Presenter.ViewHolder#view}.
     */
    public void onUnbindViewHolder(T cardView) {
    }
}
