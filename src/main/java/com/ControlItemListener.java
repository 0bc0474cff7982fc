/*
 * Callback types that a sticker view reports touches through; the moved listener declares no
 * methods.
 */
package com;

/**
 * Listeners of a sticker on the editor's canvas.
 */
public interface ControlItemListener {

    interface ItemSelectedListener {
        /** Called with the sticker's view id when the sticker is touched. */
        void onItemSelected(int id);
    }

    interface ItemMovedListener {
    }
}
