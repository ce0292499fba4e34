/*
 * Magnetic, removable star pickup animated from a 64-pixel strip. pullTowards drives the star
 * toward another body once that body comes within 3 units.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerGame;

public class Star extends Entity
{
	public Star(Body body, float halfWidth, float halfHeight)
	{
		super(body, halfWidth, halfHeight);
		com.badlogic.gdx.graphics.g2d.TextureRegion[][] frames = com.badlogic.gdx.graphics.g2d.TextureRegion.split(RunnerGame.assetLoader.getTexture("star"), 64, 64);
		setFrames(frames[0], 1 / 12f);
		magnetic = true;
		removable = true;
	}

	@Override
	public void pullTowards(Body otherBody)
	{
		com.badlogic.gdx.math.Vector2 positionDiff = getOffset(otherBody);

		if (positionDiff.len() < 3)
		{
			com.badlogic.gdx.math.Vector2 unitStart = positionDiff.nor();
			// getOffset points from the other body to the star, so scaling the unit offset by -6.5
			// heads toward the other body. For example, an offset of (2, 0) gives velocity (-6.5,
			// 0).
			body.setLinearVelocity(unitStart.scl(-6.5f));
		}
	}

	com.badlogic.gdx.math.Vector2 getOffset(Body otherBody)
	{
		return body.getPosition().add(otherBody.getPosition().scl(-1));
	}
}
