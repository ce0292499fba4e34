package com.raldavik.mkenin.runner.spriter;

/**
 * Draws the objects of a player's current frame, each with the resource its loader holds for it.
 */
public abstract class Drawer<R> {
    protected Loader<R> loader;

    public Drawer(Loader<R> loader) {
        this.loader = loader;
    }

    public void draw(AnimationPlayer player) {
        // In the list's order, the mainline's drawing order, so later objects are drawn over
        // earlier ones.
        for (Timeline.Key.ObjectInfo info : player.getObjects()) {
            drawObject(info);
        }
    }

    public abstract void drawObject(Timeline.Key.ObjectInfo info);
}
