/*
 * Receives an ad's load, failure message, show, close and completion events.
 */
package me.garrera.ads.sdk;

public interface AdEvents {
    void onLoad();

    void onFail(String message);

    void onShow();

    void onClose();

    void onComplete();
}
