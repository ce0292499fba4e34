package com.raldavik.mkenin.runner.entities;

/**
 * A trigger of the map's "triggers" layer, with the unclick triggers and speedMul starting at -1.
 */
public class LevelConfig
{
	public boolean oneClick;
	public boolean reverse;
	public boolean clicked = false;
	public boolean destroy = false;
	public int limitContact;
	public int unclickTrigger = -1;
	public int unclickTrigger2 = -1;
	public float speedMul = -1;
	public int targetId;

	public LevelConfig(int targetId, boolean oneClick, boolean reverse, int limitContact)
	{
		this.targetId = targetId;
		this.oneClick = oneClick;
		this.reverse = reverse;
		this.limitContact = limitContact;
	}
}
