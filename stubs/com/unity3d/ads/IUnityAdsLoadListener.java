// Stand-in for the Unity Ads SDK's load listener (com.unity3d.ads:unity-ads, which Maven Central does not serve).
package com.unity3d.ads;

public interface IUnityAdsLoadListener {
    void onUnityAdsAdLoaded(String placementId);

    void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message);
}
