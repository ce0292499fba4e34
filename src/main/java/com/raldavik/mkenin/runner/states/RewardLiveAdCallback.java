/*
 * Pays the flying-life reward: adds liveAmount lives through PlayState.addLives, which plays a
 * sound, saves and refreshes the label, then sets premiumReward and removes the reward window.
 */
package com.raldavik.mkenin.runner.states;

import com.raldavik.mkenin.runner.GameServices;

class RewardLiveAdCallback extends GameServices.RewardListener {
	final RewardLiveListener rewardLiveListener;

	@Override
	public void onReward(String name, int value) {
		rewardLiveListener.playState.game.trackEvent("runnerball2", "reward_fly_live", "reward_fly_live");
		rewardLiveListener.playState.addLives(rewardLiveListener.liveAmount);
		rewardLiveListener.playState.premiumReward = true;
		rewardLiveListener.playState.rewardWindow.remove();
	}

	RewardLiveAdCallback(RewardLiveListener rewardLiveListener) {
		super();
		this.rewardLiveListener = rewardLiveListener;
	}
}
