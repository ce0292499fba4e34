// Stand-in for the AppLovin MAX SDK's reward (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README).
package com.applovin.mediation;

/**
 * MaxReward has no label or amount, unlike MAX's reward.
 */
public class MaxReward {
}
