package com.raldavik.mkenin.runner.entities;

/**
 * Per-level state for level selection, with the touch fields starting at -1.
 */
public class LevelConfig
{
	public boolean locked;
	public boolean collected;
	public boolean selected = false;
	public boolean hovered = false;
	public int level;
	public int touchIndex = -1;
	public int prevTouchIndex = -1;
	public float touchTime = -1;
	public int index;

	public LevelConfig(int order, boolean status, boolean item, int level)
	{
		this.index = order;
		this.locked = status;
		this.collected = item;
		this.level = level;
	}
}
