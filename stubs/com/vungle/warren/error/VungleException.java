// Stand-in for the Vungle SDK's error (com.vungle:publisher-sdk-android, which Maven Central does not serve): the codes
// that the stand-ins give.
package com.vungle.warren.error;

public class VungleException extends Exception {
    public static final int NO_SERVE = 1;
    public static final int NOT_INITIALIZED = 9;

    private final int exceptionCode;

    public VungleException(int code) {
        super(code == NO_SERVE ? "No ads to serve" : "Vungle is not initialized");
        exceptionCode = code;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
