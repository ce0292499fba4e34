/*
 * One-shot explosion animation drawn at a fixed point, with its height stretched by 1.2. draw
 * renders frames only while the play count is 0. After that it stops drawing and records the state
 * that isDangerous reports.
 */
package com.raldavik.mkenin.runner.entities;

import com.raldavik.mkenin.runner.RunnerGame;

public class Explosion extends Entity
{
	boolean playing = false;
	float posX, posY;
	com.badlogic.gdx.graphics.g2d.TextureRegion[] frames;

	public Explosion(float x, float y, float w, float h)
	{
		super(null, w, h * 1.2f);
		posX = x;
		posY = y;
		frames = com.badlogic.gdx.graphics.g2d.TextureRegion.split(RunnerGame.assetLoader.getTexture("destroy"), 128, 128)[0];

		playAnimation(frames, 1f / 25f, false, true);
	}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float clipLeft, float clipRight, float clipBottom, float clipTop)
	{
		if (animation.getPlayCount() == 0)
		{
			if (posX - cullRadius > clipRight || posY - cullRadius > clipTop || posX + cullRadius < clipLeft || posY + cullRadius < clipBottom)
				return;

			batch.draw(animation.getFrame(), posX - halfWidth, posY - halfHeight, halfWidth, halfHeight, width, height, 1.0f, 1.0f, 0);
		}

		// playing is refreshed only inside draw, so isDangerous reflects the state at the last
		// draw call.
		playing = animation.getPlayCount() > 0;
	}

	@Override
	public boolean isDangerous()
	{
		return playing;
	}
}
