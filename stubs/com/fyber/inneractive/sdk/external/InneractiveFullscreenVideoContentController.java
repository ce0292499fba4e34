// Stand-in for the Fyber Marketplace (Inneractive) SDK's video content controller (com.fyber:marketplace-sdk; the one
// version Maven Central serves lacks members the adapters call, see README): it hands the video's events to its
// listener.
package com.fyber.inneractive.sdk.external;

import com.fyber.inneractive.sdk.flow.q;

public class InneractiveFullscreenVideoContentController extends q<VideoContentListener> {
}
