// Stand-in for the AdColony SDK's request options (com.adcolony:sdk, not on Maven Central; see README): a bid's markup
// under "adm".
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAdOptions {
    private final Map<String, String> options = new HashMap<>();

    public AdColonyAdOptions setOption(String key, String value) {
        options.put(key, value);
        return this;
    }

    String adm() {
        return options.get("adm");
    }
}
