/*
 * GameWorld subclass that creates an ObjectSpawner as levelData in prepareLayers. It passes
 * activation events and runtime spawn requests on to that spawner. The spawn methods cast
 * levelData, so they need it to still hold that ObjectSpawner.
 */
package com.raldavik.mkenin.runner.gamedev;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.raldavik.mkenin.runner.RunnerGame;

public class PlayLayer extends GameWorld {
	

	public PlayLayer(RunnerGame game) {
		super(game);
	}

	@Override
	protected boolean handleActivation(int targetId, boolean instantaneous, boolean direction, float accelerationScale, int onTouchTarget) {
		// True only when a spike with targetId was toggled.
		return levelData.onEvent(targetId, instantaneous, direction, accelerationScale, onTouchTarget);
	}

	@Override
	protected void prepareLayers(int layerCount, SpriteBatch batch) {
		levelData = new ObjectSpawner(game, world, layerCount, levelWidth, batch);
	}

	public void spawnBallSpike(int id, float x, float y, int zpos, boolean createPopupButton) {
		((ObjectSpawner) levelData).spawnBallSpike(id, x, y, zpos, createPopupButton);

	}

	public void spawnMagnet(int id, float x, float y, int zpos, boolean createPopupButton) {
		((ObjectSpawner) levelData).spawnMagnet(id, x, y, zpos, createPopupButton);

	}

	public void spawnMask(int id, float x, float y, int zpos) {
		((ObjectSpawner) levelData).spawnMask(id, x, y, zpos);

	}


}
