/*
 * Pays the doubled daily reward once a rewarded video finishes. It adds the listener's coins a
 * second time, saves gold, notifies the daily window's doneListener with a null event and reports
 * the double_daily_reward event. Then it closes the coin popup and plays the screen-change sound.
 */
package com.raldavik.mkenin.runner.graph;

import com.raldavik.mkenin.runner.GameServices;
import com.raldavik.mkenin.runner.RunnerGame;

class DoubleRewardAdCallback extends GameServices.RewardListener {
    AdRewardListener adRewardListener;

    DoubleRewardAdCallback(AdRewardListener _adRewardListener){
        adRewardListener=_adRewardListener;
    }
            @Override
            public void onReward(String name, int value) {
                adRewardListener.group.game.gold += adRewardListener.coins;

                adRewardListener.group.game.saveGold();
                adRewardListener.group.doneListener.clicked(null, 0, 0);
                adRewardListener.group.game.trackEvent("runnerball2", "double_daily_reward", "double_daily_reward");
                adRewardListener.panel.remove();
                RunnerGame.playSoundByName("changescreen",0.5f);
            }
}
