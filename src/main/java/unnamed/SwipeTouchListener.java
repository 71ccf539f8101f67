/*
 * A touch listener for a ListView that tracks one gesture at a time. ACTION_DOWN records the row
 * and starts a velocity tracker. ACTION_MOVE decides once whether the gesture is a horizontal
 * swipe, then drags and fades the row. ACTION_UP either slides the row out and reports it, or lets
 * reset spring it back. The pause works only if the scroll listener from makeScrollListener is
 * installed on the same list.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Swipe to dismiss for list rows. A row dragged sideways past half the list's width, or flung, is
 * reported through DismissCallback.deleteItems once it has slid out; a shorter drag springs back.
 * Header and footer rows never swipe.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    private final ListView listView;
    private final DismissCallback callback;
    private final int slop;
    /**
     * Sixteen times the platform minimum, so only a fast flick counts as a fling.
     */
    private final int minFlingVelocity;

    private boolean paused;
    private float downX;
    private float downY;
    private int downPosition = ListView.INVALID_POSITION;
    private View downView;
    private VelocityTracker velocityTracker;
    private boolean swiping;

    public SwipeTouchListener(ListView listView, DismissCallback callback) {
        this.listView = listView;
        this.callback = callback;
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        slop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
    }

    /**
     * Pauses swiping while the list scrolls.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // True only while a finger is scrolling; a fling or idle state clears it.
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (paused) {
                    return false;
                }
                // INVALID_POSITION is -1, below any header count, so a touch that hits no row is
                // ignored too.
                int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
                if (position < listView.getHeaderViewsCount()
                        || position >= listView.getCount() - listView.getFooterViewsCount()) {
                    return false;
                }
                // Raw screen coordinates, so the row's own translation does not skew later deltas.
                downX = event.getRawX();
                downY = event.getRawY();
                downPosition = position;
                // Children are indexed from the first visible row: position 12 with 10 visible
                // first is child 2.
                downView = listView.getChildAt(position - listView.getFirstVisiblePosition());
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                // Returns false so the list still receives the down event for clicks and
                // scrolling.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || paused) {
                    break;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                // A swipe starts only once horizontal travel passes the touch slop and exceeds
                // vertical travel; otherwise the list scrolls as usual.
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaX) > Math.abs(event.getRawY() - downY)) {
                    swiping = true;
                    // Stops parents from intercepting, and the synthetic cancel clears the list's
                    // pressed and long-press state.
                    listView.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    if (downView != null) {
                        downView.setTranslationX(deltaX);
                        // Fades with distance: on a 1000 px list a 250 px drag leaves alpha 0.75,
                        // and a drag of the full width reaches 0.
                        downView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / listView.getWidth()));
                    }
                    // Consumed, so the list does not scroll during the drag.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }
                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                // Velocity in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                // Only a started swipe can dismiss. It must go past half the width (more than 500
                // px on a 1000 px list) or be a fling in the same direction as the drag; a flick
                // back toward the start springs back.
                boolean dismiss = swiping && (Math.abs(deltaX) > listView.getWidth() / 2
                        || (Math.abs(velocityX) >= minFlingVelocity && (velocityX < 0) == (deltaX < 0)));
                // Copied before reset, which clears these fields.
                final int position = downPosition;
                final View row = downView;
                boolean wasSwiping = swiping;
                if (dismiss) {
                    downView = null; // it slides out instead of back
                }
                reset();
                if (dismiss) {
                    // Reported once the row is out, after this gesture's events have been dispatched.
                    Runnable report = new Runnable() {
                        @Override
                        public void run() {
                            // Restores the view, since the list reuses it for other rows after the
                            // deletion.
                            if (row != null) {
                                row.setTranslationX(0);
                                row.setAlpha(1);
                            }
                            callback.deleteItems(listView, new int[] {position});
                        }
                    };
                    if (row != null) {
                        // Slides fully off on the side it was dragged toward.
                        row.animate().translationX(deltaX < 0 ? -listView.getWidth() : listView.getWidth())
                                .alpha(0).withEndAction(report);
                    } else {
                        listView.post(report);
                    }
                }
                // A swipe consumes the up event so the row's click does not fire.
                if (wasSwiping) {
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // A cancelled gesture springs back and never dismisses.
                reset();
                break;
            }
        }
        return false;
    }

    /**
     * Puts the row back in place and forgets the gesture.
     */
    private void reset() {
        // Animated back rather than snapped; after a dismiss, downView is already null, so the
        // departing row is left alone.
        if (downView != null) {
            downView.animate().translationX(0).alpha(1);
        }
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
    }
}
