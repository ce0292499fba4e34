// Stand-in for the Google Mobile Ads SDK's load error (com.google.android.gms:play-services-ads; none of the versions
// Maven Central serves has every member the adapters call, see README).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
