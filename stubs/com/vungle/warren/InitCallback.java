// Stand-in for the Vungle SDK's initialization callback (com.vungle:publisher-sdk-android, which Maven Central does
// not serve).
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface InitCallback {
    void onSuccess();

    void onError(VungleException exception);
}
