/*
 * Countdown that fires after the initial delay and then once every period, reporting each firing
 * as true from tick. remaining starts at -1 and decrements away from 0, so it does not stop by
 * itself. Disabled timers do not count down.
 */
package com.raldavik.mkenin.runner.entities;

public class Timer
{
	private float timer;
	private float period;
	public int remaining;
	public boolean reverse = false;
	public boolean enabled = true;
	public float speedMul = -1;
	public int targetId;

	public Timer(int targetId, float period, float delay)
	{
		remaining = -1;
		this.targetId = targetId;
		this.period = period;
		timer = delay;
	}

	public boolean tick(float delta)
	{
		if (!enabled) return false;
		if (remaining != 0)
		{
			timer -= delta;
			if (timer <= 0)
			{
				remaining--;
				// For a delay of 2 and a period of 1, firings happen at 2, 3, 4 and so on.
				timer = period;
				return true;
			}
		}

		return false;
	}

	public void toggle()
	{
		enabled = !enabled;
	}
}
