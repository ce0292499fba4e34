// Stand-in for the Mintegral SDK's bid (com.mbridge.msdk.oversea, not on Maven Central; see README): its price, token,
// id and currency; the win and loss notices are logged.
package com.mbridge.msdk.mbbid.out;

import android.content.Context;
import android.util.Log;

import com.mbridge.msdk.out.MBridgeSDK;

public class BidResponsed {
    private final String unitId;
    private final String price;
    private final String bidToken;
    private final String bidId;

    BidResponsed(String unitId, String price, String bidToken, String bidId) {
        this.unitId = unitId;
        this.price = price;
        this.bidToken = bidToken;
        this.bidId = bidId;
    }

    public String getPrice() {
        return price;
    }

    public String getBidToken() {
        return bidToken;
    }

    public String getBidId() {
        return bidId;
    }

    public String getCur() {
        return "USD";
    }

    public void sendWinNotice(Context context) {
        Log.i(MBridgeSDK.TAG, "bid " + unitId + " " + price + ": win notice");
    }

    public void sendLossNotice(Context context, BidLossCode code) {
        Log.i(MBridgeSDK.TAG, "bid " + unitId + " " + price + ": loss notice, " + code);
    }
}
