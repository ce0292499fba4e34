package com.raldavik.mkenin.runner.gamedev;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.raldavik.mkenin.runner.RunnerGame;

public class PlayLayer extends GameWorld {
	

	public PlayLayer(RunnerGame game) {
		super(game);
	}

	/**
	 * Level events go straight to the spawner, which only handles toggling spikes.
	 */
	@Override
	protected boolean handleActivation(int id, boolean isSpawn, boolean isInstant, float realDelayTime, int enterCollision) {
		return levelData.onEvent(id, isSpawn, isInstant, realDelayTime, enterCollision);
	}

	@Override
	protected void prepareLayers(int level, SpriteBatch batch) {
		levelData = new ObjectSpawner(game, world, level, levelWidth, batch);
	}

	/**
	 * These casts assume prepareLayers has already set levelData to an ObjectSpawner.
	 */
	public void spawnBallSpike(int layer, float x, float y, int zpos, boolean createPopupButton) {
		((ObjectSpawner) levelData).spawnBallSpike(layer, x, y, zpos, createPopupButton);

	}

	public void spawnMagnet(int layer, float x, float y, int zpos, boolean createPopupButton) {
		((ObjectSpawner) levelData).spawnMagnet(layer, x, y, zpos, createPopupButton);

	}

	public void spawnMask(int layer, float x, float y, int zpos) {
		((ObjectSpawner) levelData).spawnMask(layer, x, y, zpos);

	}


}
