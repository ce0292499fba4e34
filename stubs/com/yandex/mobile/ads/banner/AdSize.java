// Stand-in for the Yandex Mobile Ads SDK's banner size (com.yandex.android:mobileads), which Maven Central does not
// serve: a fixed or a flexible size, in dp.
package com.yandex.mobile.ads.banner;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize flexibleSize(int width, int height) {
        return new AdSize(width, height);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
