// Stand-in for the Yandex Mobile Ads SDK's ad request (com.yandex.android:mobileads), which Maven Central does not
// serve: a request built by its Builder, with the targeting it is given.
package com.yandex.mobile.ads.common;

import android.location.Location;

public final class AdRequest {
    private AdRequest() {
    }

    /**
     * Its setters drop the targeting they are given, unlike the SDK's, which keep it for the
     * request.
     */
    public static final class Builder {
        public Builder setAge(String age) {
            return this;
        }

        public Builder setGender(String gender) {
            return this;
        }

        public Builder setLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
