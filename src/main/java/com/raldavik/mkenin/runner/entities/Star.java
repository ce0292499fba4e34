package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerGame;

public class Star extends Entity
{
	public Star(Body body, float startX, float startY)
	{
		super(body, startX, startY);
		com.badlogic.gdx.graphics.g2d.i[][] frames = com.badlogic.gdx.graphics.g2d.i.x(RunnerGame.assetLoader.findTexture("star"), 64, 64);
		setFrames(frames[0], 1 / 12f);
		visible = true;
		removed = true;
	}

	@Override
	public void attach(Body otherBody)
	{
		com.badlogic.gdx.math.m positionDiff = getOffset(otherBody);

		// Only bodies closer than 3 physics units cause the push.
		if (positionDiff.f() < 3)
		{
			com.badlogic.gdx.math.m unitStart = positionDiff.g();
			// The unit offset times -6.5 is applied to the body.
			body.w(unitStart.k(-6.5f));
		}
	}

	com.badlogic.gdx.math.m getOffset(Body otherBody)
	{
		// Gives this body's position minus the other body's position.
		return body.j().a(otherBody.j().k(-1));
	}
}
