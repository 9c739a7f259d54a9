/*
 * Shows one programme in a channel row: its title, and a width proportional to its running time,
 * scaled from a dimension that stands for thirty minutes. Selected state and text colour come from
 * the two abstract hooks, answered by the adapter that creates the holder; bindPayloads with
 * "SELECTION_UPDATED" reapplies only those colours.
 */
package co.cytero.videoapp.ui.adapter.epg.programs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.cytero.core.api.model.LiveChannel;
import co.cytero.videoapp.R;

import java.text.SimpleDateFormat;
import java.util.List;

public abstract class ProgramVH extends RecyclerView.ViewHolder implements IBinder {
    private TextView name;

    protected abstract boolean isSelectedChannel();

    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE HH:mm");

    public ProgramVH(View itemView) {
        super(itemView);
        name = itemView.findViewById(R.id.epg_program_name);
    }

    @Override
    public void bind(Object object, int pos) {
        // The cast holds because ProgramsAdapter creates this holder only for items that are
        // LiveChannel.Entry.
        LiveChannel.Entry entry = (LiveChannel.Entry) object;
        name.setText(entry.title);
        long startTime = entry.getStartTime();
        long duration = entry.getStopTime() - startTime;
        // Duration converted from milliseconds to minutes, e.g. 5,400,000 ms gives 90.
        double v = duration / 1000.0 / 60;
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Width is minutes / 30 half-hour widths: 90 minutes with a 200 px half-hour width gives 3
        // × 200 = 600 px, truncated by the int cast.
        layoutParams.width = (int) (v / 30 * itemView.getResources().getDimensionPixelSize(R.dimen.epg_half_hour_width));
        // Needed so the new width takes effect on a recycled view that was already laid out.
        itemView.requestLayout();
        refreshSelectedState();
    }

    private void refreshSelectedState() {
        name.setBackgroundResource(isSelectedChannel() ? R.color.epg_item_selected : R.color.epg_item_not_selected);
        name.setTextColor(getTextColor(isSelectedChannel()));
    }

    public abstract int getTextColor(boolean samePositionSelected);

    @Override
    public void bindPayloads(Object object, int pos, List<Object> payloads) {
        if (payloads.contains("SELECTION_UPDATED")) {
            refreshSelectedState();
        }
    }
}
