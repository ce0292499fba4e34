/*
 * One-shot smoke animation at a fixed point, not tied to a body, drawn 80 percent as wide as
 * requested and rotated about its center. It draws only while the animation's active step is 0,
 * and counts as dangerous while the step is above 0.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.raldavik.mkenin.runner.RunnerGame;

public class SmokeEffect extends Entity {

    boolean playing = false;
    TextureRegion[] frames;
    float originX;
    float originY;
    float rotation;

    public SmokeEffect(float x, float y, float width, float height, float rotation) {
        super(null, width * 0.8f, height);
        originX = x;
        originY = y;
        this.rotation = rotation;
        frames = TextureRegion.split(RunnerGame.assetLoader.getTexture("smoke"), 128, 128)[0];
        playAnimation(frames, 0.04f, false, true);
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float leftSide, float rightSide, float bottomSide, float topSide) {
        if (animation.getActiveStep() == 0) {
            // A culled call returns before updating playing, so isDangerous keeps the value from
            // the last drawn frame.
            if (originX - cullRadius > rightSide) return;
            if (originY - cullRadius > topSide) return;
            if (originX + cullRadius < leftSide) return;
            if (originY + cullRadius < bottomSide) return;
            batch.draw(animation.getFrame(), originX - halfWidth, originY - halfHeight, halfWidth, halfHeight, width, height, 1, 1, rotation);
        }
        playing = animation.getActiveStep() > 0;
    }

    @Override
    public boolean isDangerous() {
        return playing;
    }
}
