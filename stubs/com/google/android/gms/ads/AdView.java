/*
 * Stand-in for the ad service's banner view (an ad service is not rebuilt here): an empty view that
 * loads and shows nothing; its load, resume and pause calls do nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

import com.acs;
import com.act;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(act size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Loads an ad. */
    public void a(acs request) {
    }

    /** Resumes the banner. */
    public void a() {
    }

    /** Pauses the banner. */
    public void b() {
    }
}
