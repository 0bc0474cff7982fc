/*
 * Holds the app's placeholder drawable id and blocks or restores touch input on an activity's
 * window by setting or clearing FLAG_NOT_TOUCHABLE.
 */
package com;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.velvovex.snakephotoeditor.R;

public class AppUtils {
    /** Drawable shown in place of an image that is not there. */
    public static int placeholderRes = R.drawable.placeholder;

    /**
     * A busy screen ignores touches; setting it not busy lets them through again.
     */
    public static void setBusy(boolean busy, Context context) {
        // Only an Activity has a window to flag, so any other context makes the call do nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        if (busy) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
}
