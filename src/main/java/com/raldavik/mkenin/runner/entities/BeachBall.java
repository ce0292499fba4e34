/*
 * Single-frame square entity of the given size, drawn with the given region, or with the whole
 * beachball texture when none is given.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerGame;

public class BeachBall extends Entity {

    public BeachBall(Body body, float size, TextureRegion texture) {
        super(body, size, size);
        TextureRegion[] frames = new TextureRegion[1];
        if (texture == null)
            frames[0]  = new TextureRegion(RunnerGame.assetLoader.getTexture("beachball"));
        else
            frames[0]  = texture;
        // One frame with a 1 second duration, so the image never changes.
        setFrames(frames, 1.0f);
    }
}
