package com.raldavik.mkenin.runner.entities;

/**
 * Entity without a body and with zero size.
 */
public class EmptyEntity extends Entity {
    /**
     * Zero size and no body; only subclasses can construct it.
     */
    protected EmptyEntity() {
        super(null, 0,0);
    }
}
