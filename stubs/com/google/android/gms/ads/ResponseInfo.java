// Stand-in for the Google Mobile Ads SDK's response info (com.google.android.gms:play-services-ads; none of the versions
// Maven Central serves has every member the adapters call, see README): the stand-in's ads come from no mediated
// network, so the adapter class name is null.
package com.google.android.gms.ads;

public class ResponseInfo {
    private final String responseId;

    ResponseInfo(String responseId) {
        this.responseId = responseId;
    }

    public String getMediationAdapterClassName() {
        return null;
    }

    public String getResponseId() {
        return responseId;
    }
}
