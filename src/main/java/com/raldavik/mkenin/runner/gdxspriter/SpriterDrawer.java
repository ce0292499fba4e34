package com.raldavik.mkenin.runner.gdxspriter;

import com.badlogic.gdx.graphics.g2d.f;
import com.badlogic.gdx.graphics.glutils.r;
import com.raldavik.mkenin.runner.spriter.Drawer;
import com.raldavik.mkenin.runner.spriter.Loader;
import com.raldavik.mkenin.runner.spriter.Timeline;

//basic sprite-renderer for our nested player skin purpose
public class SpriterDrawer extends Drawer<f> {
    com.badlogic.gdx.graphics.g2d.g batch;
    r shader;

    public SpriterDrawer(Loader<f> data, com.badlogic.gdx.graphics.g2d.g batch, r shader) {
        super(data);
        this.batch = batch;
        this.shader = shader;
    }

    @Override
    public void drawObject(Timeline.Key.ObjectInfo info) {
        // Draws one Spriter timeline object with the region placed, scaled, rotated and tinted
        // from its key info.
        f region = loader.get(info.ref);


        // account for region shift and actual width&height of character sprite
        float scaledSpriterWidth = region.E() * info.scale.x;
        float scaledSpriterHeight = region.A() * info.scale.y;

        // Position is shifted back by the scaled size so the sprite sits relative to its shifted
        // region.
        float scaledRegionPivotX = info.position.x - scaledSpriterWidth;
        float scaledRegionPivotY = info.position.y - scaledSpriterHeight;

        region.R(scaledRegionPivotX);
        region.S(scaledRegionPivotY);

        region.L(scaledSpriterWidth, scaledSpriterHeight);
        region.O(info.angle);

        region.K(1, 1, 1, info.alpha);

        // The original origin is saved so it can be put back after this draw.
        float ox = region.B(), oy = region.C();

        // draw around the object's pivot, then restore the origin
        region.P(info.pivot.x * ox, info.pivot.y * oy);

        region.y(batch);
        // Restoring the origin keeps the next object that shares this region from inheriting this
        // pivot.
        region.P(ox, oy);
    }
}
