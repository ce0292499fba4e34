/*
 * Moving spike that extends and retracts along a rotated direction. Its body is snapped between a
 * home position and a point travelDistance behind it. initialize must run before tick or draw,
 * because it builds the frames and the sprite. tick counts down the initial delay and then the
 * repeating timer, which calls launch to flip the state. After that, applyPosition settles the
 * body once the animation condition is met. toggle flips the state on demand.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerGame;

public class Spike extends Entity
{
	com.badlogic.gdx.math.Vector2 offset;
	boolean needsMove = false;
	float rotation = 0f;
	float startX, startY;
	float homeX, homeY;
	float travelDistance;
	float timer;
	float cooldown;
	float delay;
	com.badlogic.gdx.math.Vector2 direction;
	boolean extended = false;
	boolean active = false;
	com.badlogic.gdx.graphics.g2d.TextureRegion[] frames = new com.badlogic.gdx.graphics.g2d.TextureRegion[4];
	com.badlogic.gdx.graphics.g2d.Sprite sprite;
	public String mapData;

	public Spike(Body body, float startX, float startY, float width, float height, float rotation)
	{
		super(body, width, height);
		this.startX = startX;
		this.startY = startY;
		// The home position is the body position scaled to draw units. travelDistance is 1.01 ×
		// height in body units: a height of 64 gives 0.6464.
		this.homeX = this.body.getPosition().x * 100;
		this.homeY = this.body.getPosition().y * 100;
		this.rotation = -rotation;
		// direction is the unit vector (0, 1) rotated by the negated angle.
		direction = new com.badlogic.gdx.math.Vector2(0, 1).rotate(this.rotation);
		travelDistance = (this.height * 1.01f) / 100f;
	}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float clipLeft, float clipRight, float clipBottom, float clipTop)
	{
		if (!(homeX - cullRadius > clipRight) && !(homeY - cullRadius > clipTop) && !(homeX + cullRadius < clipLeft) && !(homeY + cullRadius < clipBottom))
		{
			sprite.draw(batch);
		}
	}

	@Override
	public void tick(float delta)
	{
		// The initial delay only counts down while the animation is not playing.
		if (!animation.isPlaying() && delay > 0)
		{
			delay -= delta;
			if (delay > 0) return;
		}

		if (timer > 0)
		{
			timer -= delta;
			if (timer <= 0)
			{
				// timer restarts from cooldown, so launch runs once every cooldown seconds.
				timer = cooldown;
				launch(0.05f, extended);
				sprite.setRegion(animation.getFrame());
				return;
			}
			if (animation.getPlayCount() == 0)
			{
				animation.update(delta);
				sprite.setRegion(animation.getFrame());
			}
		}
		else if (animation.getPlayCount() == 0)
		{
			animation.update(delta);
			sprite.setRegion(animation.getFrame());
		}

		applyPosition();

		// active follows the animation's active step on each tick.
		if (animation.getActiveStep() > 0) active = true;
		else active = false;
	}

	void launch(float time, boolean down)
	{
		// With time 0.05 and travelDistance 0.6464, speed is 0.6464 / 0.15 ≈ 4.31 per second. The
		// sign is flipped when retracting.
		float speed = travelDistance / (3 * time);

		if (down)
		{
			animate(frames, time, false, true, true);
			speed = -speed;
			extended = false;
		}
		else
		{
			// With no delay left, the animation is jumped to frame 1 so the spike counts as active
			// immediately.
			if (delay > 0)
				animate(frames, time, false, true, false);
			else
			{
				animate(frames, time, false, false, false);
				animation.setPlayMode(false, 1);
				animation.setFrame(1, false);
				sprite.setRegion(animation.getFrame());
				active = true;
			}
			extended = true;

		}

		body.setLinearVelocity(speed * direction.x, speed * direction.y);
		needsMove = true;
	}

	// Snaps the body to its extended or retracted position once it has been set moving
	void applyPosition()
	{
		// The snap waits until the animation is playing or has played at least once. Zeroing the
		// velocity afterwards stops the body at the exact spot.
		if (!needsMove || (animation.getPlayCount() <= 0 && !animation.isPlaying())) return;

		if (extended)
		{
			body.setTransform(homeX / 100f, homeY / 100f, body.getAngle());
		}
		else
		{
			body.setTransform(homeX / 100f - direction.x * travelDistance, homeY / 100f - direction.y * travelDistance, body.getAngle());
		}

		body.setLinearVelocity(0, 0);
		needsMove = false;
	}

	public void initialize(boolean metal, boolean on, float time, float delay)
	{
		com.badlogic.gdx.graphics.Texture texture = RunnerGame.assetLoader.getTexture("spikeAnimation");
		// timer and cooldown both start at time, so the first flip happens after the delay plus
		// time.
		this.timer = cooldown = time;
		this.delay = delay;

		// Metal spikes use the second group of four 64-pixel frames in the same strip.
		int offset = (metal ? 4 : 0);
		for (int i = 0; i < 4; i++)
		{
			frames[i] = new com.badlogic.gdx.graphics.g2d.TextureRegion(texture, 64 * (i + offset), 0, 64, 128);
		}

		com.badlogic.gdx.graphics.g2d.TextureRegion region = frames[0];
		extended = false;
		if (on)
		{
			region = frames[frames.length - 1];
			extended = true;
		}

		// offset is the half-size rotated by the spike angle and moves the sprite center away from
		// the start corner.
		this.offset = new com.badlogic.gdx.math.Vector2(halfWidth, halfHeight).rotate(rotation);
		sprite = new com.badlogic.gdx.graphics.g2d.Sprite(region);
		sprite.setSize(width, height);
		sprite.setCenter(startX + this.offset.x, startY + this.offset.y);
		sprite.setOriginCenter();
		sprite.setRotation(rotation);

		// applyPosition below places the body only if the animation condition it checks is already
		// met.
		animate(frames, 0.05f, false, false, on);
		needsMove = true;
		active = on;
		applyPosition();
	}

	public boolean isActive()
	{
		return active;
	}

	public void toggle()
	{
		launch(0.05f, extended);
	}

	public com.badlogic.gdx.math.Vector2 getDirection()
	{
		return direction;
	}
}
