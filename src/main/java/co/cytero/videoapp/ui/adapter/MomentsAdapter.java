/*
 * Feeds a ListView-style widget with moment rows padded by blank rows. setMoments wraps each
 * Moment in an ItemHolder, drops surplus moments that share a time marker, then adds blank holders
 * before and after. getView renders either kind with a single MomentView class, so recycled views
 * fit both types.
 */
package co.cytero.videoapp.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import co.cytero.core.api.model.Moment;
import co.cytero.videoapp.ui.view.MomentView;
import co.cytero.videoapp.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class MomentsAdapter extends BaseAdapter {
    private static final int TYPE_MOMENT = 0;
    private static final int TYPE_EMPTY = 1;
    /**
     * The most moments kept per run of adjacent items that share the same time marker.
     */
    private static final int MAX_COUNT_PER_SEC = 3;

    private Context mContext;
    private List<ItemHolder> mItems;

    public MomentsAdapter(Context context, List<Moment> moments) {
        mContext = context;
        setMoments(moments);
    }

    public void setMoments(List<Moment> moments) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            mItems.clear();
        }

        int rawSize = moments.size();
        for (Moment moment : moments) {
            mItems.add(ItemHolder.moment(moment));
        }

        thinOutMoments();
        // An empty input yields five blank rows. Otherwise two blank rows go first and two go
        // last, so the list always holds at least five holders, which isEmpty relies on.
        if (rawSize == 0) {
            addEmptyItems(0, 5);
        } else {
            addEmptyItems(2, 2);
        }
    }

    /**
     * Walks from the end, so removal through the iterator works and the last entries of each run
     * survive. Example with markers 5,5,5,5,7: the 7 is kept, and the fourth 5 starts a run with
     * docCount 2. The third and second 5 lower docCount to 0, and the first 5 is removed. Equal
     * markers that are not adjacent count as separate runs.
     */
    private void thinOutMoments() {
        int defaultDocCount = MAX_COUNT_PER_SEC - 1;
        int docCount = -1;
        long previousTimeMarker = -1;
        final ListIterator<ItemHolder> iterator = mItems.listIterator(mItems.size());
        while (iterator.hasPrevious()) {
            final ItemHolder itemHolder = iterator.previous();
            if (!itemHolder.isMoment()) continue;

            long timeMarker = itemHolder.moment.getTimeMarker();
            if (previousTimeMarker != timeMarker) {
                docCount = defaultDocCount;
                previousTimeMarker = timeMarker;
                continue;
            }

            // Remove duplicates
            if (docCount > 0) {
                docCount--;
            } else {
                iterator.remove();
            }
        }
    }

    @Override
    public boolean isEmpty() {
        // Only the first five holders are checked, and setMoments guarantees they exist. With two
        // leading blanks, the moments at index 2 to 4 decide the result.
        for (int i = 0; i < 5; i++) {
            if (mItems.get(i).type == TYPE_MOMENT) return false;
        }
        return true;
    }

    private void addEmptyItems(int before, int after) {
        for (int i = 0; i < before; i++) {
            mItems.add(0, ItemHolder.empty());
        }

        for (int i = 0; i < after; i++) {
            mItems.add(ItemHolder.empty());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position).moment;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return mItems.get(position).type == TYPE_MOMENT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MomentView momentView = (MomentView) convertView;
        if (momentView == null) {
            momentView = new MomentView(mContext);
        }

        switch (getItemViewType(position)) {
            case TYPE_MOMENT:
                Moment moment = mItems.get(position).moment;
                momentView.populate(moment.getTag(),
                        FormatUtil.formatTimeInSec(moment.getTimeMarker()));
                break;
            case TYPE_EMPTY:
                momentView.populateEmpty();
                break;
        }

        return momentView;
    }

    private static class ItemHolder {
        static ItemHolder empty() {
            return new ItemHolder(TYPE_EMPTY, null);
        }

        static ItemHolder moment(Moment moment) {
            return new ItemHolder(TYPE_MOMENT, moment);
        }

        final int type;
        final Moment moment;

        private ItemHolder(int type, Moment moment) {
            this.type = type;
            this.moment = moment;
        }

        public boolean isMoment() {
            return type == TYPE_MOMENT;
        }
    }
}
