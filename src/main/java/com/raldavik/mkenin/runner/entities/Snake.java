/*
 * Animated snake whose animation is loaded under snake with the given color. initSnake sets a
 * horizontal move with a wait, and updateMovement keeps the animator at the body's position in
 * pixels.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.physics.box2d.Body;

public class Snake extends AnimatedEntity {

    public boolean flipped = false;
    public boolean moving = false;
    int color;

    public Snake(Body body, float width, float height, int color) {
        super(body, width, height);
        this.color = color;
        // Starts flagged as removable, so it is not treated as live until some other code clears the
        // flag.
        removable = true;
    }

    @Override
    void initGraphics(com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
        loadAnimation(batch, "snake", false, color);
        animator.flip(true, false);
        // Moves only when it has horizontal speed and is not flipped; a flipped snake idles and is
        // marked blocked.
        if (velocity.x != 0 && !flipped) {
            selectAnimation("move", 20, true);
        } else {
            selectAnimation("idle", 10, true);
        }
        // A halfWidth of 85 gives a scale of 0.1.
        animator.setScale(halfWidth / 850f);
        if (flipped) {
            blocked = true;
        }
    }

    @Override
    public void updateMovement(float deltaTime) {
        if (animator == null) return;
        if (moving) {
            // Each flip request gives exactly one flip, since moving is cleared right after.
            animator.flip(true, false);
        }
        moving = false;
        // Converts meters to pixels by multiplying by 100, placing the sprite half a half-height
        // below the body center.
        animator.setPosition(body.getPosition().x * 100,
                body.getPosition().y * 100 - halfHeight / 2);
        animator.update();
    }

    public void initSnake(float dx, float wait, com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
        super.setup(dx, 0, wait, batch);
        verticalMotion = true;
    }
}
