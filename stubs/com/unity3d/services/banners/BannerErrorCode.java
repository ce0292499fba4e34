// Stand-in for the Unity Ads SDK's banner error codes (com.unity3d.ads:unity-ads, which Maven Central does not serve).
package com.unity3d.services.banners;

public enum BannerErrorCode { NO_FILL }
