/*
 * Tracks a drag as a series of focus shifts, the focus being the mean position of all fingers.
 * ACTION_DOWN starts a drag, each ACTION_MOVE computes focusDelta against prevEvent and asks the
 * listener, and ACTION_UP or ACTION_CANCEL ends it. prevEvent, currEvent and inProgress are
 * inherited fields.
 */
package com.dalladex.NewYearFrames;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/** Reports how far the fingers' focus moves between two events of one drag. */
public class MoveGestureDetector extends BaseGestureDetector {

    public interface OnMoveGestureListener {
        /** Returns true when the move was used, so the next delta starts from this event. */
        boolean onMove(MoveGestureDetector detector);
    }

    private final OnMoveGestureListener listener;
    private final PointF focusDelta = new PointF();

    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void handleStartEvent(int action, MotionEvent event) {
        if (action == MotionEvent.ACTION_DOWN) {
            resetState();
            // A copy is kept because the passed event may be reused once dispatch returns.
            prevEvent = MotionEvent.obtain(event);
            updateStateByEvent(event);
            inProgress = true;
        }
    }

    @Override
    protected void handleInProgressEvent(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetState();
                break;
            case MotionEvent.ACTION_MOVE:
                updateStateByEvent(event);
                if (listener.onMove(this)) {
                    // The old copy is recycled and replaced only when the listener consumed the
                    // move; otherwise the next delta keeps growing from the same start.
                    prevEvent.recycle();
                    prevEvent = MotionEvent.obtain(event);
                }
                break;
        }
    }

    @Override
    protected void updateStateByEvent(MotionEvent event) {
        super.updateStateByEvent(event);
        // Zeroed first, so a change in finger count reports no movement rather than a jump.
        focusDelta.set(0, 0);
        // A finger going down or up shifts the focus without a move.
        if (prevEvent.getPointerCount() == currEvent.getPointerCount()) {
            PointF prevFocus = focus(prevEvent);
            PointF currFocus = focus(currEvent);
            focusDelta.set(currFocus.x - prevFocus.x, currFocus.y - prevFocus.y);
        }
    }

    /**
     * Two fingers at (0,0) and (100,40) give a focus of (50,20); one finger gives its own
     * position.
     */
    private static PointF focus(MotionEvent event) {
        float x = 0, y = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        return new PointF(x / count, y / count);
    }

    public PointF getFocusDelta() {
        return focusDelta;
    }
}
