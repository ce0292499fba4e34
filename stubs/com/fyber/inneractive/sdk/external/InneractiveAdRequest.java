// Stand-in for the Fyber Marketplace (Inneractive) SDK's ad request (com.fyber:marketplace-sdk; the one version Maven
// Central serves lacks members the adapters call, see README): the spot asked for.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdRequest {
    final String spotId;

    public InneractiveAdRequest(String spotId) {
        this.spotId = spotId;
    }
}
