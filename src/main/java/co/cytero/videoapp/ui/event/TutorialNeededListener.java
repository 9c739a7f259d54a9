/*
 * Callback for when a tutorial should be shown.
 */
package co.cytero.videoapp.ui.event;

public interface TutorialNeededListener {
    void onTutorialNeeded();
}
