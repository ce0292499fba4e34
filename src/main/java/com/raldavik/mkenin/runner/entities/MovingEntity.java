/*
 * Physics entity with a single-frame image that moves in one of two modes: ping-pong along a fixed
 * velocity reversed every cycleTime seconds (setVelocity), or leg by leg between points of a
 * PointPath (setPath). tick counts down and then either flips the velocity or starts the next leg;
 * toggle pauses and resumes motion. oneShot stops velocity mode at its first reversal and path
 * mode at an end of an open path. Active or rotating bodies spin at -6.28 rad/s.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

public class MovingEntity extends Entity {
	float cycleTime;
	Vector2 velocity;
	float countdown = 0.0f;
	boolean active = false;
	boolean rotate = false;
	public boolean oneShot = false;

    PointPath path = null;
    float pathSpeed = 1f;  // relative speed multiplier; 0 is no speed, 1 is default speed.
    int pathIndex = 0;
    /**
     * +1 walks forwards through the points, -1 backwards.
     */
    int pathDirection = 1;
    /**
     * Velocity of the current leg, kept so toggle can resume a leg that was paused partway.
     */
    Vector2 targetVelocity = null;
    
    public boolean keepRotation = false;
	
	public MovingEntity(Body body, float halfWidth, float halfHeight, boolean active, boolean rotate, TextureRegion region) {
        // Sizes are enlarged by 3%, so the image is drawn slightly bigger than the given size.
        super(body, halfWidth * 1.03f, halfHeight * 1.03f);
        
        setFrames(new TextureRegion[]{region}, 1f);
        
        this.active = active;
        this.rotate = rotate;
        // Active or rotating movers get an angular speed of -6.28, about one full turn per second.
        if (active || rotate)
        	body.setAngularVelocity(-6.28f);
	}
	
	@Override
	public void tick(float dt) {
		super.tick(dt);

		if (!active)
			return;

		// if linear velocity
		if (velocity != null) {
			// On reversal countdown resets to cycleTime; overshoot is not carried over.
			countdown -= dt;
			
			if (countdown <= 0) {
				velocity.x = -velocity.x;
				velocity.y = -velocity.y;
				countdown = cycleTime;

				// A one-shot mover stops after its first cycle; a rotating mover keeps spinning.
				if (oneShot) {
					active = false;
					body.setLinearVelocity(0, 0);
					if (!rotate)
						body.setAngularVelocity(0f);
				} else {
					body.setLinearVelocity(velocity.x, velocity.y);
				}
			}
		} else if (path != null) {
			// In path mode countdown is the current leg's travel time, set by advanceToNextPoint.
			countdown -= dt;

			if (countdown <= 0) {
				advanceToNextPoint();
			}			
		}
		
		// With keepRotation the spin is reapplied every tick.
		if (keepRotation && (active || rotate))
			body.setAngularVelocity(-6.28f);
	}

	private void advanceToNextPoint() {
		Vector2 from, to;
		from = path.getPoint(pathIndex);
		to = nextPathPoint();
		// Snaps the body to the leg's start point, so each leg begins exactly at its point rather
		// than where the physics left it.
		body.setTransform(from, body.getAngle());
		
		Vector2 dv = new Vector2(to.x  - from.x, to.y - from.y);
		// Length must be read before nor(), which normalises dv in place. At speed pathSpeed*1.28,
		// a 2.56-long leg with pathSpeed 1 takes 2 s.
		countdown = dv.len() / (pathSpeed * 1.28f);
		targetVelocity = dv.nor().scl(pathSpeed * 1.28f);
		
		// nextPathPoint may just have cleared active for a oneShot mover, in which case the body
		// stops here.
		if (active) {
			body.setLinearVelocity(targetVelocity);
		} else {
			body.setLinearVelocity(0, 0);
			if (!rotate)
				body.setAngularVelocity(0f);
		}
	}

	public void setVelocity(float dx, float dy, float wait){
		this.cycleTime = wait;
		// The first reversal comes after wait seconds; dx 4 with wait 2 gives an x speed of 2.
		countdown = wait;
		velocity = new Vector2();
		
		if(dx != 0f){ 
			velocity.x = dx / wait;
		}
		if(dy !=0f){
			velocity.y = dy / wait;
		}
		
		// An inactive mover keeps the velocity stored and starts it when toggled.
		if (active) {
			body.setLinearVelocity(velocity.x, velocity.y);
		}
	}

    public void setPath(PointPath path, float pathSpeed, int startPoint, boolean reverse) {
    	// Clearing velocity makes tick take the path branch.
    	velocity = null;
    	countdown = 0f;
    	cycleTime = 0f;
    	body.setLinearVelocity(0, 0);
    	if (!active && !rotate)
    		body.setAngularVelocity(0f);
    	else
    		body.setAngularVelocity(-6.28f);

    	this.path = path;
    	this.pathSpeed = pathSpeed;
    	this.pathIndex = startPoint;
    	// A reverse path is walked backwards, any other forwards.
    	if (reverse)
    		pathDirection = -1;
    	else
    		pathDirection = 1;
    	// Starts the first leg from startPoint at once.
    	advanceToNextPoint();
    }
        
	public void toggle() {
		active = !active;
		
		if (active) {
			if (path != null) {
				// The countdown does not fall while inactive, since tick returns early. A value at
				// or below zero means no leg is under way, so a new one starts; otherwise the
				// paused leg resumes.
				if (countdown <= 0) {
					advanceToNextPoint();
				} else
					body.setLinearVelocity(targetVelocity);
			} else {
				// Velocity mode needs setVelocity to have run.
				body.setLinearVelocity(velocity.x, velocity.y);
				body.setAngularVelocity(-6.28f);
			}
		} else {
			body.setLinearVelocity(0, 0);
			if (!rotate)
				body.setAngularVelocity(0f);
		}
	}

	/**
	 * An open path bounces at its ends: four points walked forwards give 0,1,2,3,2,1,0,1…, and
	 * bouncing at the end needs at least two points. A closed path wraps, 3 back to 0. oneShot
	 * clears active only at an open path's end.
	 */
	Vector2 nextPathPoint() {
		if (pathDirection < 0) {
			if (pathIndex == 0) {
				if (path.isClosed()) {
					pathIndex = path.size() - 1;
				} else {
					pathDirection = 1;
					pathIndex = 1;
					if (oneShot)
						active = false;
				}
			} else
				pathIndex--;
		} else {
			if (pathIndex == path.size() - 1) {
				if (path.isClosed()) {
					pathIndex = 0;
				} else {
					pathDirection = -1;
					pathIndex = path.size() - 2;
					if (oneShot)
						active = false;
				}
			} else
				pathIndex++;			
		}
		
		return path.getPoint(pathIndex);
	}

}
