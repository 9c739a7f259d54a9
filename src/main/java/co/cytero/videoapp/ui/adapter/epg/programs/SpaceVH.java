/*
 * Sizes an empty gap in a channel's timeline so that later programmes line up with the time axis;
 * it shows nothing and ignores payload updates.
 */
package co.cytero.videoapp.ui.adapter.epg.programs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import co.cytero.core.api.model.LiveChannel;
import co.cytero.videoapp.R;

import java.util.List;

public class SpaceVH extends RecyclerView.ViewHolder implements IBinder {
    public SpaceVH(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Object object, int position) {
        LiveChannel.Space space = (LiveChannel.Space) object;
        long spaceDuration = space.getStopTime() - space.getStartTime();
        // Milliseconds converted to half-hours in float, e.g. a 15-minute gap of 900,000 ms gives
        // 0.5.
        float v = spaceDuration / (1000f * 60 * 30);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // 0.5 × a 200 px half-hour width gives 100 px, the same scale ProgramVH uses, so gaps and
        // programmes stay aligned.
        layoutParams.width = (int) (v * itemView.getResources().getDimensionPixelSize(R.dimen.epg_half_hour_width));
        itemView.requestLayout();
    }

    @Override
    public void bindPayloads(Object object, int pos, List<Object> payloads) {

    }
}
