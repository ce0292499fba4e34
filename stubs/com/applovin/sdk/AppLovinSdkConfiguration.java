// Stand-in for the AppLovin SDK's configuration after initializing (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
