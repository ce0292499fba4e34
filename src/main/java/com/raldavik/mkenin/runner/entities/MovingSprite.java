/*
 * Sprite with three timed behaviours run by update in a fixed order: an initial delay, a size
 * animation toward a target, and a timed linear and angular motion. position stores the center
 * passed to setCenter. Resizing re-centers on position, so the sprite grows around a fixed point.
 */
package com.raldavik.mkenin.runner.entities;

public class MovingSprite extends com.badlogic.gdx.graphics.g2d.Sprite
{
	public final com.badlogic.gdx.math.Vector2 velocity = new com.badlogic.gdx.math.Vector2();
	public float delay;
	public float rotation;
	public float angularVelocity = 0;
	public com.badlogic.gdx.math.Vector2 position = new com.badlogic.gdx.math.Vector2();
	public float velocityTime = 0;
	public float moveTime = 0;
	float targetWidth, targetHeight;
	float widthSpeed, heightSpeed;

	public MovingSprite(com.badlogic.gdx.graphics.g2d.TextureRegion animation)
	{
		super(animation);
	}

	@Override
	public void setCenter(float x, float y)
	{
		super.setCenter(x, y);
		position.x = x;
		position.y = y;
	}

	/**
	 * The width and the height each change at the speed that closes their own gap in time.
	 */
	public void animateSize(float width, float height, float time)
	{
		targetWidth = width;
		targetHeight = height;
		// getWidth() is the current width here, so the target width is reached after time seconds.
		float xDiff = targetWidth - getWidth();
		// For example, going from 64 to 128 wide over 0.5 s gives widthSpeed 128 per second.
		widthSpeed = xDiff / time;
		heightSpeed = (targetHeight - getHeight()) / time;
		moveTime = time;
	}

	public void resetMotion()
	{
		velocityTime = 0;
		velocity.set(0, 0);
		angularVelocity = 0;
		setRotation(rotation);
		setCenter(position.x, position.y);
	}

	void snapToTarget()
	{
		moveTime = 0;
		// Setting the exact target absorbs any overshoot from the last frame's step.
		setSize(targetWidth, targetHeight);
		setCenter(position.x, position.y);
	}

	public void update(float delta)
	{
		if (delay > 0)
		{
			delay -= delta;
			// When the delay runs out within a frame, the rest of update still runs with that
			// frame's full delta.
			if (delay > 0) return;
			else delay = 0;
		}

		if (moveTime > 0)
		{
			moveTime -= delta;
			setSize(getWidth() + widthSpeed * delta, getHeight() + heightSpeed * delta);
			setCenter(position.x, position.y);

			if (moveTime <= 0)
				snapToTarget();
		}

		if (velocityTime > 0)
		{
			velocityTime -= delta;
			translate(velocity.x * delta, velocity.y * delta);
			rotate(angularVelocity * delta);

			if (velocityTime <= 0)
				resetMotion();
		}
	}

	public float getCenterX()
	{
		return getX() + getWidth() / 2;
	}

	public float getCenterY()
	{
		return getY() + getHeight() / 2;
	}
}
