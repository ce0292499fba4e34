// Stand-in for the Mintegral SDK's bidder (com.mbridge.msdk.oversea, not on Maven Central; see README): a bid for a
// unit of the account at or above the floor answers with its price and a token that loads the ad; any other fails (see
// MBridgeSDK). Events come on the main thread.
package com.mbridge.msdk.mbbid.out;

import com.mbridge.msdk.out.MBridgeSDK;

import java.util.UUID;

public class BidManager {
    private final CommonBidRequestParams params;
    private BidListennning listener;

    public BidManager(CommonBidRequestParams params) {
        this.params = params;
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    public void bid() {
        String unitId = params.getmUnitId();
        Double floor = params.getmFloorPrice();
        MBridgeSDK.MAIN.post(() -> {
            Object bid = MBridgeSDK.bid(unitId, floor);
            if (bid instanceof Double)
                listener.onSuccessed(new BidResponsed(unitId, bid.toString(), MBridgeSDK.token(unitId),
                        UUID.randomUUID().toString()));
            else
                listener.onFailed((String) bid);
        });
    }
}
