package com.raldavik.mkenin.runner.states;

import com.raldavik.mkenin.runner.GameServices;

/**
 * Use path: it makes the skin active now and saves it. activeSkinPending makes the next update() apply
 * it to the ball.
 */
class MaskUseCallback extends GameServices.RewardListener {
	final BallTakeListener ballTakeListener;

	@Override
	public void onReward(String name, int value) {
		ballTakeListener.playState.game.maskActive = ballTakeListener.ballIndex;
		ballTakeListener.playState.game.pendingSkinIndex = -1;
		ballTakeListener.playState.game.resetMaskStars(ballTakeListener.ballIndex);
		ballTakeListener.playState.game.saveSettings();
		ballTakeListener.playState.offeredSkinIndex = -1;
		ballTakeListener.playState.activeSkinPending = true;
		if (ballTakeListener.playState.game.adsEnabled) {
			ballTakeListener.playState.fullscreenShown = true;
		}
		ballTakeListener.playState.game.trackEvent("runnerball2", "take_mask_game_use", "take_mask_game_use");
	}

	MaskUseCallback(BallTakeListener ballTakeListener) {
		super();
		this.ballTakeListener = ballTakeListener;
	}
}
