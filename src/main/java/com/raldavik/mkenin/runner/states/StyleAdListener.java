/*
 * Turns a finished style video into a preview: the style index goes into trialStyle, the slot's
 * price button is removed, and ShopScreen redraws the selector and the ball with that style.
 */
package com.raldavik.mkenin.runner.states;

import com.raldavik.mkenin.runner.GameServices;

/**
 * Reward for a style video. The style becomes a trial through trialStyle, without being bought.
 */
class StyleAdListener extends GameServices.RewardListener {
  final BuyStyleListener buyListener;

  @Override
  public void onReward(String type, int amount) {
    buyListener.shop.game.trialStyle = buyListener.index;
    com.badlogic.gdx.scenes.scene2d.Actor priceGroup = buyListener.slot.priceGroup;
    if (priceGroup != null) {
      priceGroup.remove();
    }

    // With byUser true and a priced style, chooseStyle takes its trialStyle branch and reloads the
    // style texture under the styleActive key for any index above 0.
    buyListener.shop.chooseStyle(buyListener.slot, buyListener.window, buyListener.index, true);
    ShopScreen shop = buyListener.shop;
    int ballIndex = shop.game.pendingSkinIndex >= 0 ? shop.game.pendingSkinIndex : shop.game.maskActive;
    shop.moveStyleSelector(buyListener.slot, buyListener.window);
    shop.selectBall(buyListener.slot, buyListener.slot.selectedImage, ballIndex, buyListener.index);
    buyListener.shop.game.trackEvent("runnerball2", "try_style", "try_style");
    buyListener.shop.game.trackEvent("runnerball2", "try_style_" + buyListener.index, "try_style_" + buyListener.index);
  }

  StyleAdListener(BuyStyleListener buyListener) {
    this.buyListener = buyListener;
  }
}
