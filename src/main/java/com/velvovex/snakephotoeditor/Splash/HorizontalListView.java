/*
 * Builds every adapter view up front, places them left to right with no gaps at their measured
 * widths, and scrolls the whole row with scrollTo. Touches are handled here alone: a sideways move
 * past the slop turns the gesture into a scroll, and otherwise the lift point is mapped into
 * content coordinates and reported as an item click. It keeps no selection: getSelectedView
 * returns null and setSelection does nothing.
 */
package com.velvovex.snakephotoeditor.Splash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that lays its adapter's views out in one row and scrolls sideways under the finger; a tap
 * on an entry goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private float downX, lastX;
    private boolean dragging;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // Calling setAdapter again replaces all the children and returns to the start of the row.
        removeAllViewsInLayout();
        scrollTo(0, 0);
        // The adapter must not be null. No views are recycled, so every entry's view is created
        // here at once, and later changes to the adapter's data are not picked up.
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // Children without params get a wrap-content width and the row's full height.
            addViewInLayout(child, i, params != null ? params : new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT), true);
        }
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is unspecified so each child takes its natural width; the height spec is
        // passed down unchanged.
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child starts where the previous one ended and sits at the top; the row's own
            // width does not limit them, and scrolling reveals the rest.
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal travel from the press point counts toward the slop.
                if (!dragging && Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                }
                if (dragging) {
                    // The right edge of the last child is the content width; maxScroll keeps the
                    // far end flush with the view's right edge and is never negative.
                    int end = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
                    int maxScroll = Math.max(0, end - getWidth());
                    // step is the finger's movement truncated to whole pixels. Taking it off lastX
                    // carries the fraction forward: lastX 100 and x 97.6 give a step of 2 and a
                    // lastX of 98, and the 0.4 counts in the next move. lastX advances even when
                    // the scroll is clamped.
                    int step = (int) (lastX - event.getX());
                    scrollTo(Math.max(0, Math.min(maxScroll, getScrollX() + step)), 0);
                    lastX -= step;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    break;
                }
                // Converts the lift point to content coordinates: with a scroll of 150, a tap at x
                // 10 hits content x 160.
                int x = (int) event.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // The left edge is inclusive and the right exclusive, so a point on a shared
                    // border belongs to the right-hand child; no click fires past the last child.
                    if (x >= child.getLeft() && x < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        break;
                    }
                }
                break;
        }
        // Every event is consumed so the list receives the rest of the gesture.
        return true;
    }
}
