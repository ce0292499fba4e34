/*
 * Click handler for the life window built by PlayState.showRewardLive: with a rewarded video ready
 * it starts one with a RewardLiveAdCallback carrying liveAmount, otherwise it shows the localized
 * no-video toast.
 */
package com.raldavik.mkenin.runner.states;

class RewardLiveListener extends com.badlogic.gdx.scenes.scene2d.utils.ClickListener {
	final PlayState playState;
	final int liveAmount;

	@Override
	public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
		if (playState.game.isRewardedAdReady()) {
			playState.game.showRewardAd(new RewardLiveAdCallback(this));
		} else {
			playState.game.showToast(playState.game.getLocalizedString("noVideoStr"));
		}
	}

	RewardLiveListener(PlayState playState, int liveAmount) {
		super();
		this.playState = playState;
		this.liveAmount = liveAmount;
	}
}
