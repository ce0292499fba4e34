package com.raldavik.mkenin.runner.spriter;

/**
 * An x, y pair of an object: its position, scale or pivot.
 */
public class Point {
    /**
     * Mutable, so players rewrite it in place each frame.
     */
    public float x;
    public float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
