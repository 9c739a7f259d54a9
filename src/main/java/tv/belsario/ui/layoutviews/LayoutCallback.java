package tv.belsario.ui.layoutviews;

/**
 * A layout part that is handed its listener of type T (a presenter gets the view it drives).
 */
public interface LayoutCallback<T> {
    void setListener(T listener);
}
