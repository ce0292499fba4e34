// Stand-in for the Fyber Marketplace (Inneractive) SDK's initialization listener (com.fyber:marketplace-sdk; the one
// version Maven Central serves lacks members the adapters call, see README).
package com.fyber.inneractive.sdk.external;

public interface OnFyberMarketplaceInitializedListener {
    enum FyberInitStatus { SUCCESSFULLY, FAILED_NO_KITS_DETECTED, FAILED, INVALID_APP_ID }

    void onFyberMarketplaceInitialized(FyberInitStatus status);
}
