/*
 * Stand-in for the ad service's banner view (an ad service is not rebuilt here): an empty view that
 * loads and shows nothing; its load, resume and pause calls do nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * No check is made here; the real AdView throws IllegalStateException from loadAd when the ad
     * size or unit id was not set first.
     */
    public void loadAd(AdRequest request) {
    }

    public void resume() {
    }

    public void pause() {
    }
}
