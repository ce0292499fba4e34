/*
 * Patrolling enemy that walks back and forth. launch sets the speed and the period. Each tick then
 * counts the timer down and, when it runs out, reverses the velocity and mirrors every frame.
 * Ticks are skipped while vertical speed exceeds 0.04, so falls and jumps are left to physics.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerGame;

public class SheetAnimatedEnemy extends Entity{
    com.badlogic.gdx.graphics.g2d.TextureRegion[] frames;
    float period;
    float timer = 0;
    Vector2 velocity;


    public SheetAnimatedEnemy(Body body, float width, float height){
        super(body, width, 1.05f*height);

        com.badlogic.gdx.graphics.Texture t = RunnerGame.assetLoader.getTexture("ejik");

        // Cuts the ejik texture into a 4x4 grid, read row by row into 16 frames. Integer division
        // drops any leftover pixels.
        frames = new com.badlogic.gdx.graphics.g2d.TextureRegion[4*4];
        int currentFrame = 0;
        int frameWidth = t.getWidth() / 4;
        int frameHeight = t.getHeight() / 4;
        for(int i = 0; i < 4; i ++){
            for(int j = 0; j < 4; j ++){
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
     * The velocity argument is a distance per period: 3 over a period of 1.5 gives an x speed of
     * 2. A zero velocity leaves the vector at zero, so the body stops and the frames never flip at
     * launch.
     */
    public void launch(float velocity, float period){
        this.period = period;
        this.timer = period;
        this.velocity = new Vector2();
        if(velocity != 0){
            this.velocity.x = velocity/period;
            // Frames are mirrored for a rightward start, so the unflipped sheet is taken to face
            // left.
            if(this.velocity.x > 0){
                for(int i = 0; i < frames.length; i ++){
                    frames[i].flip(true, false);
                }
            }

        }
        // apply first velocity
        body.setLinearVelocity(this.velocity);
    }
}
