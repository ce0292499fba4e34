// Stand-in for the InMobi SDK's facts of a fetched ad (com.inmobi.monetization:inmobi-ads; the version Maven Central
// serves lacks it): its creative, the price it bids and the bid's details.
package com.inmobi.ads;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMetaInfo {
    private final String creativeId;
    private final double bid;

    AdMetaInfo(long placementId, double bid) {
        // Made up here; real IDs come from the server.
        creativeId = placementId + "#" + System.nanoTime();
        this.bid = bid;
    }

    public String getCreativeID() {
        return creativeId;
    }

    public double getBid() {
        return bid;
    }

    public JSONObject getBidInfo() {
        try {
            return new JSONObject().put("adSourceName", "InMobi").put("bid", bid);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
