package com.raldavik.mkenin.runner.entities;

public class MovingSprite extends com.badlogic.gdx.graphics.g2d.f
{
	public final com.badlogic.gdx.math.m velocity = new com.badlogic.gdx.math.m();
	public float delay;
	public float rotation;
	public float angularVelocity = 0;
	public com.badlogic.gdx.math.m position = new com.badlogic.gdx.math.m();
	public float velocityTime = 0;
	public float moveTime = 0;
	float targetX, targetY;
	float moveSpeed;

	public MovingSprite(com.badlogic.gdx.graphics.g2d.i animation)
	{
		super(animation);
	}

	@Override
	public void J(float x, float y)
	{
		super.J(x, y);
		position.b = x;
		position.c = y;
	}

	/**
	 * The speed is computed from the width gap alone and is added to both width and height each
	 * update.
	 */
	public void moveTo(float x, float y, float time)
	{
		targetX = x;
		targetY = y;
		// E() is the current width here, so the target width is reached after time seconds.
		float xDiff = targetX - E();
		moveSpeed = xDiff / time;
		moveTime = time;
	}

	public void resetMotion()
	{
		velocityTime = 0;
		velocity.l(0, 0);
		angularVelocity = 0;
		O(rotation);
		J(position.b, position.c);
	}

	void snapToTarget()
	{
		moveTime = 0;
		Q(targetX, targetY);
		J(position.b, position.c);
	}

	public void update(float delta)
	{
		// A positive delay holds all movement until it runs out.
		if (delay > 0)
		{
			delay -= delta;
			if (delay > 0) return;
			else delay = 0;
		}

		if (moveTime > 0)
		{
			moveTime -= delta;
			Q(E() + moveSpeed * delta, A() + moveSpeed * delta);
			J(position.b, position.c);

			if (moveTime <= 0)
				snapToTarget();
		}

		if (velocityTime > 0)
		{
			velocityTime -= delta;
			T(velocity.b * delta, velocity.c * delta);
			H(angularVelocity * delta);

			// When the velocity time ends the sprite goes back to its stored rotation and
			// position.
			if (velocityTime <= 0)
				resetMotion();
		}
	}

	public float getCenterX()
	{
		// The centre is the left edge plus half the width.
		return F() + E() / 2;
	}

	public float getCenterY()
	{
		return G() + A() / 2;
	}
}
