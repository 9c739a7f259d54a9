package tv.belsario.ui.layoutviews;

/**
 * Receives a loaded value of type T or an error message.
 */
public interface LayoutCallback<T> {
    void setListener(T listener);
}
