/*
 * An ad that loads with event callbacks, reports readiness, and shows.
 */
package me.garrera.ads.sdk;

public interface AdContainer {
    void load(AdEvents events);

    boolean isLoaded();

    void show();

    void setAlwaysRequestLocation(boolean enabled);
}
