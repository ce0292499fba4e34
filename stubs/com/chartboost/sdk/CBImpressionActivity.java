// Stand-in for the Chartboost SDK's activity that shows its ads (com.chartboost:chartboost-sdk, not on Maven Central;
// see README); the adapter names it as the SDK's class.
package com.chartboost.sdk;

import android.app.Activity;

public class CBImpressionActivity extends Activity {
}
