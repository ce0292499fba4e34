// Stand-in for the AppLovin SDK's core (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README), as its public field coreSdk: it holds the SDK's internal settings.
package com.applovin.impl.sdk;

import com.applovin.impl.sdk.c.c;

public class n {
    private final c settings = new c();

    public c K() {
        return settings;
    }
}
