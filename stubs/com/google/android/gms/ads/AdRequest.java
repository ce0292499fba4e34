// Stand-in for the Google Mobile Ads SDK's ad request (com.google.android.gms:play-services-ads; none of the versions
// Maven Central serves has every member the adapters call, see README): a request without targeting, built by its
// Builder, and the load error codes.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
