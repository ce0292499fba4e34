// Stand-in for the Fyber Marketplace (Inneractive) SDK's spot factory (com.fyber:marketplace-sdk; the one version Maven
// Central serves lacks members the adapters call, see README).
package com.fyber.inneractive.sdk.external;

public class InneractiveAdSpotManager {
    private static final InneractiveAdSpotManager INSTANCE = new InneractiveAdSpotManager();

    public static InneractiveAdSpotManager get() {
        return INSTANCE;
    }

    public InneractiveAdSpot createSpot() {
        return new InneractiveAdSpot();
    }
}
