/*
 * Handles a click on a style's price button. With enough gold it buys the style, refreshes the
 * style page and the header labels, and records analytics events. Otherwise it offers a reward
 * video through StyleAdListener, which reads this listener's fields.
 */
package com.raldavik.mkenin.runner.states;

class BuyStyleListener extends com.badlogic.gdx.scenes.scene2d.utils.ClickListener {
  final ShopScreen shop;
  final int index;
  final ShopScreen.ItemSlot slot;
  final com.badlogic.gdx.scenes.scene2d.ui.Image window;

  @Override
  public void clicked(final com.badlogic.gdx.scenes.scene2d.InputEvent event, final float x, final float y) {
    // The price is compared with the gold balance at click time, so gold gained or spent since the
    // button was built decides between buying and the video.
    if (shop.game.goldForStyle[index] <= shop.game.gold) {
      shop.game.gold -= shop.game.goldForStyle[index];
      shop.game.saveGold();
      shop.game.unlockStyle(index);
      shop.rebuildStyles(shop.styleItem);
      shop.chooseStyle(slot, window, index, true);
      shop.ratingLabel.setText("" + shop.game.points);
      shop.coinLabel.setText("" + shop.game.gold);
      int ballIndex = shop.game.maskActive;
      if (shop.game.pendingSkinIndex >= 0) {
        ballIndex = shop.game.pendingSkinIndex;
      }

      // ballIndex is the active ball, so updateBallPrice inside selectBall finds nothing to price
      // and clears the slot's price button.
      shop.selectBall(slot, slot.selectedImage, ballIndex, 0);
      shop.game.trackEvent("runnerball2", "take_style", "take_style");
      shop.game.trackEvent("runnerball2", "take_style_" + index, "take_style_" + index);
    } else {
      shop.game.registerRewardListener();
      if (shop.videoReady) {
        shop.game.showRewardAd(new StyleAdListener(this));
      } else {
        shop.game.showToast(shop.game.getLocalizedString("noVideoStr"));
      }
    }

  }

  BuyStyleListener(ShopScreen shop, int index, ShopScreen.ItemSlot slot, com.badlogic.gdx.scenes.scene2d.ui.Image window) {
    this.shop = shop;
    this.index = index;
    this.slot = slot;
    this.window = window;
  }
}
