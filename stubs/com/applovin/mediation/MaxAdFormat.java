// Stand-in for the AppLovin MAX SDK's ad formats (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README).
package com.applovin.mediation;

/**
 * These are only three of the MAX formats.
 */
public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("banner");
    public static final MaxAdFormat LEADER = new MaxAdFormat("leader");
    public static final MaxAdFormat MREC = new MaxAdFormat("mrec");

    private final String label;

    private MaxAdFormat(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
