/*
 * Turns a chain of physics bodies into Tile segments, walking the array from its end so that
 * segments[0] belongs to the last body, and stores each tile as its body's user data. The rope has
 * no body of its own and draws by drawing every segment.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerGame;

public class Rope extends Entity {

    Entity[]  segments;

    public Rope(Body[] bodies, float width, float height) {
        super(null, width, height);
        this.segments = new Entity[bodies.length];

        TextureRegion segmentFrame = new TextureRegion(RunnerGame.assetLoader.getTexture("ropeEnd"));

        // The rope end is 1.42 times the width and twice that tall; a width of 10 gives 14.2 by
        // 28.4.
        float segW = width * 1.42f;
        float segH = segW * 2f;

        // The last body gets the rope end, all others the plain rope texture
        for (int i = 0; i < bodies.length; i++) {
            this.segments[i] =  new Tile(bodies[bodies.length-i-1], segW, segH, segmentFrame);
            bodies[bodies.length-i-1].setUserData(this.segments[i]);
            // After the first tile, every later one uses the plain texture at the given size.
            if (i == 0) {
                segmentFrame = new TextureRegion(RunnerGame.assetLoader.getTexture("rope"));
                segW = width;
                segH = height;
            }
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float leftSide, float rightSide, float bottomSide, float topSide) {
        if (!visible) return;
        for (Entity segment : segments) {
            segment.draw(batch, leftSide, rightSide, bottomSide, topSide);
        }
    }

    public Body getSegmentBody(Entity e) {
        return e.body;
    }

    public float getSegmentHalfHeight(Entity e) {
        return e.halfHeight;
    }

    /**
     * Returns the tile of bodies[0]; both segment getters throw on an empty array.
     */
    public Entity getLastSegment() {
        return segments[segments.length-1];
    }

    public Entity getFirstSegment() {
        return segments[0];
    }
}
