// Stand-in for the Google Mobile Ads SDK's initialization status (com.google.android.gms:play-services-ads; none of the versions
// Maven Central serves has every member the adapters call, see README): the SDK is ready.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
