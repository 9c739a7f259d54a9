/*
 * Callbacks a wheel list item receives for edge state, highlight level and scrolling.
 */
package co.cytero.videoapp.ui.util;

public interface WheelItemView
{
    void setIsEdge(boolean isEdge);

    void setHighlightPercentage(int percentage);

    void startScroll();

    void pauseScroll();
}
