// Stand-in for the Vungle SDK's banner settings (com.vungle:publisher-sdk-android, which Maven Central does not serve).
package com.vungle.warren;

public class BannerAdConfig extends AdConfig {
    final AdSize adSize;

    public BannerAdConfig(AdSize adSize) {
        this.adSize = adSize;
    }
}
