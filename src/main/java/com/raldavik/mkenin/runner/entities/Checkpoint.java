/*
 * Stationary animated checkpoint with no physics body. It is placed at x + w, y + h and drawn from
 * the animation's current frame. activate switches the animation's play mode once and marks the
 * checkpoint reached.
 */
package com.raldavik.mkenin.runner.entities;

import com.raldavik.mkenin.runner.RunnerGame;

public class Checkpoint extends Entity
{
	boolean reached = false;
	com.badlogic.gdx.graphics.g2d.TextureRegion[] frames;
	float posX, posY;

	public Checkpoint(float x, float y, float w, float h)
	{
		super(null, w, h);
		posX = x + w;
		posY = y + h;
		frames = com.badlogic.gdx.graphics.g2d.TextureRegion.split(RunnerGame.assetLoader.getTexture("checkpoint"), 128, 152)[0];
		playAnimation(frames, 1f / 15f, false, false);
	}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float clipLeft, float clipRight, float clipBottom, float clipTop)
	{
		if (posX - cullRadius > clipRight || posY - cullRadius > clipTop || posX + cullRadius < clipLeft || posY + cullRadius < clipBottom)
			return;

		batch.draw(animation.getFrame(), posX - halfWidth, posY - halfHeight, halfWidth, halfHeight, width, height, 1.0f, 1.0f, 0);
	}

	public void activate()
	{
		// reached guards the block, so repeated calls change the animation only once.
		if (!reached)
		{
			animation.setPlayMode(true, 2);
			disposeAnimation();
			reached = true;
		}
	}

	public float getX()
	{
		// The reported X lies 64 units to the right of the draw position.
		return posX + 64;
	}

	public float getY()
	{
		return posY;
	}

	public boolean isActivated()
	{
		return reached;
	}
}
