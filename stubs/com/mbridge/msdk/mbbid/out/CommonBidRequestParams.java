// Stand-in for the Mintegral SDK's bid request parameters (com.mbridge.msdk.oversea, not on Maven Central; see README):
// the placement and unit, and the floor price.
package com.mbridge.msdk.mbbid.out;

public class CommonBidRequestParams {
    private final String placementId;
    private final String unitId;
    private Double floorPrice;

    public CommonBidRequestParams(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public String getmPlacementId() {
        return placementId;
    }

    public String getmUnitId() {
        return unitId;
    }

    public void setmFloorPrice(Double floorPrice) {
        this.floorPrice = floorPrice;
    }

    Double getmFloorPrice() {
        return floorPrice;
    }
}
