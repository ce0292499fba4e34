// Stand-in for the Yandex Mobile Ads SDK's impression data (com.yandex.android:mobileads), which Maven Central does not
// serve. The stand-in ads carry no impression-level data, so their listeners get none (null).
package com.yandex.mobile.ads.common;

public interface ImpressionData {
    String getRawData();
}
