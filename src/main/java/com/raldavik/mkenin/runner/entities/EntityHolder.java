package com.raldavik.mkenin.runner.entities;

/**
 * Holds a single entity reference.
 */
public class EntityHolder {
    /**
     * Set once in the constructor, and no setter is shown.
     */
    private Trigger entity;
    public EntityHolder(Trigger e) {
        this.entity = e;
    }
    public Trigger getEntity() {
        return entity;
    }
}
