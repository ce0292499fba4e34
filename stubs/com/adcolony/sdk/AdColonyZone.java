// Stand-in for the AdColony SDK's zone (com.adcolony:sdk, not on Maven Central; see README): its id, type (0 full
// screen, 1 banner), whether the app configured it (valid) and whether it rewards.
package com.adcolony.sdk;

public class AdColonyZone {
    private final String zoneId;
    private final int type;
    private final boolean valid;
    private final boolean rewarded;

    AdColonyZone(String zoneId, int type, boolean valid, boolean rewarded) {
        this.zoneId = zoneId;
        this.type = type;
        this.valid = valid;
        this.rewarded = rewarded;
    }

    public String getZoneID() {
        return zoneId;
    }

    public int getZoneType() {
        return type;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isRewarded() {
        return rewarded;
    }
}
