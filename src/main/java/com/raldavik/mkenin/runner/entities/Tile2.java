package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerGame;

public class Tile2 extends Entity
{
	private com.badlogic.gdx.math.Vector2 offset;

	public Tile2(Body body, float startX, float startY, com.badlogic.gdx.graphics.g2d.TextureRegion animation, float angle)
	{
		// The size is enlarged by 3 percent, which overlaps neighbouring tiles slightly.
		super(body, startX * 1.03f, startY * 1.03f);
		com.badlogic.gdx.graphics.g2d.TextureRegion[] frames = new com.badlogic.gdx.graphics.g2d.TextureRegion[1];

		if (animation == null)
			frames[0] = new com.badlogic.gdx.graphics.g2d.TextureRegion(RunnerGame.assetLoader.getTexture("tiles"), 64, 64, 64, 64);
		else frames[0] = animation;

		setFrames(frames, 1.0f);
		// Unit up vector turned by the tile angle.
		offset = new com.badlogic.gdx.math.Vector2(0, 1).rotate(angle);
	}

	public com.badlogic.gdx.math.Vector2 getOffset()
	{
		return offset;
	}
}
