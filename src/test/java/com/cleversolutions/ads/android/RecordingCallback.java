/*
 * Records each AdCallback call as a string in arrival order and keeps the Ad from the last
 * onShown, so tests can poll both from their own thread.
 */
package com.cleversolutions.ads.android;

import com.cleversolutions.ads.Ad;
import com.cleversolutions.ads.AdCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An AdCallback as the launcher writes one, that writes down what it is told. */
public class RecordingCallback implements AdCallback {
    /**
     * Copy-on-write so SDK threads can append while a test reads or iterates.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Volatile so a test polling for non-null sees an Ad written by another thread.
     */
    public volatile Ad shown;

    @Override public void onShown(Ad ad) { shown = ad; events.add("shown"); }
    @Override public void onShowFailed(String message) { events.add("failed: " + message); }
    @Override public void onClicked() { events.add("clicked"); }
    @Override public void onComplete() { events.add("complete"); }
    @Override public void onClosed() { events.add("closed"); }
}
