package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.math.Vector2;

/**
 * Holds the points of a path and whether it is closed.
 */
public class PointPath {
    boolean closed;
    Vector2[] points;

    public PointPath(Vector2[] points, boolean closed) {
        // Stores the caller's array, so later changes to it show through here.
        this.points = points;
        this.closed = closed;
    }

    /**
     * Closed means the path wraps from the last point back to the first.
     */
    public int size(){  return points.length;}
    public Vector2 getPoint(int i){ return points[i];}
    public boolean isClosed(){ return closed;}
}
