// Stand-in for the AppLovin SDK's internal setting key (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README): its name and default value.
package com.applovin.impl.sdk.c;

public class b<T> {
    private final String name;
    private final T defaultValue;

    public b(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String a() {
        return name;
    }

    public T b() {
        return defaultValue;
    }
}
