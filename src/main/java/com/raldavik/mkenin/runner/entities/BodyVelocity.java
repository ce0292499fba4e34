/*
 * Holds a physics body together with an anchor vector and hands both back unchanged through
 * getters.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.physics.box2d.Body;

/**
 * Pairs a body with an anchor point.
 */
public class BodyVelocity
{
	Body body;
	com.badlogic.gdx.math.Vector2 anchor;

	public BodyVelocity(Body body, com.badlogic.gdx.math.Vector2 anchor)
	{
		this.body = body;
		this.anchor = anchor;
	}

	public Body getBody()
	{
		return body;
	}

	public com.badlogic.gdx.math.Vector2 getAnchor()
	{
		return anchor;
	}
}
