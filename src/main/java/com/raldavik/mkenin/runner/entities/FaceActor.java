/*
 * Base group for ball faces: start and stop toggle a running flag, while the tap, show, hide and
 * tint hooks do nothing here and are left for subclasses to fill.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;

public class FaceActor extends Group {

    public enum FaceState {
        IDLE,
        SMILE,
        UPS
    }

    float startX;
    float startY;
    float width;
    float height;
    float time = 0f;
    FaceState state = FaceState.IDLE;
    boolean running = false;

    public void stop() {
        running = false;
    }

    public void start() {
        running = true;
    }

    public void onTap() {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public FaceActor(float startX, float startY, float width, float height) {
        this.startX = startX;
        this.startY = startY;
        this.width = width;
        this.height = height;
    }

    /**
     * Does not call super, so the group's own position stays as it was and only the stored start
     * point changes.
     */
    @Override
    public void setPosition(float x, float y) {
        startX = x;
        startY = y;
    }

    public void setTint(Color tint) {
    }
}
