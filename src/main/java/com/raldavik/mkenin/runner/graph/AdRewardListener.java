/*
 * Handles taps on the coin popup's ad button. If a rewarded video is ready, it plays one with a
 * DoubleRewardAdCallback, which pays the coins again and closes panel. Otherwise it shows the
 * localized no-video toast.
 */
package com.raldavik.mkenin.runner.graph;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class AdRewardListener extends ClickListener{
    final DailyRewardGroup group;
    /**
     * The amount the claim has already paid; the ad callback adds it once more.
     */
    final int coins;
    final Group panel;
    AdRewardListener(DailyRewardGroup _group, int _coins, Group _panel) {
        group=_group;
        coins=_coins;
        panel=_panel;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        if(group.game.isRewardedAdReady()){
            group.game.showRewardAd(new DoubleRewardAdCallback(this));
        }else{
            group.game.showToast(group.game.getLocalizedString("noVideoStr"));
        }
    }
}
