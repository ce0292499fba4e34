package com.raldavik.mkenin.runner.entities;

/**
 * Holds a single entity reference.
 */
public class EntityHolder {
    /**
     * Set once in the constructor, and no setter is shown.
     */
    private HeldEntity entity;
    public EntityHolder(HeldEntity e) {
        this.entity = e;
    }
    public HeldEntity getEntity() {
        return entity;
    }
}
