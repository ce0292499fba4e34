// Stand-in for the Google Mobile Ads SDK's error (com.google.android.gms:play-services-ads; none of the versions
// Maven Central serves has every member the adapters call, see README): a code, a message and the domain it comes from.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return domain + " " + code + ": " + message;
    }
}
