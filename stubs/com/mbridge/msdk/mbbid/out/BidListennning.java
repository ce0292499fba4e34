// Stand-in for the Mintegral SDK's bid listener (com.mbridge.msdk.oversea, not on Maven Central; see README).
package com.mbridge.msdk.mbbid.out;

public interface BidListennning {
    void onFailed(String message);

    void onSuccessed(BidResponsed bid);
}
