// Stand-in for the AppLovin SDK's mediation provider names (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README).
package com.applovin.sdk;

public class AppLovinMediationProvider {
    public static final String MAX = "max";
}
