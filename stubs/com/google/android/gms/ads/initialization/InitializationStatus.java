/* Google Mobile Ads stand-in: the state after start. */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
