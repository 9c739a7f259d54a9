// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.text.TextOutput): receives subtitle cues (the stand-in
// player decodes none, so it sends none).
package com.google.android.exoplayer2.text;

import java.util.List;

public interface TextOutput {

    void onCues(List<Cue> cues);
}
