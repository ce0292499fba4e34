/*
 * Coin pickup using 64x64 frames from the first row of the moneta texture, flagged magnetic and
 * removable. When pulled toward a body within reach, it flies at it at a fixed speed.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerGame;

public class CoinEntity extends Entity {
    public CoinEntity(Body body, float width, float height) {
        super(body, width, height);
        com.badlogic.gdx.graphics.Texture t = RunnerGame.assetLoader.getTexture("moneta");
        com.badlogic.gdx.graphics.g2d.TextureRegion[][] matrix = com.badlogic.gdx.graphics.g2d.TextureRegion.split(t, 64, 64);
        setFrames(matrix[0], 1f/12f);
        magnetic = true;
        removable = true;
    }

    @Override
    public void pullTowards(Body body) {
        Vector2 vector = getPullVector(body);
        // Only bodies closer than 3 world units attract. For a coin at (5, 0) and a body at (3, 0)
        // the vector is (2, 0), which normalises to (1, 0) and scales by -6 to a velocity of (-6,
        // 0), toward the body.
        if(vector.len() < 3) {
            vector = vector.nor();
            this.body.setLinearVelocity(vector.scl(-6));
        }
    }

    /**
     * Returns the vector pointing from body b to this coin.
     */
    Vector2 getPullVector(Body b){
        return this.body.getPosition().add(b.getPosition().scl(-1));
    }
}
