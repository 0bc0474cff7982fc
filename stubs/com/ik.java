/*
 * Stand-in for the support-library activity base that EditFrameActivity extends (outside code that
 * can't be had here): a plain android.app.Activity whose f() hands on the platform action bar.
 */
package com;

import android.app.ActionBar;
import android.app.Activity;

public class ik extends Activity {

    public ActionBarHolder f() {
        return new ActionBarHolder(getActionBar());
    }

    public static class ActionBarHolder {
        private final ActionBar actionBar;

        ActionBarHolder(ActionBar actionBar) {
            this.actionBar = actionBar;
        }

        /** Shows or hides the Up arrow; a tap on it reaches onOptionsItemSelected as android.R.id.home. */
        public void a(boolean showUp) {
            actionBar.setDisplayHomeAsUpEnabled(showUp);
        }
    }
}
