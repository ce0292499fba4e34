/*
 * Button entity whose pressed state follows how far its body has moved from where it stood when
 * constructed. draw renders a fixed image at that starting point. drawAlways renders the base
 * entity's animation frame instead. configure must run first to set the target and the hit radius.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerGame;

public class Button extends Entity
{
	public boolean pressed = false;
	public boolean reverse = false;
	public boolean destroy = false;
	public int targetId;
	public int unclickTrigger = -1;
	public int lastGroup = -1;
	public boolean oneClick = false;
	public boolean unclick = false;
	public boolean renderThisLayer = false;
	public String sound = null;
	float centerX, centerY;
	float hitRadius;
	com.badlogic.gdx.graphics.g2d.TextureRegion image;

	public Button(Body body, float width, float height)
	{
		// The entity width is widened by half. centerX and centerY record the body's starting
		// position, and updatePressed measures from there.
		super(body, width * 1.5f, height);

		centerX = body.getPosition().x;
		centerY = body.getPosition().y;

		// The animation uses the second 128-pixel cell of the "button" texture, while image holds
		// the first cell.
		com.badlogic.gdx.graphics.g2d.TextureRegion[] frames = {new com.badlogic.gdx.graphics.g2d.TextureRegion(RunnerGame.assetLoader.getTexture("button"), 128, 0, 128, 128)};
		image = new com.badlogic.gdx.graphics.g2d.TextureRegion(RunnerGame.assetLoader.getTexture("button"), 0, 0, 128, 128);
		setFrames(frames, 1.0f);
	}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float clipLeft, float clipRight, float clipBottom, float clipTop)
	{
		float x = centerX * 100;
		float y = centerY * 100;

		if (x - cullRadius > clipRight || y - cullRadius > clipTop || x + cullRadius < clipLeft || y + cullRadius < clipBottom)
			return;

		batch.draw(image, x - halfWidth, y - halfHeight, halfWidth, halfHeight, width, height, 1.0f, 1.0f, (float) Math.toDegrees(body.getAngle()));
	}

	// Returns true when the pressed state changes; pressed while the body is at least hitRadius from its start
	public boolean updatePressed()
	{
		com.badlogic.gdx.math.Vector2 touchPos = new com.badlogic.gdx.math.Vector2(body.getPosition().x - centerX, body.getPosition().y - centerY);

		// Before configure runs, hitRadius is 0, so the first call always reports a change to
		// pressed.
		if (touchPos.len() >= hitRadius)
		{
			if (!pressed)
			{
				pressed = true;
				return true;
			}
		}
		else
		{
			if (pressed)
			{
				pressed = false;
				return true;
			}
		}

		return false;
	}

	public void configure(int targetId, boolean reverse, float hitRadius)
	{
		this.targetId = targetId;
		this.reverse = reverse;
		// The radius is given in draw units and divided by 100 to match body units: 30 becomes
		// 0.3.
		this.hitRadius = hitRadius / 100;
	}

	// Draws with the base entity's animation frame
	public void drawAlways(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float clipLeft, float clipRight, float clipBottom, float clipTop)
	{
		super.draw(batch, clipLeft, clipRight, clipBottom, clipTop);
	}
}
