/*
 * Stand-in for the ad service's banner size (an ad service is not rebuilt here).
 */
package com;

public class act {
    public static final act g = new act();
}
