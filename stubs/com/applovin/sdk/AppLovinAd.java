// Stand-in for the AppLovin SDK's loaded ad (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README): its id number.
package com.applovin.sdk;

public class AppLovinAd {
    private static long nextId = 1;
    private final long adIdNumber = nextId++;
    public long getAdIdNumber() {
        return adIdNumber;
    }
}
