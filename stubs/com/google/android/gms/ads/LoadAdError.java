/* Google Mobile Ads stand-in: why an ad failed to load. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
