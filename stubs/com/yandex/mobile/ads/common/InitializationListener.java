// Stand-in for the Yandex Mobile Ads SDK's initialization listener (com.yandex.android:mobileads), which Maven Central
// does not serve.
package com.yandex.mobile.ads.common;

public interface InitializationListener {
    void onInitializationCompleted();
}
