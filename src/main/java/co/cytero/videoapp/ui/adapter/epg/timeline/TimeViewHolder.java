/*
 * Shows one half-hour slot of the guide's time header: its formatted start time and, once that
 * start has passed, a progress line for how far the current time is into the slot. bindPayloads
 * with NOTIFY_ACTION_TIME_CHANGED redraws only the progress, leaving the text as it is.
 */
package co.cytero.videoapp.ui.adapter.epg.timeline;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.fragment.epg.TimesUtils;
import co.cytero.videoapp.ui.view.ProgressLine;

import java.util.List;

public class TimeViewHolder extends RecyclerView.ViewHolder {

    private TextView timeView;
    private ProgressLine progress;


    public TimeViewHolder(View itemView) {
        super(itemView);
        timeView = itemView.findViewById(R.id.time);
        progress = itemView.findViewById(R.id.progress);
        progress.setColor(ContextCompat.getColor(itemView.getContext(), R.color.epg_selection_mark));
    }

    public void bind(Long object) {
        timeView.setText(TimesUtils.formatEpgTime(object));
        refreshProgress(object);
    }

    public void bindPayloads(Long object, List<Object> payloads) {
        if (payloads.contains(TimesAdapter.NOTIFY_ACTION_TIME_CHANGED)) {
            refreshProgress(object);
        }
    }

    public void refreshProgress(Long time) {
        // Slots that start in the future hide the line, and GONE also frees its space.
        boolean selected = time <= System.currentTimeMillis();
        progress.setVisibility(selected ? View.VISIBLE : View.GONE);
        if (selected) {
            // Fraction of a 30-minute slot elapsed, e.g. 15 minutes after the start gives 900,000
            // / 1,800,000 = 0.5; a slot one hour in the past gives 2.
            progress.setProgress((float) (System.currentTimeMillis() - time) / (60 * 30 * 1000));
        }
    }
}
