// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.ui.SubtitleView): a plain View that draws no cues.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;

import java.util.List;

public final class SubtitleView extends View implements TextOutput {

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onCues(List<Cue> cues) {
        // Cues are dropped and never drawn, unlike ExoPlayer's SubtitleView.
        invalidate();
    }
}
