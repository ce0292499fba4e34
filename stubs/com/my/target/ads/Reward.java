// Stand-in for the myTarget SDK's reward of a rewarded ad (com.my.target:mytarget-sdk, which Maven Central does not
// serve).
package com.my.target.ads;

public class Reward {
}
