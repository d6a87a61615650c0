/*
 * Turns single taps on RecyclerView rows into callbacks that carry the tapped child view and its
 * adapter position. It uses a gesture detector fed from the intercept hook.
 */
package app.audit.ui.holder;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports single taps on the rows of a RecyclerView with the tapped row and its adapter position.
 */
public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

    /**
     * Callback for a tapped row.
     */
    public interface OnItemTouchListener {
        void onItemClick(View view, int position);
    }

    private final OnItemTouchListener mListener;
    private final GestureDetector mGestureDetector;

    public RecyclerItemTouchListener(Context context, OnItemTouchListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report the finger lifting at the end of a
                // single tap, which is the only event the intercept below acts on.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        // Taps outside any row, or with no listener set, go on to the RecyclerView. A detected tap
        // is consumed here. The position is RecyclerView.NO_POSITION when the row has no adapter
        // position.
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
