/*
 * Keeps several horizontally scrolling RecyclerViews of an EPG grid in step, positions a
 * current-time arrow over them, and builds per-channel program lists for a six-hour window. Each
 * registered list has an AutoScrollListener. A user scroll on one list updates the shared offset
 * xDelta, replays the same dx on every other list and moves the arrow. Five seconds after the last
 * scroll, a debounced chain scrolls back if the arrow has left the view. The window starts at the
 * last half hour and drives both the arrow position and modifyList; a subclass decides through
 * isTimelineVisible whether the arrow may be shown.
 */
package co.cytero.videoapp.ui.fragment.epg;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import co.cytero.core.api.model.LiveChannel;
import co.cytero.videoapp.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public abstract class EpgRefresher {
    /**
     * Shared horizontal offset in pixels of every registered list from the window start;
     * onScrolled never lets it drop below zero.
     */
    private BehaviorSubject<Integer> xDelta;
    private View arrowLt = null;
    /**
     * Gets an item on each user scroll; the constructor's chain fires only after five quiet
     * seconds.
     */
    public BehaviorSubject<Object> onLastScrollAction = BehaviorSubject.create();
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private ArrayList<AutoScrollListener> autoScrollListeners = new ArrayList<>();

    private Calendar startCalendar, endCalendar;

    private int halfHourWidth;
    private int currentTimePanelWidth;
    private int halfArrowLtWidth;
    /**
     * Display width minus the time column, i.e. the visible program area.
     */
    private int placeForArrowLtWidth;

    public EpgRefresher(Context context) {
        halfHourWidth = context.getResources().getDimensionPixelSize(R.dimen.epg_half_hour_width);
        currentTimePanelWidth = context.getResources().getDimensionPixelSize(R.dimen.epg_timeline_column_width);
        halfArrowLtWidth = context.getResources().getDimensionPixelSize(R.dimen.epg_time_arrom_width) / 2;
        placeForArrowLtWidth = context.getResources().getDisplayMetrics().widthPixels - currentTimePanelWidth;

        recreateXDelta();
        refreshStartAndEndDates();

        // after scrolling stops, bring the current-time arrow back into view if it went off the left edge
        compositeDisposable.add(
                onLastScrollAction.debounce(5, TimeUnit.SECONDS)
                        .map(o -> {
                            float progressWidth = getProgressWidth();
                            // Same arrow position formula as refreshArrowPosition, read from the
                            // current xDelta.
                            return ((int) ((xDelta.getValue() * -1) + currentTimePanelWidth + progressWidth - halfArrowLtWidth));
                        })
                        .filter(integer -> {
                            // Passes only when the arrow is off the left edge, the same test that
                            // hides it.
                            return integer < currentTimePanelWidth - halfArrowLtWidth;
                        })
                        .map(integer -> {
                            double a = currentTimePanelWidth - halfArrowLtWidth - integer;
                            double b = placeForArrowLtWidth * 0.2;
                            // Example: column 100, half arrow 10, position 50, area 1000 gives
                            // a=40, b=200, so scrollBy(-240) moves the arrow to 290, 20% into the
                            // area.
                            return (int) (a + b) * -1;
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(integer -> {
                            // Scrolling the first list is enough, because its onScrolled updates
                            // xDelta and replays dx on the others.
                            if (autoScrollListeners.size() > 0)
                                autoScrollListeners.get(0).recyclerView.scrollBy(integer, 0);
                        })
        );
    }

    public void dispose() {
        compositeDisposable.dispose();
    }

    private void recreateXDelta() {
        // Restarts the offset at 0 without scrolling any list.
        xDelta = BehaviorSubject.createDefault(0);
    }

    public void addArrowComponent(View arrowLt) {
        this.arrowLt = arrowLt;

        refreshArrowPosition();
    }

    public void refreshArrowPosition() {
        refreshArrowPosition(xDelta.getValue());
    }

    /**
     * Needs addArrowComponent to have run first, since arrowLt starts null. Example: column 100,
     * half arrow 10, progress 300, x_delta 0 gives 390; the arrow hides once x_delta passes 300.
     */
    public void refreshArrowPosition(int x_delta) {
        float progressWidth = getProgressWidth();
        int timePosX;

        timePosX = (int) (x_delta * -1 + currentTimePanelWidth + progressWidth - halfArrowLtWidth);

        arrowLt.setTranslationX(timePosX);

        if (timePosX < currentTimePanelWidth - halfArrowLtWidth) {
            arrowLt.setVisibility(View.INVISIBLE);
        } else {
            // If the subclass reports the timeline hidden, visibility is left unchanged.
            if (isTimelineVisible())
                arrowLt.setVisibility(View.VISIBLE);
        }
    }

    private float getProgressWidth(){
        // Elapsed time since the window start in half-hour units, times the slot width; 45 minutes
        // with a 200px slot gives 300px.
        return ((float) (System.currentTimeMillis() - startCalendar.getTimeInMillis())) / (1000 * 60 * 30) * halfHourWidth;
    }

    protected abstract boolean isTimelineVisible();

    public EpgRefresher.AutoScrollListener addScrollListener(RecyclerView recyclerView) {
        EpgRefresher.AutoScrollListener listener = new EpgRefresher.AutoScrollListener(recyclerView);
        recyclerView.addOnScrollListener(listener);
        autoScrollListeners.add(listener);

        //scroll to current x position
        {
            // Brings the new list back to offset 0. Each step sets ignoreNextScroll, so these
            // scrolls leave xDelta and the other lists alone.
            while (recyclerView.computeHorizontalScrollOffset() > 0)
                listener.scroll(recyclerView.computeHorizontalScrollOffset() * -1);
            // Then moves it to the shared offset so it lines up with the lists already registered.
            listener.scroll(xDelta.getValue());
        }

        return listener;
    }

    public void removeScrollListener(EpgRefresher.AutoScrollListener listener) {
        listener.recyclerView.removeOnScrollListener(listener);
        autoScrollListeners.remove(listener);
    }

    public void clearXDelta() {
        recreateXDelta();
    }

    public class AutoScrollListener extends RecyclerView.OnScrollListener {

        private RecyclerView recyclerView;
        /**
         * Set before a programmatic scroll so the onScrolled it causes does not count as a user
         * scroll.
         */
        private boolean ignoreNextScroll = false;

        AutoScrollListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (ignoreNextScroll) {
                ignoreNextScroll = false;
                return;
            }

            int x_delta = xDelta.getValue() + dx;
            // Clamped at 0 so scrolling left past the window start cannot make the offset
            // negative.
            if (x_delta < 0)
                x_delta = 0;

            xDelta.onNext(x_delta);

            onLastScrollAction.onNext(new Object());

            // Other lists get the same dx through scroll, which flags them; without that, each
            // would feed dx back into xDelta and the lists.
            for (EpgRefresher.AutoScrollListener listener : autoScrollListeners) {
                if (listener.recyclerView != recyclerView) {
                    listener.scroll(dx);
                }
            }

            refreshArrowPosition(x_delta);
        }

        private void scroll(int dx) {
            // A zero scroll fires no onScrolled, so it must not set the flag.
            if (dx == 0)
                return;
            ignoreNextScroll = true;
            recyclerView.scrollBy(dx, 0);
        }

    }

    /**
     * Clips entries to the window and fills gaps with Space items. It changes the start and stop
     * times of the entries passed in. It relies on entries being ordered by start time. Example:
     * for a 14:00–20:00 window, entries 13:30–14:30 and 15:00–16:00 give 14:00–14:30, Space
     * 14:30–15:00, 15:00–16:00, Space 16:00–20:00.
     */
    public ArrayList<LiveChannel.IntervalEntry> modifyList(ArrayList<LiveChannel.Entry> epgs) throws ParseException {
        ArrayList<LiveChannel.IntervalEntry> epgTVList = new ArrayList<>();
        long minStartTime = 0;
        long maxStopTime = 0;

        LiveChannel.Entry lastLocalEpg = null;
        for (LiveChannel.Entry epg : epgs) {
            long startEpg = epg.getStartTime();
            long stopEpg = epg.getStopTime();

            if (epg.getStopTime() <= startCalendar.getTimeInMillis())
                continue;//skip time over

            if (startEpg >= endCalendar.getTimeInMillis())
                break;

            // startEpg keeps the unclipped value, so an entry that began before the window adds no
            // leading Space.
            if (startEpg < startCalendar.getTimeInMillis())
                epg.setStartTime(startCalendar.getTimeInMillis());

            if (minStartTime > startEpg)
                minStartTime = startEpg;

            if (maxStopTime < stopEpg) {
                maxStopTime = stopEpg;
            }

            if (lastLocalEpg == null && startEpg > startCalendar.getTimeInMillis()) {
                epgTVList.add(new LiveChannel.Space(startCalendar.getTimeInMillis(), startEpg));
            } else if (lastLocalEpg != null && startEpg > lastLocalEpg.getStopTime()) {
                epgTVList.add(new LiveChannel.Space(lastLocalEpg.getStopTime(), startEpg));
            }

            epgTVList.add(epg);

            // An entry that reaches the window end is cut there and ends the loop.
            if (epg.getStopTime() >= endCalendar.getTimeInMillis()) {
                epg.setStopTime(endCalendar.getTimeInMillis());
                lastLocalEpg = epg;
                break;
            }

            lastLocalEpg = epg;
        }

        // No entry in the window gives a single Space covering all of it.
        if (epgTVList.size() == 0) {
            epgTVList.add(new LiveChannel.Space(startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis()));
        } else if (lastLocalEpg != null && lastLocalEpg.getStopTime() < endCalendar.getTimeInMillis()) {
            epgTVList.add(new LiveChannel.Space(lastLocalEpg.getStopTime(), endCalendar.getTimeInMillis()));
        }

        return epgTVList;
    }

    public void refreshStartAndEndDates() {
        //refresh time list
        startCalendar = Calendar.getInstance();
        // Rounds down to the half hour; 14:47 gives a 14:30 start and a 20:30 end.
        if (startCalendar.get(Calendar.MINUTE) >= 30) {
            startCalendar.set(Calendar.MINUTE, 30);
        } else {
            startCalendar.set(Calendar.MINUTE, 0);
        }
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);
        endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
        endCalendar.add(Calendar.HOUR_OF_DAY, 6);
    }

    public ArrayList<Long> getTimes() {
        ArrayList<Long> timeList = new ArrayList<>();
        long timeInMillis;
        // Half-hour ticks from the start, the end excluded; six hours give 12 ticks.
        for (timeInMillis = startCalendar.getTimeInMillis(); timeInMillis < endCalendar.getTimeInMillis(); timeInMillis += 1000 * 60 * 30) {
            timeList.add(timeInMillis);
        }
        // Moves the end to the first tick past the loop, which is the same value when the window
        // is a whole number of half hours.
        endCalendar.setTimeInMillis(timeInMillis);

        return timeList;
    }

    public long getStartTime() {
        return startCalendar.getTimeInMillis();
    }
}
