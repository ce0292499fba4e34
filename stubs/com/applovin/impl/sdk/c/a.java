// Stand-in for the AppLovin SDK's internal setting keys (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README): M is the number of retries of a MAX load.
package com.applovin.impl.sdk.c;

public class a {
    public static final b<Integer> M = new b<>("mra", 1);
}
