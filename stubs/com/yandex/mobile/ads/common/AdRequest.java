// Stand-in for the Yandex Mobile Ads SDK's ad request (com.yandex.android:mobileads), which Maven Central does not
// serve: a request without targeting, built by its Builder.
package com.yandex.mobile.ads.common;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
