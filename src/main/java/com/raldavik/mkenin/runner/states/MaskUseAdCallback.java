/*
 * Pays the claim choice of the skin offer once the video completes. It calls game.resetMaskStars
 * for the offered index, clears offeredSkinIndex to -1, and sets fullscreenShown when ads are on
 * and no login is pending. Unlike MaskUseCallback, it leaves game.maskActive unchanged.
 */
package com.raldavik.mkenin.runner.states;

import com.raldavik.mkenin.runner.GameServices;

class MaskUseAdCallback extends GameServices.RewardListener {
	final BallTakeListener ballTakeListener;

	@Override
	public void onReward(String name, int value) {
		ballTakeListener.playState.game.resetMaskStars(ballTakeListener.ballIndex);
		ballTakeListener.playState.offeredSkinIndex = -1;
		if (ballTakeListener.playState.game.adsEnabled
				&& !ballTakeListener.playState.game.pendingLogin) {
			ballTakeListener.playState.fullscreenShown = true;
		}
		ballTakeListener.playState.game.trackEvent("runnerball2", "take_mask_game", "take_mask_game");
	}

	MaskUseAdCallback(BallTakeListener ballTakeListener) {
		super();
		this.ballTakeListener = ballTakeListener;
	}
}
