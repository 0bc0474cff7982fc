/*
 * A sticker whose content is one line of text in its own paint. The text, the typeface and the
 * paint's text size set the natural size, and the base class then scales and frames it like any
 * image.
 */
package com;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A text on the editor's canvas, moved, resized, selected and deleted like an image sticker.
 */
public class TextStickerView extends StickerView {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private ControlItemListener.ItemMovedListener itemMovedListener;

    public TextStickerView(Context context) {
        super(context);
        textPaint.setColor(Color.WHITE);
        // 32 dp text, 64 px at density 2, before any resize by the base class.
        textPaint.setTextSize(32 * getResources().getDisplayMetrics().density);
    }

    public void setText(String text) {
        this.text = text;
        // Also resets the shown width to fit the new text, dropping any earlier resize.
        contentChanged();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        contentChanged();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        // A colour change keeps the size, so a redraw is enough and no new layout is needed.
        invalidate();
    }

    public void setItemMovedListener(ControlItemListener.ItemMovedListener listener) {
        itemMovedListener = listener;
    }

    @Override
    protected int contentWidth() {
        // Rounded up so the measured view never cuts off the last glyph.
        return (int) Math.ceil(textPaint.measureText(text));
    }

    @Override
    protected int contentHeight() {
        // getFontMetrics(null) returns the paint's recommended line spacing, used here as the
        // height of the one line.
        return (int) Math.ceil(textPaint.getFontMetrics(null));
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // The baseline is placed at minus the ascent, so the tops of the glyphs start at y 0 of
        // the content area.
        canvas.drawText(text, 0, -textPaint.ascent(), textPaint);
    }
}
