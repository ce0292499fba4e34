/*
 * Single-frame spike drawn 3% larger than its body, with a unit direction vector for its pointing
 * side.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerGame;

public class StaticSpike extends Entity
{
	private com.badlogic.gdx.math.Vector2 direction;

	public StaticSpike(Body body, float halfWidth, float halfHeight, com.badlogic.gdx.graphics.g2d.TextureRegion region, float angle)
	{
		super(body, halfWidth * 1.03f, halfHeight * 1.03f);
		com.badlogic.gdx.graphics.g2d.TextureRegion[] frames = new com.badlogic.gdx.graphics.g2d.TextureRegion[1];

		if (region == null)
			frames[0] = new com.badlogic.gdx.graphics.g2d.TextureRegion(RunnerGame.assetLoader.getTexture("tiles"), 64, 64, 64, 64);
		else frames[0] = region;

		setFrames(frames, 1.0f);
		// Rotation is counterclockwise in degrees: an angle of 90 gives (-1, 0).
		direction = new com.badlogic.gdx.math.Vector2(0, 1).rotate(angle);
	}

	public com.badlogic.gdx.math.Vector2 getDirection()
	{
		return direction;
	}
}
