/*
 * Feeds one channel's timeline into the nested horizontal list, where each item is either a
 * programme Entry shown by a ProgramVH or a gap Space shown by a SpaceVH, chosen in
 * getItemViewType. setData swaps the whole list and records the channel, so a click on any item
 * reports that channel. Selection and text colour are abstract and are answered by the subclass
 * each channel row builds.
 */
package co.cytero.videoapp.ui.adapter.epg.programs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.cytero.core.api.model.LiveChannel;
import co.cytero.videoapp.R;

import java.util.ArrayList;

public abstract class ProgramsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_PROGRAM = 1;
    private static final int VIEW_TYPE_SPACE = 2;
    public abstract boolean isSamePositionSelected();
    public abstract void onChannelClicked(LiveChannel liveChannel);
    private final LayoutInflater inflater;
    /**
     * Items share the IntervalEntry type and are told apart by their concrete class in
     * getItemViewType.
     */
    private ArrayList<LiveChannel.IntervalEntry> programs = new ArrayList<>();
    private LiveChannel mLiveChannel;

    public ProgramsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type from getItemViewType picks the layout and holder class.
        switch (viewType) {
            case VIEW_TYPE_PROGRAM:
                View inflate = inflater.inflate(R.layout.item_epg_program, parent, false);
                return new ProgramVH(inflate) {
                    @Override
                    protected boolean isSelectedChannel() {
                        return ProgramsAdapter.this.isSamePositionSelected();
                    }

                    @Override
                    public int getTextColor(boolean selected) {
                        return ProgramsAdapter.this.getTextColor(selected);
                    }
                };
            case VIEW_TYPE_SPACE:
                View inflate1 = inflater.inflate(R.layout.item_epg_space, parent, false);
                return new SpaceVH(inflate1);
        }
        return null;
    }

    public abstract int getTextColor(boolean selected);


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Both holder classes implement IBinder and receive their own item; the check skips any
        // other holder.
        if (holder instanceof IBinder) {
            ((IBinder)holder).bind(programs.get(position), position);
        }
        // Every item, programme or gap, reports the row's channel rather than the programme
        // itself.
        holder.itemView.setOnClickListener(view -> onChannelClicked(mLiveChannel));
    }

    @Override
    public int getItemCount() {
        return programs.size();
    }

    public void setData(LiveChannel liveChannel, ArrayList<LiveChannel.IntervalEntry> programs) {
        mLiveChannel = liveChannel;
        // The caller's list is stored as given, not copied.
        this.programs = programs;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        Object o = programs.get(position);
        if (o instanceof LiveChannel.Entry) {
            return VIEW_TYPE_PROGRAM;
        } else if (o instanceof LiveChannel.Space) {
            return VIEW_TYPE_SPACE;
        }

        return super.getItemViewType(position);
    }
}
