// Stand-in for the AppLovin MAX SDK's error (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README): a code and a message.
package com.applovin.mediation;

public class MaxError {
    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return null;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
