/*
 * Draws a content at a chosen width inside a margin one handle wide on every side, and turns
 * touches into move, resize, delete or click. Subclasses supply the content through contentWidth,
 * contentHeight and drawContent, and call contentChanged when its natural size changes, which
 * resets the shown width. onMeasure and onDraw both take the scale as shownWidth over the natural
 * width, so size and drawing stay in step. A gesture's mode is fixed when the finger goes down and
 * kept until it lifts.
 */
package com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A sticker on the editor's canvas, first shown at the canvas centre. Dragging it moves it; the
 * handle at the bottom-right corner resizes it; a tap on the handle at the top-left corner takes it
 * off the canvas. Every touch reports the view's id to its ItemSelectedListener, and a tap reaches
 * its click listener. setControlItemsHidden(true) hides the border and handles, which also turns
 * the corners into plain parts of the sticker.
 */
public class StickerView extends View {
    /**
     * Gesture modes, held in mode and chosen once per ACTION_DOWN from where the finger lands.
     */
    private static final int MOVE = 0, RESIZE = 1, DELETE = 2;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    /** Size of a handle; the sticker is drawn half a handle in from each edge. */
    private final int handle;
    /**
     * Distance in pixels a finger must travel before a press counts as a drag rather than a tap.
     */
    private final int touchSlop;
    private Bitmap bitmap;
    private ControlItemListener.ItemSelectedListener itemSelectedListener;
    private boolean controlItemsHidden;
    /** Shown width of the content; the height follows the content's aspect ratio. */
    private float shownWidth;
    private int mode;
    private float lastX, lastY;
    /**
     * Set once a gesture passes the slop; it turns the lift into the end of a drag instead of a
     * tap or a delete.
     */
    private boolean moved;

    public StickerView(Context context) {
        super(context);
        // 24 dp in pixels, 48 px at density 2; it sets the margin, the radius of the handle
        // circles and the size of the corner hit areas.
        handle = (int) (24 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Gravity.CENTER places the sticker in the middle of a FrameLayout parent; moves then
        // change its translation, never its layout.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        contentChanged();
    }

    public void setImageResource(int resId) {
        setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setItemSelectedListener(ControlItemListener.ItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public void setControlItemsHidden(boolean hidden) {
        controlItemsHidden = hidden;
        invalidate();
    }

    /** Natural width of what the sticker shows. */
    protected int contentWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    protected int contentHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    /** Draws the content into its natural size; the canvas is already scaled to the shown size. */
    protected void drawContent(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }

    /** Called when the content's natural size may have changed. */
    protected void contentChanged() {
        // Resets any resize: the content is shown at its natural width again, so a new text, font
        // or image undoes earlier scaling.
        shownWidth = contentWidth();
        requestLayout();
        invalidate();
    }

    private float shownScale() {
        // Empty content (width 0) scales by 1 so there is no division by zero; otherwise a shown
        // width of 300 over a natural 200 gives 1.5.
        return contentWidth() == 0 ? 1 : shownWidth / contentWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both measure specs are ignored. The size is the scaled content plus one handle per side:
        // a 200×100 bitmap at scale 1.5 with a 48 px handle measures 396×246.
        float scale = shownScale();
        setMeasuredDimension((int) (contentWidth() * scale) + 2 * handle,
                (int) (contentHeight() * scale) + 2 * handle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The box is the content area inside the handle margin; the border follows it and the
        // handles sit on its corners.
        box.set(handle, handle, getWidth() - handle, getHeight() - handle);
        float scale = shownScale();
        canvas.save();
        // The canvas is shifted past the margin and then scaled, so drawContent paints at natural
        // size from (0,0).
        canvas.translate(handle, handle);
        canvas.scale(scale, scale);
        drawContent(canvas);
        canvas.restore();
        // With the controls hidden only the content is drawn and the margin stays transparent.
        if (controlItemsHidden) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        canvas.drawRect(box, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        // Each circle has a radius of one handle and is centred on a box corner, so it reaches the
        // view's own edges.
        canvas.drawCircle(box.left, box.top, handle, paint);
        paint.setColor(Color.BLUE);
        canvas.drawCircle(box.right, box.bottom, handle, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(handle);
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline is lowered by a third of the text size so each glyph sits roughly centred
        // on its circle.
        canvas.drawText("X", box.left, box.top + handle / 3f, paint);
        canvas.drawText("+", box.right, box.bottom + handle / 3f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = MOVE;
                // Each corner zone spans two handles from the view's edges, the full bounds of its
                // circle, and counts only while the controls are shown; otherwise every press
                // moves the sticker.
                if (!controlItemsHidden && event.getX() < 2 * handle && event.getY() < 2 * handle) {
                    mode = DELETE;
                } else if (!controlItemsHidden && event.getX() > getWidth() - 2 * handle
                        && event.getY() > getHeight() - 2 * handle) {
                    mode = RESIZE;
                }
                // Raw screen coordinates are used because translation moves the view under the
                // finger, and view-local coordinates would shift with every step.
                lastX = event.getRawX();
                lastY = event.getRawY();
                moved = false;
                // Reported on every press, after the mode is fixed, so a listener that shows or
                // hides the controls does not change the current gesture.
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(getId());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - lastX;
                float dy = event.getRawY() - lastY;
                // Until the slop is passed lastX stays at the press point, so the first real step
                // also covers the distance travelled inside the slop.
                if (!moved && Math.hypot(dx, dy) <= touchSlop) {
                    break;
                }
                moved = true;
                lastX = event.getRawX();
                lastY = event.getRawY();
                // Resizing changes only shownWidth, never to less than one handle; the height
                // follows through shownScale at the next measure.
                if (mode == RESIZE) {
                    // The view stays centred where it is laid out, so the corner moves by half
                    // the growth: growing by twice the finger's step keeps it under the finger.
                    shownWidth = Math.max(handle, shownWidth + 2 * dx);
                    requestLayout();
                } else if (mode == MOVE) {
                    // Moving changes only the translation, so the layout position and the parent's
                    // centring stay as they were.
                    setTranslationX(getTranslationX() + dx);
                    setTranslationY(getTranslationY() + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A gesture that passed the slop ends with no click and no delete, even if it
                // began on the delete handle.
                if (moved) {
                    break;
                }
                // A tap on the delete handle removes the view from its parent; after that it gets
                // no more events.
                if (mode == DELETE) {
                    ((ViewGroup) getParent()).removeView(this);
                } else {
                    performClick();
                }
                break;
        }
        // Every event is consumed so the view receives the rest of the gesture.
        return true;
    }
}
