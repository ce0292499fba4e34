/*
 * Click handler for the gold window built by PlayState.showRewardGold: with a rewarded video ready
 * it starts one with a RewardGoldAdCallback carrying goldAmount, otherwise it shows the localized
 * no-video toast.
 */
package com.raldavik.mkenin.runner.states;

class RewardGoldListener extends com.badlogic.gdx.scenes.scene2d.utils.ClickListener {
	final PlayState playState;
	final int goldAmount;

	@Override
	public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
		if (playState.game.isRewardedAdReady()) {
			playState.game.showRewardAd(new RewardGoldAdCallback(this));
		} else {
			playState.game.showToast(playState.game.getLocalizedString("noVideoStr"));
		}
	}

	RewardGoldListener(PlayState playState, int goldAmount) {
		super();
		this.playState = playState;
		this.goldAmount = goldAmount;
	}
}
