// Stand-in for the Mintegral SDK's ids of an ad's placement and unit (com.mbridge.msdk.oversea, not on Maven Central;
// see README).
package com.mbridge.msdk.out;

public class MBridgeIds {
    private final String placementId;
    private final String unitId;

    public MBridgeIds(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    @Override
    public String toString() {
        return placementId + "/" + unitId;
    }
}
