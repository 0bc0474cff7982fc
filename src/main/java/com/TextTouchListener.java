/*
 * Narrows the drag-and-pinch listener to chosen axes and zoom by passing its three flags to the
 * parent constructor.
 */
package com;

import android.content.Context;

/**
 * Touch listener of a text on the canvas: drags it along the axes that are allowed and, if allowed,
 * pinch-zooms it.
 */
public class TextTouchListener extends TouchTransformListener {

    public TextTouchListener(Context context, boolean dragX, boolean dragY, boolean zoom) {
        super(dragX, dragY, zoom);
    }
}
