/*
 * Tracks a body's rotation, in degrees with the sign flipped, against a range fixed by setRange.
 * It flips active with hysteresis: active turns off at or below minAngle, turns on at or above
 * maxAngle, and stays as it is in between. setRange must run first, because until then both bounds
 * stay at 0.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.physics.box2d.Body;

public class AngleTrigger {

    Body body;
    public int jointId;
    public int targetId;
    public boolean reverse;
    public boolean active;
    float minAngle;
    float maxAngle;
    /**
     * Halfway point toward whichever offset setRange received as nonzero; isAboveMid returns true
     * when the angle is at or below it.
     */
    float midAngle = 0f;

    public boolean destroy = false;
    public int unclickTrigger = -1;

    public boolean isAboveMid() {
        return -(float) Math.toDegrees(body.getAngle()) <= midAngle;
    }

    // Returns true when the angle passes a bound, toggling the active state
    public boolean checkCrossing() {
        float currentDeg = -(float) Math.toDegrees(body.getAngle());
        boolean justCrossed = false;

        if (currentDeg <= minAngle) {
            if (active) {
                justCrossed = true;
                active = false;
            }
        } else if (currentDeg >= maxAngle) {
            if (!active) {
                justCrossed = true;
                active = true;
            }
        }
        return justCrossed;
    }

    public AngleTrigger(Body body, int targetId, boolean reverse, boolean active) {
        this.body = body;
        this.targetId = targetId;
        this.reverse = reverse;
        this.active = active;
    }

    /**
     * Bounds are relative to the angle at the time of the call; a current angle of 10 with offsets
     * 0 and 40 gives min 10, max 50 and mid 30.
     */
    public void setRange(float minOffset, float maxOffset) {
        float currentDeg = -(float) Math.toDegrees(body.getAngle());
        minAngle = currentDeg + minOffset;
        maxAngle = currentDeg + maxOffset;

        if (minOffset == 0) {
            midAngle = currentDeg + maxOffset / 2f;
        } else {
            midAngle = currentDeg + minOffset / 2f;
        }
    }
}
