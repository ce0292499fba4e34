// Stand-in for the Fyber Marketplace (Inneractive) SDK's video content listener (com.fyber:marketplace-sdk; the one
// version Maven Central serves lacks members the adapters call, see README).
package com.fyber.inneractive.sdk.external;

public interface VideoContentListener {
    void onProgress(int position, int total);

    void onCompleted();

    void onPlayerError();
}
