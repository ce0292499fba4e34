package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerGame;

public class PathMover extends Entity {
    // Seconds before the velocity is reversed
    float cycleTime;
    com.badlogic.gdx.math.Vector2 velocity;
    float timer = 0;
    public boolean enabled = true;
    public boolean oneShot = true;
    // Path we are moving along
    PointPath path = null;
    // Scaling to put any paths into the correct units
    float pathScale = 1f;
    int pathIndex = 0;
    int direction = 1;
    // Path velocity of the object
    com.badlogic.gdx.math.Vector2 targetVelocity = null;

    public PathMover(Body body, float width, float height, com.badlogic.gdx.graphics.g2d.TextureRegion region) {
        // The body is drawn 3% larger than its size, so neighbouring tiles overlap slightly
        // instead of showing seams.
        super(body, width * 1.03f, height * 1.03f);

        com.badlogic.gdx.graphics.g2d.TextureRegion frames[] = new com.badlogic.gdx.graphics.g2d.TextureRegion[1];
        if (region == null) {
            // Default tile
            frames[0] = new com.badlogic.gdx.graphics.g2d.TextureRegion(RunnerGame.assetLoader.getTexture("tiles"), 128, 64, 64, 64);
        } else {
            frames[0] = region;
        }
        setFrames(frames, 1.0f);
    }

    // Advance the path mover to its next point, the point it is progressing towards has been reached
    private void advanceToNextPoint() {
        // Snaps the body to the point it was heading for, so timing drift doesn't build up from
        // one path segment to the next.
        com.badlogic.gdx.math.Vector2 p = path.getPoint(pathIndex);
        com.badlogic.gdx.math.Vector2 pNext = nextPathPoint();
        body.setTransform(p, body.getAngle());
        // Compute the new speed based on the distance to next point
        com.badlogic.gdx.math.Vector2 delta = new com.badlogic.gdx.math.Vector2(pNext.x - p.x, pNext.y - p.y);
        // The segment takes length / (pathScale*1.28) seconds. With pathScale 1 and a length of
        // 2.56, that is 2 seconds at speed 1.28.
        timer = delta.len() / (pathScale * 1.28f);
        targetVelocity = delta.nor().scl(pathScale * 1.28f);
        // nextPathPoint may have cleared enabled at a non-closed end, and when it has, the body
        // stops there.
        if (enabled) {
            body.setLinearVelocity(targetVelocity);
        } else {
            body.setLinearVelocity(0f, 0f);
        }
    }

    @Override
    public void tick(float delta) {
        super.tick(delta);

        if (!enabled) {
            return;
        }

        if (velocity != null) {
            // In velocity mode, timer counts down one leg of the motion. At zero the velocity is
            // reversed and the timer is reloaded from cycleTime.
            timer -= delta;
            if (timer <= 0) {
                // ping pong
                velocity.x = -velocity.x;
                velocity.y = -velocity.y;
                // Implement pause at ends of path
                timer = cycleTime;
                // With oneShot the mover stops and disables itself, and moves again only after
                // toggleEnabled.
                if (oneShot) {
                    enabled = false;
                    body.setLinearVelocity(0, 0);
                } else {
                    body.setLinearVelocity(velocity.x, velocity.y);
                }
            }
        } else if (path != null) {
            timer -= delta;
            if (timer <= 0) {
                advanceToNextPoint();
            }
        }
    }

    /**
     * Set the x,y velocity, the way that this AI entity moves about the map.
     * The entity covers the given distance in the given duration, after which its
     * velocity is reversed, giving a repeating back and forth motion.
     */
    public void setVelocity(float x, float y, float duration) {
        cycleTime = duration;
        timer = duration;
        velocity = new com.badlogic.gdx.math.Vector2();
        // An axis given as 0 stays at zero velocity. duration must be non-zero or the velocity
        // becomes infinite.
        if (x != 0) {
            velocity.x = x / duration;
        }
        if (y != 0) {
            velocity.y = y / duration;
        }
        if (enabled) {
            body.setLinearVelocity(velocity.x, velocity.y);
        }
    }

    /**
     * Set a path for this AI entity to follow
     */
    public void setPath(PointPath path, float pathScale, int startPoint, boolean reverse) {
        // Clearing velocity switches tick() into path mode, because tick checks velocity first.
        velocity = null;
        timer = 0f;
        cycleTime = 0f;
        body.setLinearVelocity(0f, 0f);
        this.path = path;
        this.pathScale = pathScale;
        this.pathIndex = startPoint;
        // A reverse request sets direction to -1, but a false value leaves the current direction
        // as it is.
        if (reverse) {
            direction = -1;
        }
        // Set initial velocity
        advanceToNextPoint();
    }

    public void toggleEnabled() {
        enabled = !enabled;
        if (enabled) {
            if (path != null) {
                // An expired timer means the mover stopped at a point, so it picks the next
                // segment instead of resuming the old velocity.
                if (timer <= 0f) {
                    advanceToNextPoint();
                } else {
                    body.setLinearVelocity(targetVelocity);
                }
            } else {
                // Without a path this assumes setVelocity was called first, since velocity is used
                // directly.
                body.setLinearVelocity(velocity.x, velocity.y);
            }
        } else {
            body.setLinearVelocity(0f, 0f);
        }
    }

    /**
     * Moves pathIndex along one step and returns that point. Closed paths wrap around, and open
     * paths bounce back at either end.
     */
    com.badlogic.gdx.math.Vector2 nextPathPoint() {
        if (direction < 0) {
            if (pathIndex == 0) {
                if (path.isClosed()) {
                    pathIndex = path.size() - 1;
                } else {
                    direction = 1;
                    pathIndex++;
                    // Implement pause at ends of path
                    if (oneShot) {
                        enabled = false;
                    }
                }
            } else {
                pathIndex--;
            }
        } else {
            if (pathIndex == path.size() - 1) {
                if (path.isClosed()) {
                    pathIndex = 0;
                } else {
                    direction = -1;
                    pathIndex--;
                    // Implement pause at ends of path
                    if (oneShot) {
                        enabled = false;
                    }
                }
            } else {
                pathIndex++;
            }
        }
        return path.getPoint(pathIndex);
    }
}
