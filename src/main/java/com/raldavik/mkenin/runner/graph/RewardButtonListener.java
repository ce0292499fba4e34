/*
 * Handles a tap on the double-reward button by first removing the whole reward row, so it cannot
 * be tapped again. It then applies the free double reward, shows a rewarded ad whose reward
 * callback applies it, or shows a no-video toast. Each reward path logs an analytics event before
 * calling applyDoubleReward with the gold label.
 */
package com.raldavik.mkenin.runner.graph;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.raldavik.mkenin.runner.GameServices.RewardListener;

class RewardButtonListener extends ClickListener {
    final GameOverGroup group;
    final Group rewardGroup;
    final GraphLabel label;

    @Override
    public void clicked(InputEvent event, float x, float y) {
        // Removal happens before any check, so in the toast case the row is gone even though no
        // reward was given.
        rewardGroup.remove();
        if (group.game.freeRewardX2) {
            group.game.trackEvent("runnerball2", "rewardX2_free",
                    "rewardX2_free");

            group.applyDoubleReward(label);
        }
        else
        if (group.game.isRewardedAdReady()) {
            group.game.showRewardAd(new RewardListener() {
                @Override
                public void onReward(String reward, int amount) {
                    group.game.trackEvent("runnerball2", "doubleReward",
                            "doubleReward");

                    group.applyDoubleReward(label);
                }
            });
        } else {
            group.game.showToast(group.game.getLocalizedString("noVideoStr"));
        }
    }

    RewardButtonListener(GameOverGroup group, Group rewardGroup, GraphLabel label) {
        this.group = group;
        this.rewardGroup = rewardGroup;
        this.label = label;
    }
}
