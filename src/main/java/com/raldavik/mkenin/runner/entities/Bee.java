/*
 * Animated entity that patrols back and forth once fly has set a speed and a period, reversing its
 * velocity and mirroring its frames each period. It pauses the patrol while the body moves
 * vertically.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerGame;

public class Bee extends Entity {

    float timer = 0;
    float period;
    TextureRegion[] frames;
    Vector2 velocity;

    public Bee(Body body, float width, float height) {
        super(body, width, height * 1f);
        frames = TextureRegion.split(RunnerGame.assetLoader.getTexture("bee"), 64, 64)[0];
        setFrames(frames, 0.04f);
        removable = true;
    }

    @Override
    public void tick(float deltaTime) {
        super.tick(deltaTime);
        // A vertical speed above 0.04 freezes the timer, so the turn is delayed while the bee
        // falls or is pushed.
        if (Math.abs(body.getLinearVelocity().y) > 0.04f) return;

        // Without a call to fly, velocity is null and nothing happens.
        if (velocity != null && period != 0) {
            timer -= deltaTime;
            if (timer <= 0) {
                // Turn around and mirror the frames
                velocity.x = -velocity.x;
                velocity.y = -velocity.y;
                timer = period;
                for (int i = 0; i < frames.length; i++) {
                    frames[i].flip(true, false);
                }
            }
            if (Math.abs(body.getLinearVelocity().y) < 0.05f) {
                body.setLinearVelocity(velocity);
            }
        }
    }

    /**
     * For distance 2 and period 4, the x speed is 0.5 and the bee turns every 4 seconds, covering
     * 2 units each way. A negative distance mirrors the frames at once so the sprite faces its
     * direction of travel, and a distance of 0 leaves the bee still.
     */
    public void fly(float distance, float period) {
        this.period = period;
        timer = period;
        velocity = new Vector2();
        if (distance != 0) {
            velocity.x = distance / period;
            if (velocity.x < 0) {
                for (int i = 0; i < frames.length; i++) {
                    frames[i].flip(true, false);
                }
            }
        }
        body.setLinearVelocity(velocity);
    }
}
