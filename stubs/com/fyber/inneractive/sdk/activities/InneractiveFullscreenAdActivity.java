// Stand-in for the Fyber Marketplace (Inneractive) SDK's activity that shows its full screen ads
// (com.fyber:marketplace-sdk; the one version Maven Central serves lacks members the adapters call, see README); the
// adapter names it as the SDK's class.
package com.fyber.inneractive.sdk.activities;

import android.app.Activity;

public class InneractiveFullscreenAdActivity extends Activity {
}
