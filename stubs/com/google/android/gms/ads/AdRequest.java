package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Plain stand-in for the Google Mobile Ads SDK, which no registry here serves: the members the app
 * calls, and no ad is ever served.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /**
         * Drops the extras, which the SDK keeps.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
