// Stand-in for the AdColony SDK's reward (com.adcolony:sdk, not on Maven Central; see README).
package com.adcolony.sdk;

public class AdColonyReward {
}
