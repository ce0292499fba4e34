// Stand-in for the AppLovin SDK's gender (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README).
package com.applovin.sdk;

public enum AppLovinGender {
    MALE, FEMALE
}
