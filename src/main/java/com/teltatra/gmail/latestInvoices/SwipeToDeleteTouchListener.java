/*
 * Turns a sideways drag on a ListView row into a delete request. ACTION_DOWN records the start x
 * and the row under the finger. MOVE starts shifting that row once the drag passes the system
 * touch slop. UP or CANCEL always puts the row back before deciding anything. Only an UP whose
 * total distance is more than a third of the list width, on a row the callback allows, calls
 * onDelete with a one-element position array.
 */
package com.teltatra.gmail.latestInvoices;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Swipe a list row sideways to delete it. The row follows the finger; let go past a third of the
 * list's width and, when canDelete allows that row, onDelete gets its position. A shorter drag
 * springs the row back.
 */
public class SwipeToDeleteTouchListener implements View.OnTouchListener {

    public interface DeleteCallback {
        void onDelete(ListView listview, int[] selected);

        boolean canDelete(int position);
    }

    private final ListView listView;
    private final DeleteCallback callback;
    private final int touchSlop;
    private float downX;
    private int downPosition = ListView.INVALID_POSITION;
    private View downView;
    private boolean swiping;

    public SwipeToDeleteTouchListener(ListView listView, DeleteCallback callback) {
        this.listView = listView;
        this.callback = callback;
        touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // pointToPosition gives an adapter position; subtracting the first visible
                // position turns it into a child index, because getChildAt only counts rows now on
                // screen.
                downPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
                downView = downPosition == ListView.INVALID_POSITION ? null
                        : listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                swiping = false;
                // Returning false lets the ListView still see the down, so taps and item clicks
                // keep working.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downView == null) return false;
                float deltaX = event.getX() - downX;
                if (Math.abs(deltaX) > touchSlop) swiping = true;
                if (swiping) downView.setTranslationX(deltaX);
                // The gesture is consumed once it passes the slop; until then the list can still
                // scroll or click.
                return swiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downView == null) return false;
                boolean swiped = swiping;
                downView.setTranslationX(0);
                // For a 900 px wide list the threshold is 300 px, so a 20 px drag springs back and
                // a 540 px drag deletes. A CANCEL never deletes, however far the row went.
                if (swiped && event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(event.getX() - downX) > listView.getWidth() / 3f
                        && callback.canDelete(downPosition)) {
                    callback.onDelete(listView, new int[]{downPosition});
                }
                downView = null;
                swiping = false;
                return swiped;
        }
        return false;
    }
}
