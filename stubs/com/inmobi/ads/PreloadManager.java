// Stand-in for the InMobi SDK's preloading of an ad (com.inmobi.monetization:inmobi-ads; the version Maven Central
// serves lacks it): preload fetches the ad and its bid, load then loads the fetched ad.
package com.inmobi.ads;

public interface PreloadManager {
    void preload();

    void load();
}
