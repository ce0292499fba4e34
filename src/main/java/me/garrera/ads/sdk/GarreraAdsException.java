/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package me.garrera.ads.sdk;

public class GarreraAdsException extends RuntimeException {
    public GarreraAdsException(String message) {
        super(message);
    }
}
