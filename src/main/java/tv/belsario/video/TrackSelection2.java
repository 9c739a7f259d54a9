/*
 * Holds the available tracks and the currently selected one, each set independently, so the
 * selection need not be in the list. toString reports the count and the selection, for example
 * "Available=3 Id=-1 Lang=none" for three tracks and no selection.
 */
package tv.belsario.video;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.belsario.api.VideoTrackInfo;

public class TrackSelection2 {
  private VideoTrackInfo selectedTrack;

  private List<VideoTrackInfo> tracks = new ArrayList<>();

  @Nullable
  public VideoTrackInfo getSelectedTrack() {
    return selectedTrack;
  }

  public void setTracks(List<VideoTrackInfo> tracks) {
    // Stores the caller's list reference as given.
    this.tracks = tracks;
  }

  public void setSelectedTrack(VideoTrackInfo selectedTrack) {
    this.selectedTrack = selectedTrack;
  }

  public List<VideoTrackInfo> getTracks() {
    return tracks;
  }

  @Override
  public String toString() {
    return String.format(Locale.US, "Available=%d Id=%d Lang=%s", tracks.size(), selectedTrack != null ? selectedTrack.getId() : -1, selectedTrack != null ? selectedTrack.getLanguage() : "none");
  }
}
