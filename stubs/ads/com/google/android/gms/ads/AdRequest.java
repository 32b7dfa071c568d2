/*
 * Stand-in for the ad SDK's AdRequest (stubs/, see README): an empty request made by its Builder.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
