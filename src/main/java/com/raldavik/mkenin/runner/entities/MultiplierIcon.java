package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Align;
import com.raldavik.mkenin.runner.RunnerGame;
import com.raldavik.mkenin.runner.graph.GraphActor;

public class MultiplierIcon extends Entity
{

	float scaleX = 1.0f, scaleY = 1.0f;
	float speedX = -0.2f, speedY = -0.15f;
	com.badlogic.gdx.scenes.scene2d.ui.Image adIcon;
	GraphActor label;

	public MultiplierIcon(Body body, float width, float height, int quantity)
	{
		super(body, width, height);
		com.badlogic.gdx.graphics.Texture texture = RunnerGame.assetLoader.getTexture("spikeIcon");
		setFrames(new com.badlogic.gdx.graphics.g2d.TextureRegion[]{new com.badlogic.gdx.graphics.g2d.TextureRegion(texture)}, 0.1f);

		label = new GraphActor(RunnerGame.arialBlackFont, "x" + quantity);
		label.setScale(0.8f);
		label.setPositionAligned(body.getPosition().x * 100 + 30, body.getPosition().y * 100 + 20, Align.center);

		// The icon starts flagged as removable.
		removable = true;
	}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float clipLeft, float clipRight, float clipBottom, float clipTop)
	{
		if (!visible) return;

		float x = body.getPosition().x * 100;
		float y = body.getPosition().y * 100 + offsetY;

		if (x - cullRadius > clipRight || y - cullRadius > clipTop || x + cullRadius < clipLeft || y + cullRadius < clipBottom)
			return;

		batch.draw(animation.getFrame(), x - halfWidth, y - halfHeight, halfWidth, halfHeight, width, height, scaleX, scaleY, (float) Math.toDegrees(body.getAngle()));
		drawAdIcon(batch);

		label.drawWithAlpha(batch, 1);
	}

	@Override
	public void tick(float delta)
	{
		super.tick(delta);

		// Both scales bounce between 0.85 and 1.0; X and Y use different speeds so the icon
		// wobbles rather than pulsing evenly.
		scaleX += speedX * delta;
		// Clamping before reversing keeps a large delta from pushing the scale past the bound.
		if (speedX < 0 && scaleX < 0.85f)
		{
			scaleX = 0.85f;
			speedX = -speedX;
		}
		if (speedX > 0 && scaleX > 1.0f)
		{
			scaleX = 1.0f;
			speedX = -speedX;
		}

		scaleY += speedY * delta;
		if (speedY < 0 && scaleY < 0.85f)
		{
			scaleY = 0.85f;
			speedY = -speedY;
		}
		if (speedY > 0 && scaleY > 1.0f)
		{
			scaleY = 1.0f;
			speedY = -speedY;
		}
	}

	public void createAdIcon(RunnerGame game)
	{
		adIcon = new com.badlogic.gdx.scenes.scene2d.ui.Image(new com.badlogic.gdx.graphics.g2d.TextureRegion(game.getTexture("pausePlay"), 286, 602, 100, 84));

		// The button is sized from 90 percent of the half height with a 1.2 width ratio, such as a
		// 40-pixel half height giving 43.2 by 36.
		float h = halfHeight * 0.9f;
		float w = h * 1.2f;
		adIcon.setSize(w, h);
		adIcon.setPosition(body.getPosition().x * 100 - 5, body.getPosition().y * 100 - 10, Align.topRight);
	}

	public void drawAdIcon(com.badlogic.gdx.graphics.g2d.SpriteBatch batch)
	{
		if (adIcon != null) adIcon.draw(batch, 1.0f);
	}

	public boolean isPaid()
	{
		return adIcon != null;
	}
}
