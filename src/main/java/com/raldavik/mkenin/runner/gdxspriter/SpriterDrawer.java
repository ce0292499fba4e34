package com.raldavik.mkenin.runner.gdxspriter;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.raldavik.mkenin.runner.spriter.Drawer;
import com.raldavik.mkenin.runner.spriter.Loader;
import com.raldavik.mkenin.runner.spriter.Timeline;

//basic sprite-renderer for our nested player skin purpose
public class SpriterDrawer extends Drawer<Sprite> {
    SpriteBatch batch;
    ShapeRenderer renderer;

    public SpriterDrawer(Loader<Sprite> loader, SpriteBatch batch, ShapeRenderer renderer) {
        super(loader);
        this.batch = batch;
        this.renderer = renderer;
    }

    @Override
    public void drawObject(Timeline.Key.ObjectInfo info) {
        // Draws one Spriter timeline object with the region placed, scaled, rotated and tinted
        // from its key info.
        Sprite region = loader.get(info.ref);


        // account for region shift and actual width&height of character sprite
        float scaledSpriterWidth = region.getWidth() * info.pivot.x;
        float scaledSpriterHeight = region.getHeight() * info.pivot.y;

        // Position is shifted back by the pivot's place in the region so the pivot sits at the
        // object's position.
        float scaledRegionPivotX = info.position.x - scaledSpriterWidth;
        float scaledRegionPivotY = info.position.y - scaledSpriterHeight;

        region.setX(scaledRegionPivotX);
        region.setY(scaledRegionPivotY);

        region.setOrigin(scaledSpriterWidth, scaledSpriterHeight);
        region.setRotation(info.angle);

        region.setColor(1, 1, 1, info.alpha);

        // The origin (the pivot's place in the region) is saved before this draw.
        float ox = region.getOriginX(), oy = region.getOriginY();

        // scale and rotate around the object's pivot
        region.setScale(info.scale.x, info.scale.y);

        region.draw(batch);
        // What is left on the shared region here is set anew before its next draw.
        region.setScale(ox, oy);
    }
}
