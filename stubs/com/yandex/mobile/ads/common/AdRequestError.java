// Stand-in for the Yandex Mobile Ads SDK's load error (com.yandex.android:mobileads), which Maven Central does not
// serve. The stand-in ads always load, so none is ever made; the type is all the callers use.
package com.yandex.mobile.ads.common;

public class AdRequestError {
}
