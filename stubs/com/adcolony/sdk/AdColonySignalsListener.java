// Stand-in for the AdColony SDK's bidding signals listener (com.adcolony:sdk, not on Maven Central; see README).
package com.adcolony.sdk;

public interface AdColonySignalsListener {
    void onSuccess(String signals);

    void onFailure();
}
