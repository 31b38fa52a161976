/*
 * Passes each MotionEvent to one of two subclass hooks, chosen by whether a gesture is in
 * progress. Subclasses set inProgress and keep prevEvent. resetState recycles both stored event
 * copies and ends the gesture. updateStateByEvent replaces the current copy and works out the time
 * and pressure changes from prevEvent.
 */
package com.dalladex.NewYearFrames;

import android.content.Context;
import android.view.MotionEvent;

public abstract class BaseGestureDetector {
    protected final Context context;
    protected boolean inProgress;
    protected MotionEvent prevEvent;
    protected MotionEvent currEvent;
    protected float currPressure;
    protected float prevPressure;
    protected long timeDelta;

    public BaseGestureDetector(Context context) {
        this.context = context;
    }

    protected abstract void handleStartEvent(int action, MotionEvent event);
    protected abstract void handleInProgressEvent(int action, MotionEvent event);
    protected void resetState() {
        if (prevEvent != null) {
            prevEvent.recycle();
            prevEvent = null;
        }
        if (currEvent != null) {
            currEvent.recycle();
            currEvent = null;
        }
        inProgress = false;
    }
    /**
     * Needs prevEvent to be set first, because the time delta and the previous pressure are read
     * from it. Each pressure is read at that event's action pointer index.
     */
    protected void updateStateByEvent(MotionEvent event) {
        final MotionEvent prev = prevEvent;
        if (currEvent != null) {
            currEvent.recycle();
            currEvent = null;
        }
        // Holds its own copy so the stored event does not depend on the caller's instance. The old
        // copy is recycled first so it goes back to the pool.
        currEvent = MotionEvent.obtain(event);

        // Update the time delta
        timeDelta = event.getEventTime() - prev.getEventTime();

        // Update the current and previous pressures
        currPressure = event.getPressure(event.getActionIndex());
        prevPressure = prev.getPressure(prev.getActionIndex());
    }
    public long getEventTime() {
        return currEvent.getEventTime();
    }
    public long getTimeDelta() {
        return timeDelta;
    }
    public boolean isInProgress() {
        return inProgress;
    }
    public boolean onTouchEvent(MotionEvent event) {
        // Masking removes the pointer-index bits, so a pointer down or up matches the same
        // constant whichever finger caused it.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        if (!inProgress) {
            handleStartEvent(action, event);
        } else {
            handleInProgressEvent(action, event);
        }
        // Always reports the event as consumed.
        return true;
    }

}
