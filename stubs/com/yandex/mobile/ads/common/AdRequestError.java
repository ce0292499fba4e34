// Stand-in for the Yandex Mobile Ads SDK's load error (com.yandex.android:mobileads), which Maven Central does not
// serve: a code (4 is no fill) and its description.
package com.yandex.mobile.ads.common;

public class AdRequestError {
    private final int code;
    private final String description;

    public AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return code + " " + description;
    }
}
