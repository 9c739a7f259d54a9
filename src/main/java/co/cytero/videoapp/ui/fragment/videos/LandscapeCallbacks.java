/*
 * Declares callbacks for the landscape video screen: starting add or share of a moment, and hiding
 * or showing action-bar buttons.
 */
package co.cytero.videoapp.ui.fragment.videos;

import co.cytero.core.api.model.Moment;
import co.cytero.core.api.model.VideoItem;

public interface LandscapeCallbacks {
    void onAddMomentClick(VideoItem video);
    void onShareMomentClick(VideoItem video, Moment moment);

    void onChangeActionBarButtonsVisibilityAnimated(boolean hide, boolean videoChanged);
    void onChangeActionBarButtonsVisibility(boolean hide, boolean videoChanged);
}
