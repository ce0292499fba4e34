// Stand-in for the Unity Ads SDK's initialization listener (com.unity3d.ads:unity-ads, which Maven Central does not
// serve).
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
