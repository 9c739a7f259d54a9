/*
 * Supplies the time header as a list of half-hour start times in epoch milliseconds, each shown by
 * a TimeViewHolder. setData replaces the list whole, and notifying with NOTIFY_ACTION_TIME_CHANGED
 * refreshes only the progress lines instead of rebinding each item.
 */
package co.cytero.videoapp.ui.adapter.epg.timeline;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.cytero.videoapp.R;

import java.util.ArrayList;
import java.util.List;

public class TimesAdapter extends RecyclerView.Adapter<TimeViewHolder> {

    /**
     * Payload key that TimeViewHolder.bindPayloads looks for.
     */
    public static final String NOTIFY_ACTION_TIME_CHANGED = "NOTIFY_ACTION_TIME_CHANGED";

    private final LayoutInflater inflater;
    private ArrayList<Long> times = new ArrayList<>();

    public TimesAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public TimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = inflater.inflate(R.layout.item_epg_timeline_half_hour, parent, false);
        return new TimeViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull TimeViewHolder holder, int position) {
        holder.bind(times.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull TimeViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind, which the base implementation forwards to the
        // two-argument onBindViewHolder; otherwise a payload without the time key changes nothing.
        if (payloads.size() == 0) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.bindPayloads(times.get(position), payloads);
        }
    }

    @Override
    public int getItemCount() {
        return times.size();
    }

    public void setData(ArrayList<Long> times) {
        // The caller's list is stored as given, and notifyDataSetChanged rebinds every visible
        // slot.
        this.times = times;
        notifyDataSetChanged();
    }
}
