/*
 * The builder returns an empty request.
 */
package com.google.android.gms.ads.u;

/**
 * Stand-in for the ads SDK's ad request; its builder is d_2.a.
 */
public class d_2 {

    public static class a {

        public d_2 a() {
            return new d_2();
        }
    }
}
