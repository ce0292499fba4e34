// Stand-in for the AppLovin SDK's video playback listener (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README).
package com.applovin.sdk;

/**
 * It lacks AppLovin's playback began and ended callbacks.
 */
public interface AppLovinAdVideoPlaybackListener {
}
