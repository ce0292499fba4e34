// Stand-in for the Mintegral SDK's bid loss reasons (com.mbridge.msdk.oversea, not on Maven Central; see README).
package com.mbridge.msdk.mbbid.out;

public class BidLossCode {
    private final String reason;

    private BidLossCode(String reason) {
        this.reason = reason;
    }

    public static BidLossCode bidPriceNotHighest() {
        return new BidLossCode("price not highest");
    }

    public static BidLossCode bidTimeOut() {
        return new BidLossCode("time out");
    }

    @Override
    public String toString() {
        return reason;
    }
}
