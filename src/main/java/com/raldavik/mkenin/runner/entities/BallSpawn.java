/*
 * Shows a pulsing pickup with a randomly chosen ball image and a small icon at its corner. spawn
 * must return true before the entity is drawn. It runs pickBall, which sets the single frame, and
 * then creates adIcon, which draw uses without a null check. tick bounces the two scale factors
 * between 0.85 and 1.0, and draw applies them around the body center.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Align;
import com.raldavik.mkenin.runner.RunnerGame;

import java.util.Random;

public class BallSpawn extends Entity
{

	float scaleX = 1.0f, scaleY = 1.0f;
	float speedX = -0.2f, speedY = -0.15f;
	com.badlogic.gdx.scenes.scene2d.ui.Image adIcon;
	int ballIndex = 0;

	public BallSpawn(Body body, float width, float height, int level)
	{
		super(body, width, height);
	}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float clipLeft, float clipRight, float clipBottom, float clipTop)
	{
		if (!visible) return;

		// Body coordinates are scaled by 100 to get draw coordinates. The test below skips drawing
		// only when the cull square lies wholly outside the clip rectangle.
		float x = body.getPosition().x * 100;
		float y = body.getPosition().y * 100 + offsetY;

		if (x - cullRadius > clipRight || y - cullRadius > clipTop || x + cullRadius < clipLeft || y + cullRadius < clipBottom)
			return;

		batch.draw(animation.getFrame(), x - halfWidth, y - halfHeight, halfWidth, halfHeight, width, height, scaleX, scaleY, (float) Math.toDegrees(body.getAngle()));
		// adIcon is only created by spawn, so drawing needs spawn to have succeeded first.
		adIcon.draw(batch, 1.0f);

		// removable is set on the first frame that gets past both the visibility check and the
		// clip check.
		removable = true;
	}

	@Override
	public void tick(float delta)
	{
		super.tick(delta);

		// scaleX moves at 0.2 per second, so one sweep between 1.0 and 0.85 takes 0.75 s. scaleY
		// moves at 0.15 per second and takes 1 s, so the two drift out of step.
		scaleX += speedX * delta;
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

	public boolean spawn(RunnerGame game)
	{
		if (!pickBall(game))
			return false;

		adIcon = new com.badlogic.gdx.scenes.scene2d.ui.Image(new com.badlogic.gdx.graphics.g2d.TextureRegion(RunnerGame.assetLoader.getTexture("pausePlay"), 286, 602, 100, 84));

		float h = halfHeight * 0.8f;
		float w = h * 1.2f;
		adIcon.setSize(w, h);
		adIcon.setPosition(body.getPosition().x * 100 - 5, body.getPosition().y * 100 - 10, Align.topRight);
		return true;
	}

	boolean pickBall(RunnerGame game)
	{
		com.badlogic.gdx.utils.Array<Integer> possibilities = new com.badlogic.gdx.utils.Array<>();
		// Only indices from 5 upward are candidates. An index is kept when its maskStars value is
		// above both totalStars and 1. With no candidate, ballIndex stays 0 and pickBall fails.
		for (int i = 5; i < game.maskStars.length; i++)
		{
			// Determine if ball is available
			if (game.maskStars[i] <= game.totalStars) continue;
			if (game.maskStars[i] <= 1) continue;

			possibilities.add(i);
		}

		ballIndex = 0;
		if (possibilities.size == 0) return false;
		if (possibilities.size == 1) ballIndex = possibilities.get(0);
		else ballIndex = possibilities.get(new Random().nextInt(possibilities.size));

		// Indices above 13 map to the star sheet, counted again from 0. Each sheet is read as rows
		// of eight 128-pixel cells. Index 10 gives row 1, col 2, region (256, 128). Index 17
		// becomes 3 on the star sheet, region (384, 0).
		int index = ballIndex;
		String type = "ballspresent";
		if (index > 13)
		{
			type = "ballspresentStar";
			index -= 14;
		}

		int row = index / 8;
		int col = index - row * 8;

		com.badlogic.gdx.graphics.Texture texture = RunnerGame.assetLoader.getTexture(type);
		setFrames(new com.badlogic.gdx.graphics.g2d.TextureRegion[]{new com.badlogic.gdx.graphics.g2d.TextureRegion(texture, col * 128, row * 128, 128, 128)}, 0.1f);
		return true;
	}

	public int getBallIndex()
	{
		return ballIndex;
	}
}
