/*
 * Linear layout manager whose horizontal scrolling depends on a global swipe setting and a
 * per-content flag, with an override flag that bypasses both.
 */
package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

import co.cytero.videoapp.util.AppSettings;

public class CustomLayoutManager extends LinearLayoutManager {
    private boolean isContentMovieOrSeries = false;
    private boolean ignoreScrollRules = false;

    public CustomLayoutManager(Context context) {
        super(context);
    }


    public void setContentMovieOrSeries(boolean isContentMovieOrSeries) {
        this.isContentMovieOrSeries = isContentMovieOrSeries;
    }

    @Override
    public boolean canScrollHorizontally() {
        // Needs the base check plus either the override, or swipe enabled with content that is not
        // movie or series; the setting is read on every call, so a change applies without
        // rebuilding.
        return super.canScrollHorizontally() &&
                (ignoreScrollRules ||
                        (AppSettings.isSwipeToNextVideoEnabled() && !isContentMovieOrSeries));
    }

    public void setIgnoreScrollRules(boolean ignoreScrollRules) {
        this.ignoreScrollRules = ignoreScrollRules;
    }
}
