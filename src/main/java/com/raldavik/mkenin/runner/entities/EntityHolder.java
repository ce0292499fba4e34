/*
 * Wraps one LevelConfig reference that is set at construction and has no setter.
 */
package com.raldavik.mkenin.runner.entities;

/**
 * Holds a single entity reference.
 */
public class EntityHolder {
    private LevelConfig entity;
    public EntityHolder(LevelConfig e) {
        this.entity = e;
    }
    public LevelConfig getEntity() {
        return entity;
    }
}
