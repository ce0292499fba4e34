/*
 * Carries the PlayState and the skin index behind the two buttons of the new-skin dialog that
 * PlayState.spawnBallTake opens. Claim hands this object to MaskUseAdCallback and Use hands it to
 * MaskUseCallback, and those callbacks read playState and ballIndex when the video pays out. Each
 * press first unloads the temporary "ballTake" texture and registers the game's reward listener.
 * The videoReady flag it checks is set by ContinueListener.onRewardReady.
 */
package com.raldavik.mkenin.runner.states;

import com.raldavik.mkenin.runner.RunnerGame;
import com.raldavik.mkenin.runner.graph.NewSkinDialog;

/**
 * Skin offer from the game-over panel. Both choices record the offered index in offeredSkinIndex and need
 * a ready rewarded video.
 */
class BallTakeListener extends NewSkinDialog.SkinCallbacks {
	final PlayState playState;
	final int ballIndex;

	@Override
	public void onClaim() {
		RunnerGame.assetLoader.unloadTempTexture("ballTake");
		playState.game.registerRewardListener();
		playState.offeredSkinIndex = ballIndex;
		if (playState.videoReady) {
			playState.game.showRewardAd(new MaskUseAdCallback(this));
		} else {
			playState.game.showToast(playState.game.getLocalizedString("noVideoStr"));
		}
	}

	@Override
	public void onUse() {
		RunnerGame.assetLoader.unloadTempTexture("ballTake");
		playState.game.registerRewardListener();
		playState.offeredSkinIndex = ballIndex;
		if (playState.videoReady) {
			playState.game.showRewardAd(new MaskUseCallback(this));
		} else {
			playState.game.showToast(playState.game.getLocalizedString("noVideoStr"));
		}
	}

	BallTakeListener(PlayState playState, int ballIndex) {
		super();
		this.playState = playState;
		this.ballIndex = ballIndex;
	}
}
