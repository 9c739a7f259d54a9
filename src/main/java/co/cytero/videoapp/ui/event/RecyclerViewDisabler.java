/*
 * Touch listener that lets a RecyclerView still receive taps while taking over drag gestures, so
 * the list cannot be scrolled by finger.
 */
package co.cytero.videoapp.ui.event;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;

public class RecyclerViewDisabler implements RecyclerView.OnItemTouchListener {
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        Log.d("RecyclerViewDisabler onInterceptTouchEvent", motionEvent.toString());
        // Returning true on ACTION_MOVE claims the gesture, so later events go to onTouchEvent,
        // which only logs them. Down and up events pass through to the list.
        return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        Log.d("RecyclerViewDisabler onTouchEvent", e.toString());
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept){}
}
