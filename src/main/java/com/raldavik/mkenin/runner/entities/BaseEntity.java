/*
 * Supplies do-nothing defaults for per-frame ticking, pulling, drawing within view bounds, size
 * and contact checks, so subclasses override only what they need. removable and magnetic start
 * false and are only read here.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.physics.box2d.Body;

public class BaseEntity {

    protected boolean removable = false;
    /**
     * Stays -1 until setId assigns a value.
     */
    protected int id = -1;
    protected boolean magnetic = false;

    protected BaseEntity() {
    }

    public void tick(float deltaTime) {
    }

    public void pullTowards(Body body) {
    }

    public void dispose() {
    }

    public float getWidth() {
        return 0;
    }

    public float getHeight() {
        return 0;
    }

    public boolean touches(Body body) {
        return false;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void draw(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float leftSide, float rightSide, float bottomSide, float topSide) {
    }

    public boolean isDangerous() {
        return false;
    }

    public boolean isMagnetic() {
        return magnetic;
    }

    public boolean isRemovable() {
        return removable;
    }
}
