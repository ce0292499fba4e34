// Stand-in for the InMobi SDK's ad server (com.inmobi.monetization:inmobi-ads; see InMobiSdk) (not an SDK type): fetches
// and loads the ads of the account's placements.
package com.inmobi.ads;

import android.util.Log;

import com.inmobi.sdk.InMobiSdk;

import java.util.function.BiConsumer;

final class InMobiAds {
    private InMobiAds() {
    }

    /** Posts the answer to a fetch or load of the placement: its facts, or no fill for one the account lacks. */
    static void request(String what, long placementId, BiConsumer<AdMetaInfo, InMobiAdRequestStatus> answer) {
        Log.i(InMobiSdk.TAG, what + " " + placementId);
        Double bid = InMobiSdk.UNITS.get(placementId);
        InMobiSdk.MAIN.post(() -> {
            Log.i(InMobiSdk.TAG, what + " " + placementId + (bid != null ? ": filled" : ": no fill"));
            if (bid != null)
                answer.accept(new AdMetaInfo(placementId, bid), new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_ERROR));
            else
                answer.accept(null, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL));
        });
    }
}
