/*
 * One-shot sparkle animation at a fixed point, cut from a sheet into nine frames of 0.05 seconds
 * each and drawn with a gold tint. Like the smoke effect, it draws only while the active step is 0
 * and counts as dangerous while the step is above 0.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.raldavik.mkenin.runner.RunnerGame;

public class SparkleEffect extends Entity {

    boolean playing = false;
    TextureRegion[] frames;
    float originX;
    float originY;
    float rotation;

    public SparkleEffect(float x, float y, float width, float height, float rotation) {
        super(null, width, height);
        originX = x;
        originY = y;
        this.rotation = rotation;
        Texture sparkleSheet = RunnerGame.assetLoader.getTexture("sparkle");
        // The sheet is a 3x3 grid of 128px frames
        frames = new TextureRegion[9];
        int index = 0;
        // Frames are taken row by row: index 5 is x2 2, y2 1, which is the frame at 256, 128.
        for (int y2 = 0; y2 < 3; y2++) {
            for (int x2 = 0; x2 < 3; x2++) {
                frames[index] = new TextureRegion(sparkleSheet, 128 * x2, 128 * y2, 128, 128);
                index++;
            }
        }
        playAnimation(frames, 0.05f, false, true);
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float leftSide, float rightSide, float bottomSide, float topSide) {
        if (animation.getActiveStep() == 0) {
            // A culled call returns before updating playing, so the last value is kept.
            if (originX - cullRadius > rightSide) return;
            if (originY - cullRadius > topSide) return;
            if (originX + cullRadius < leftSide) return;
            if (originY + cullRadius < bottomSide) return;
            batch.setColor(Color.GOLD);
            batch.draw(animation.getFrame(), originX - halfWidth, originY - halfHeight, halfWidth, halfHeight, width, height, 1, 1, rotation);
            // Resets the tint so that later draws on the shared batch are not gold.
            batch.setColor(Color.WHITE);
        }
        playing = animation.getActiveStep() > 0;
    }

    @Override
    public boolean isDangerous() {
        return playing;
    }
}
