/* Stand-in for Google Mobile Ads (not served here): the state after start. */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
