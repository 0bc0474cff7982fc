/*
 * Stand-in for the ad service's ad request (an ad service is not rebuilt here): it carries nothing.
 */
package com;

public class acs {

    /** Builder of the request: new acs.a().a() gives one. */
    public static class a {
        public acs a() {
            return new acs();
        }
    }
}
