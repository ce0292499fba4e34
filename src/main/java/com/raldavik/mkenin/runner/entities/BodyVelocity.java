package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.physics.box2d.Body;

/**
 * Pairs a body with a velocity vector.
 */
public class BodyVelocity
{
	Body body;
	com.badlogic.gdx.math.Vector2 velocity;

	public BodyVelocity(Body body, com.badlogic.gdx.math.Vector2 velocity)
	{
		this.body = body;
		this.velocity = velocity;
	}

	public Body getBody()
	{
		return body;
	}

	public com.badlogic.gdx.math.Vector2 getAnchor()
	{
		return velocity;
	}
}
