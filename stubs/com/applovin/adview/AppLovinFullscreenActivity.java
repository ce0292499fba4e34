// Stand-in for the AppLovin SDK's full screen ad activity (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README): the adapter names it as the
// class that tells the SDK is there.
package com.applovin.adview;

import android.app.Activity;

public class AppLovinFullscreenActivity extends Activity {
}
