/*
 * Turns a view's touch stream into translation and scale changes on that view. One finger adds its
 * raw screen movement to the translation on the allowed axes; a second finger starts a pinch that
 * scales both axes by the ratio of finger spacings. A press that never passes the slop and never
 * becomes a pinch ends in performClick. The fields carry one gesture at a time, so one instance
 * serves one view at a time.
 */
package com;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Moves the touched view: one finger drags it, two fingers pinch-zoom it. A touch that does not
 * move past the touch slop is a tap and reaches the view's click listener.
 */
public class TouchTransformListener implements View.OnTouchListener {
    private final boolean dragX, dragY, zoom;
    /**
     * Last raw finger position, and the finger spacing and view scale taken when the second finger
     * went down.
     */
    private float lastX, lastY, startSpacing, startScale;
    private boolean moved, restart;

    public TouchTransformListener() {
        this(true, true, true);
    }

    protected TouchTransformListener(boolean dragX, boolean dragY, boolean zoom) {
        this.dragX = dragX;
        this.dragY = dragY;
        this.zoom = zoom;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                moved = false;
                restart = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The pinch is measured against these starting values rather than step by step, so
                // rounding does not build up.
                startSpacing = spacing(event);
                startScale = view.getScaleX();
                // Marks the gesture as moved, so lifting the fingers after a pinch is not taken as
                // a tap.
                moved = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays may be another one: its next move starts a new drag.
                restart = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    // Two fingers on one point give a spacing of 0, and the pinch is then skipped
                    // to avoid dividing by zero. A start scale of 1 with the spacing going from
                    // 100 to 150 gives 1.5.
                    if (zoom && startSpacing > 0) {
                        float scale = startScale * spacing(event) / startSpacing;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    break;
                }
                float dx = event.getRawX() - lastX;
                float dy = event.getRawY() - lastY;
                // After a finger lifts, this move only records the new position below and applies
                // no translation, so the view does not jump by the gap between the fingers.
                if (restart) {
                    restart = false;
                } else if (moved || Math.hypot(dx, dy) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    moved = true;
                    if (dragX) view.setTranslationX(view.getTranslationX() + dx);
                    if (dragY) view.setTranslationY(view.getTranslationY() + dy);
                } else {
                    // Inside the slop the anchor is kept, so the first drag step covers the whole
                    // distance from the press.
                    break;
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) view.performClick();
                break;
        }
        // Every event is consumed so the listener receives the rest of the gesture.
        return true;
    }

    private static float spacing(MotionEvent event) {
        // Distance between the first two pointers in view coordinates; it is only called while at
        // least two pointers are down.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
