/*
 * Patrolling spider driven like a timed back-and-forth walker. launch fixes the speed and leg
 * period. tick reverses the direction and mirrors the frames each time the timer expires, and does
 * nothing while the body moves vertically faster than 0.04.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerGame;

public class SpiderEnemy extends Entity {
    com.badlogic.gdx.graphics.g2d.TextureRegion[] frames;
    float period, timer = 0;
    Vector2 velocity;

    public SpiderEnemy(Body b, float width, float height){
        super(b, width, 1.05f*height);

        com.badlogic.gdx.graphics.Texture t = RunnerGame.assetLoader.getTexture("spider");

        // Cuts the spider texture into a 5x5 grid, read row by row into 25 frames. Leftover pixels
        // from integer division are dropped.
        frames = new com.badlogic.gdx.graphics.g2d.TextureRegion[5*5];
        int currentFrame = 0;
        int frameWidth = t.getWidth() / 5;
        int frameHeight = t.getHeight() / 5;
        for(int i = 0; i < 5; i ++){
            for(int j = 0; j < 5; j ++){
                 frames[currentFrame ++] = new com.badlogic.gdx.graphics.g2d.TextureRegion(t, j*frameWidth, i*frameHeight, frameWidth, frameHeight);
            }
        }
        this.removable = true;

        setFrames(frames, 0.05f);
    }

    @Override
    public void tick(float deltaTime){
        super.tick(deltaTime);
        if(Math.abs(body.getLinearVelocity().y) > 0.04f){
            return;
        }
        if(velocity != null){
            timer -= deltaTime;
            if(timer <= 0){
                velocity.x = -velocity.x;
                velocity.y = -velocity.y;
                timer = period;
                for(int i = 0; i < frames.length; i ++){
                    frames[i].flip(true, false);
                }
            }
            // Reapplying the velocity on every settled tick keeps the patrol speed steady against
            // friction and collisions.
            if(Math.abs(body.getLinearVelocity().y) < 0.05f) // only while not moving vertically
                body.setLinearVelocity(velocity);
        }
    }

    /**
     * The x speed is velocity divided by period, so 5 over 2.5 gives 2. A zero velocity leaves the
     * body at rest.
     */
    public void launch(float velocity, float period){
        this.period = period;
        this.timer = period;
        this.velocity = new Vector2();
        if(velocity != 0){
            this.velocity.x = velocity/period;
            // Frames are mirrored for a leftward start, so the unflipped sheet is taken to face
            // right.
            if(this.velocity.x < 0){
                for(int i = 0; i < frames.length; i ++){
                    frames[i].flip(true, false);
                }
            }

        }
        // apply first velocity
        body.setLinearVelocity(this.velocity);
    }
}
