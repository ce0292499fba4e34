// Stand-in for the Google Mobile Ads SDK's mediation ad configuration (com.google.android.gms:play-services-ads; none of the versions
// Maven Central serves has every member the adapters call, see README): the context and the server
// parameters of a line item.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationAdConfiguration {
    private final Context context;
    private final Bundle serverParameters;

    public MediationAdConfiguration(Context context, Bundle serverParameters) {
        this.context = context;
        this.serverParameters = serverParameters;
    }

    public Context getContext() {
        return context;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }
}
