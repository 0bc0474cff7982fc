/*
 * Stand-in for the ad service's banner size (an ad service is not rebuilt here).
 */
package com.google.android.gms.ads;

public class AdSize {
    /**
     * This BANNER carries no width or height, unlike the real AdSize.BANNER of 320 by 50 dp.
     */
    public static final AdSize BANNER = new AdSize();
}
