/*
 * Physics entity drawn with a Spriter animation that either patrols back and forth or holds still.
 * setup turns a distance and a wait period into a constant velocity, then each tick runs bounce,
 * which reverses that velocity every period and flips the sprite to match. Before setup, or while
 * blocked, tick instead zeroes the body's horizontal speed, or all of it for vertical movers.
 * loadAnimation reads velocity to choose the facing, so it needs setup to have run first.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerGame;
import com.raldavik.mkenin.runner.gdxspriter.SpriterDrawer;
import com.raldavik.mkenin.runner.handlers.AssetCache.SpriterBundle;
import com.raldavik.mkenin.runner.spriter.AnimationPlayer;

public class AnimatedEntity extends Entity {
	AnimationPlayer animator;
	ShapeRenderer renderer;
	SpriterDrawer spriterDrawer;
	
	float speedX;
	float speedY;
	
	/**
	 * Seconds between direction reversals; timer counts down from it.
	 */
	float cycleTime;
	Vector2 velocity;

	float timer = 0.0f;
	boolean stopped = false;
	boolean blocked = false;
	boolean turning = false;
	public boolean invincible = false;
	boolean hidden = false;
	/**
	 * Kept in line with the animator's flips by loadAnimation and bounce.
	 */
	public boolean facingLeft = true;
	boolean verticalMotion = false;
	public boolean drawing = true;
	public int frameIndex = 1;
	
    public AnimatedEntity(Body body, float halfWidth, float halfHeight) {
        super(body, halfWidth, halfHeight);
    }
    
    @Override
    public void dispose() {
    	// The renderer is created only in loadAnimation, so an entity that never loaded an
    	// animation has nothing to free here.
    	if (renderer != null)
    		renderer.dispose();
    }
    
    @Override
	public void draw(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float left, float right, float bottom, float top) {
    	if (spriterDrawer != null && drawing)
    		spriterDrawer.draw(animator);
	}
    

	@Override
	public void tick(float dt) {
		super.tick(dt);
		
		// Patrols only once setup has created velocity and while not blocked; otherwise the body
		// is held in place.
		if (velocity != null && !blocked) {
			bounce(dt);
		} else {
			if (stopped) {
				updateMovement(dt);
			} else {
				updateMovement(dt);
			}
			
			// Horizontal-only movers keep their y speed so gravity still acts; vertical movers are
			// frozen completely.
			if(!verticalMotion)
				body.setLinearVelocity(0f, body.getLinearVelocity().y);
			else
				body.setLinearVelocity(0f, 0f);
		}
	}

	void loadAnimation(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, String fileName, boolean intoRight, int animIdx) {
		renderer = new ShapeRenderer();
		
		SpriterBundle bundle = RunnerGame.assetLoader.getSpriterAnimation(fileName); 
		spriterDrawer = new SpriterDrawer(bundle.player, batch, renderer);
		
		animator = new AnimationPlayer(bundle.data.getEntity(animIdx));
		
		// Flips when moving right with intoRight set, or moving left without it; with zero x speed
		// nothing flips and facingLeft stays true.
		if(intoRight && velocity.x > 0f){
			animator.flipX();
			facingLeft = false;
		}else if(!intoRight && velocity.x < 0f){
			animator.flipX();
			facingLeft = true;
		}else if(!intoRight && velocity.x > 0f){
			facingLeft = false;
		}
	}
	
	void selectAnimation(String name, int startTime, boolean loop){
		if(animator != null){
			animator.looping = loop;
			animator.setAnimation(name);
			animator.time = startTime;
		}
	}
	
	public void setup(float dx, float dy, float wait, com.badlogic.gdx.graphics.g2d.SpriteBatch batch){
		
		// initialize logic vars
		this.cycleTime = wait;
		timer = wait;
		velocity = new Vector2();
		// A zero wait forces both distances to zero, which avoids dividing by zero and leaves the
		// entity still, since bounce then skips the reversal.
		if(wait == 0f){
			dx = 0f;
			dy = 0f;
		}
		speedX = dx;
		speedY = dy;
		if(dx != 0f){
			// Speed is distance over wait; dx = 100 with wait = 2 gives 50 per second.
			velocity.x = dx / wait;
		}
		if(dy !=0f){
			velocity.y = dy / wait;
			// Any vertical distance puts the entity under full velocity control in bounce and a
			// full freeze in tick.
			verticalMotion = true;
		}
		body.setLinearVelocity(velocity);
		
		// initialize spriter stuff
		initGraphics(batch);
		
		updateMovement(0f);
	}
	
	void bounce(float dt){
		if(velocity.x != 0f || velocity.y != 0f){
			// The test is false only when both invincible and hidden, so in that state the
			// countdown pauses. With cycleTime 2, the velocity flips after about 2 s; leftover dt
			// is not carried into the next cycle.
			if((!invincible || !hidden) && (timer -= dt) <= 0f){
				velocity.x = -velocity.x;
				velocity.y = -velocity.y;
				timer = cycleTime;
				
				// Only a horizontal reversal flips the sprite; a purely vertical mover keeps its
				// facing.
				if(velocity.x != 0f){
					animator.flipX();
					facingLeft = (velocity.x < 0f);
				}
			}
			
			// Horizontal movers keep the body's own y speed so gravity applies; vertical movers
			// get the full stored velocity.
			if(!verticalMotion)
				body.setLinearVelocity(velocity.x, body.getLinearVelocity().y);
			else
				body.setLinearVelocity(velocity);
						
		}
		updateMovement(dt);
	}
	
	void initGraphics(com.badlogic.gdx.graphics.g2d.SpriteBatch batch){
		throw null;
	}
	
	public void updateMovement(float dt){
		throw null;
	}
	
	
	
}
