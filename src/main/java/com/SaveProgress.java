/*
 * Static state shared across the editor's screens: the bitmap being edited, the save folder name,
 * and one progress dialog that show() opens and hide() closes.
 */
package com;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * What the editor's screens share: the photo being edited, the folder saves go to, and the dialog
 * shown while a save runs.
 */
public class SaveProgress {
    /** The photo the editor shows; the gallery screen sets it from the picked image. */
    public static Bitmap image;
    /** Folder under the external storage root that saved JPEGs go to. */
    public static String folderName = "PhotoEditor";
    /**
     * Holds the dialog from the latest show(); hide() dismisses that one and clears the field, so
     * a second hide() does nothing.
     */
    private static ProgressDialog dialog;

    public static void show(Context context, String message) {
        // Indeterminate, with no title.
        dialog = ProgressDialog.show(context, null, message, true);
    }

    public static void hide() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
