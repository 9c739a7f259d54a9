/*
 * Binds one channel row of the programme guide: a channel icon and zero-padded channel number on a
 * left panel, plus a nested horizontal list of that channel's programmes fed through a
 * ProgramsAdapter. The adapter's abstract hooks are answered from the row's ChannelCallback using
 * the holder's current adapter position, so selection checks and programme clicks resolve to this
 * channel. A "SELECTION_UPDATED" payload repaints the row and forwards the same payload to every
 * programme item. Attaching registers the programmes list with the callback for auto-scrolling,
 * and detaching hands the returned listener back.
 */
package co.cytero.videoapp.ui.adapter.epg.channels;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.cytero.core.api.model.LiveChannel;
import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.adapter.epg.programs.ProgramsAdapter;
import co.cytero.videoapp.ui.fragment.epg.EpgRefresher;
import co.cytero.videoapp.util.ImageUtil;

import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class EpgChannelViewHolder extends EpgRowViewHolder<LiveChannel> {

    private AppCompatImageView channelIcon;
    private TextView channelNumber;
    private RecyclerView programs;
    /**
     * Supplied by the owner of the rows; it decides which position is selected, handles clicks and
     * creates and removes the scroll listeners.
     */
    private ChannelCallback channelCallback;
    private LinearLayoutManager layoutManager;
    private ProgramsAdapter programsAdapter;
    /**
     * Keeps the listener returned on attach so the same instance is passed back on detach; it
     * stays null until the first attach.
     */
    private EpgRefresher.AutoScrollListener autoScrollListener = null;
    /**
     * Both colours are resolved once in the constructor, so a selection change only switches
     * between two cached values.
     */
    private int textSelectedColor;
    private int textUnselectedColor;
    private View leftPanel;
    private View selectionMark;

    public EpgChannelViewHolder(View itemView, ChannelCallback channelCallback) {
        super(itemView);
        channelIcon = itemView.findViewById(R.id.channel_icon);
        channelNumber = itemView.findViewById(R.id.channel_number);
        programs = itemView.findViewById(R.id.programs);
        leftPanel = itemView.findViewById(R.id.left_panel);
        selectionMark = itemView.findViewById(R.id.selection_mark);
        textSelectedColor = ContextCompat.getColor(itemView.getContext(), R.color.epg_text_color);
        textUnselectedColor = ContextCompat.getColor(itemView.getContext(), R.color.epg_text_name_unselected);
        this.channelCallback = channelCallback;
        // Horizontal and not reversed, so programmes run left to right in the order the adapter
        // holds them.
        layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        programs.setLayoutManager(layoutManager);
        programsAdapter = new ProgramsAdapter(itemView.getContext()) {
            @Override
            public boolean isSamePositionSelected() {
                // getAdapterPosition is read when the hook is called rather than captured here, so
                // a recycled holder reports the channel it currently shows.
                return channelCallback.isSamePositionSelected(getAdapterPosition());
            }

            @Override
            public void onChannelClicked(LiveChannel liveChannel) {
                channelCallback.onChannelClicked(liveChannel, getAdapterPosition());
            }

            @Override
            public int getTextColor(boolean selected) {
                // Programme text uses the same two colours as the channel number, keeping the
                // selected look of a row uniform.
                return selected ? textSelectedColor : textUnselectedColor;
            }
        };
        programs.setAdapter(programsAdapter);
    }

    @Override
    public void bind(LiveChannel object, int position) {
        ImageUtil.builder()
                .setView(channelIcon)
                .setRawUrl(object.thumbnails.get())
                .setLogSubject(EpgChannelViewHolder.class.getSimpleName())
                .show();
        // Pads to three digits, e.g. 7 becomes "007" and 42 becomes "042"; Locale.US keeps ASCII
        // digits, and numbers above 999 print in full.
        channelNumber.setText(String.format(Locale.US, "%03d", object.siteOptions.channelNumber));
        // The nested list is reloaded whole on every full bind of the row.
        programsAdapter.setData(object, object.epg.modifiedEntries);
        // This listener captures the position passed to bind, while programme clicks use
        // getAdapterPosition at click time.
        itemView.setOnClickListener(view -> channelCallback.onChannelClicked(object, position));
        refreshSelectedState(object, position);
    }

    private void refreshSelectedState(LiveChannel object, int position) {
        boolean samePositionSelected = channelCallback.isSamePositionSelected(position);
        leftPanel.setBackgroundResource(samePositionSelected ? R.color.epg_item_selected : R.color.epg_item_not_selected);
        channelNumber.setTextColor(samePositionSelected ? textSelectedColor : textUnselectedColor);
        // INVISIBLE rather than GONE keeps the mark's space, so the row does not shift when the
        // selection moves.
        selectionMark.setVisibility(samePositionSelected ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void bindPayloads(LiveChannel liveChannel, int pos, @NotNull List<?> payloads) {
        // Any other payload is ignored, so a payload-only update without this key leaves the row
        // unchanged.
        if (payloads.contains("SELECTION_UPDATED")) {
            refreshSelectedState(liveChannel, pos);
            // ProgramsAdapter does not override the payload variant of onBindViewHolder, so the
            // base adapter rebinds each programme in full, which also reapplies its colours.
            programsAdapter.notifyItemRangeChanged(0, programsAdapter.getItemCount(), "SELECTION_UPDATED");
        }
    }

    @Override
    public void onViewAttached() {
        autoScrollListener = channelCallback.addScrollListener(programs);
    }

    @Override
    public void onViewDetached() {
        channelCallback.removeScrollListener(autoScrollListener);
    }

    /**
     * Implemented by whoever owns the channel rows; positions passed in are positions in that
     * owner's list.
     */
    public interface ChannelCallback {

        void onChannelClicked(LiveChannel liveChannel, int position);

        boolean isSamePositionSelected(int position);

        EpgRefresher.AutoScrollListener addScrollListener(RecyclerView recyclerView);

        void removeScrollListener(EpgRefresher.AutoScrollListener autoScrollListener);
    }
}
