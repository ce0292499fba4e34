/*
 * Pays the flying-gold reward once the video completes: adds goldAmount to the round tally, which
 * finishLevel passes to game.addGold, resets firstWinCount, sets premiumReward for larger later
 * amounts and removes the reward window.
 */
package com.raldavik.mkenin.runner.states;

import com.raldavik.mkenin.runner.GameServices;

class RewardGoldAdCallback extends GameServices.RewardListener {
	final RewardGoldListener rewardGoldListener;

	@Override
	public void onReward(String name, int value) {
		rewardGoldListener.playState.game.trackEvent("runnerball2", "reward_fly_gold", "reward_fly_gold");
		rewardGoldListener.playState.tally.gold += rewardGoldListener.goldAmount;
		rewardGoldListener.playState.firstWinCount = 0;
		rewardGoldListener.playState.premiumReward = true;
		rewardGoldListener.playState.rewardWindow.remove();
	}

	RewardGoldAdCallback(RewardGoldListener rewardGoldListener) {
		super();
		this.rewardGoldListener = rewardGoldListener;
	}
}
