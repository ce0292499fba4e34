/*
 * Text actor that can rise and fade out. Until startAfter is called it draws at full opacity.
 * After that call, tick waits out the delay and then lowers alpha by delta each second, so a full
 * fade takes 1 s. Once alpha reaches 0, draw and tick stop.
 */
package com.raldavik.mkenin.runner.entities;

import com.raldavik.mkenin.runner.graph.GraphActor;

public class FloatingText extends GraphActor
{
	private boolean finished = false;
	private boolean started = false;
	private float alpha = 1.0f;
	private float delay = 0;
	private float riseSpeed = 0f;

	public FloatingText(com.badlogic.gdx.graphics.g2d.BitmapFont font, String text)
	{
		super(font, text);
	}

	public void startAfter(float delay)
	{
		started = true;
		this.delay = delay;
	}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float clipLeft, float clipRight, float clipBottom, float clipTop)
	{
		if (finished)
			return;

		if (started)
			super.drawWithAlpha(batch, alpha);
		else
			super.draw(batch);
	}

	@Override
	public void tick(float delta)
	{
		if (finished)
			return;

		// The rise is applied before the start and delay checks, so the text keeps moving during
		// the delay and before startAfter.
		if (riseSpeed != 0f)
			setPosition(getX(), getY() + riseSpeed * delta);

		if (started)
		{
			if (delay > 0)
			{
				delay -= delta;
				return;
			}

			if (alpha > 0f)
			{
				alpha -= delta;
				if (alpha <= 0)
					finished = true;
			}
		}
	}

	public void setRiseSpeed(float speed)
	{
		riseSpeed = speed;
	}
}
