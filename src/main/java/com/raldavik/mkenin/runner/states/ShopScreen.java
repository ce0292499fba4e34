package com.raldavik.mkenin.runner.states;

import com.badlogic.gdx.graphics.g2d.i;
import com.badlogic.gdx.scenes.scene2d.h;
import com.raldavik.mkenin.runner.GameServices;
import com.raldavik.mkenin.runner.RunnerGame;
import com.raldavik.mkenin.runner.entities.BallActor;
import com.raldavik.mkenin.runner.graph.GraphLabel;
import com.raldavik.mkenin.runner.handlers.StateStack;

import java.util.Iterator;
import java.util.Random;

/**
 * Shop screen with four tabs: packs (only when billing is available and no game is running),
 * skins, gold skins and ball styles. Each tab is an ItemSlot whose page is added to the stage only
 * while that tab is selected.
 */
public final class ShopScreen extends AbstractState {
    private h stage;
    com.badlogic.gdx.scenes.scene2d.ui.b selectedBallWindow;
    com.badlogic.gdx.scenes.scene2d.ui.b selectedStyleWindow;
    GraphLabel coinLabel;
    GraphLabel ratingLabel;
    /**
     * The first update call only clears this flag and does not advance the stage.
     */
    private boolean firstFrame;
    i normalBallRegion;
    i selectedRegion;

    ItemSlot skinsItem;
    ItemSlot ballsItem;
    ItemSlot styleItem;
    ItemSlot packItem;

    /**
     * The tab whose page is on the stage now. showTab moves it down before raising the new one.
     */
    private ItemSlot selectedItem = null;
    /**
     * Set by the reward callback when a video can be shown and cleared once a reward is used.
     * Every ad button checks it before swapping the reward listener.
     */
    boolean videoReady;

    /**
     * Default reward listener for the screen. It handles a video watched for the skin stored in
     * pendingPurchase.
     */
    private final class ShopAdListener extends GameServices.RewardListener {
        @Override
        public void onReward(String type, int amount) {
            // The reward has been used, so another video must report ready before the next ad
            // button works.
            videoReady = false;
            game.pendingSkinIndex = pendingPurchase.targetIndex;
            int requiredStars = game.getMaskStars(game.pendingSkinIndex);
            // A value of 1 means the skin is taken outright. Any other value needs totalBallLevel
            // to reach it. Otherwise the video only lets the player try the skin.
            if (game.totalBallLevel >= requiredStars || requiredStars == 1) {
                // The skin becomes active and the pending index is reset to -1, so later checks of
                // pendingSkinIndex >= 0 fall back to maskActive.
                int maskIndex = game.maskActive = game.pendingSkinIndex;
                game.pendingSkinIndex = -1;
                game.applyMask(maskIndex);
                game.saveSettings();
                // Colours the grid button of the taken skin. Its selector is then moved onto it.
                pendingPurchase.targetImage.a0(com.badlogic.gdx.graphics.b.e);
                moveBallSelector(pendingPurchase.target, pendingPurchase.targetImage);
                ratingLabel.setText("" + game.points);
                // Value-1 skins are in the gold grid, so that page is rebuilt. Others are in the
                // skins grid.
                if (requiredStars == 1) {
                    refreshBalls(ballsItem);
                    game.trackEvent("runnerball2", "take_Mask_Gold", "take_Mask_Gold");
                } else {
                    refreshPresent(skinsItem);
                    game.trackEvent("runnerball2", "take_Mask", "take_Mask");
                }
            } else {
                moveBallSelector(pendingPurchase.target, pendingPurchase.targetImage);
                // Indices above 13 belong to the gold grid, which starts at 14.
                if (game.pendingSkinIndex > 13) {
                    game.trackEvent("runnerball2", "try_Mask_Gold", "try_Mask_Gold");
                } else {
                    game.trackEvent("runnerball2", "try_Mask", "try_Mask");
                }
            }

            // Called after each reward, as after every ad button press in this screen.
            game.showAdPlacement();
        }

        @Override
        public void onRewardReady() {
            videoReady = true;
        }
    }

    /**
     * Remembers which grid button and index an ad button was pressed for, so ShopAdListener knows
     * what the reward is for.
     */
    private final class PendingPurchase {
        ItemSlot target;
        com.badlogic.gdx.scenes.scene2d.ui.b targetImage;
        int targetIndex;
    }

    PendingPurchase pendingPurchase = new PendingPurchase();

    public ShopScreen(StateStack handler) {
        super(handler);
        selectedBallWindow = null;
        selectedStyleWindow = null;
        selectedItem = null;
        firstFrame = true;
        // The stage uses the world width by a fixed height of 853, the same height used for the
        // background and fade images.
        stage = new h(new com.badlogic.gdx.utils.viewport.b(RunnerGame.worldWidth, 853.0F));
        com.badlogic.gdx.h.d.f(stage);
        com.badlogic.gdx.h.d.b(true);
        // Reward callbacks go to this screen from the moment it is built.
        game.adPlacement = new ShopAdListener();
    }

    /**
     * Builds one tab card: a background, an optional icon and a title, added to the stage as one
     * group. The card height is width / 2.22, so a 300-wide card is about 135 high.
     */
    private com.badlogic.gdx.scenes.scene2d.e createCard(float x, float y, float width, i icon, float iconScale, String title, com.badlogic.gdx.scenes.scene2d.utils.b listener) {
        com.badlogic.gdx.scenes.scene2d.e contents = new com.badlogic.gdx.scenes.scene2d.e();
        com.badlogic.gdx.scenes.scene2d.b cardBg = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(game.getTexture("shopWindow"), 0, 497, 370, 166));
        cardBg.l0(width, width / 2.22F);
        int align = 1;
        // Centred at (x, y) with a small upward offset of 0.5% of the width.
        cardBg.h0(x, 0.005F * width + y, 1);
        com.badlogic.gdx.graphics.b cardColor = com.badlogic.gdx.graphics.b.f;
        cardBg.a0(cardColor);
        cardBg.j(listener);
        contents.s0(cardBg);
        float iconSize = width * iconScale;
        float labelX = cardBg.J(1);
        // With no icon the title is centred on the card (align 1). With an icon it is left-aligned
        // (align 8), 15 units right of the icon.
        if (icon != null) {
            com.badlogic.gdx.scenes.scene2d.b imageCard = new com.badlogic.gdx.scenes.scene2d.ui.b(icon);
            imageCard.l0(iconSize, iconSize);
            imageCard.h0(cardBg.J(8) + width * 0.1F, cardBg.L(2) - cardBg.w() * 0.27F, 8);
            imageCard.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);
            contents.s0(imageCard);
            labelX = imageCard.J(16) + 15.0F;
            align = 8;
        }

        GraphLabel cardLabel = new GraphLabel(RunnerGame.arialBlackFont, title);
        cardLabel.j0(0.6F);
        cardLabel.h0(labelX, cardBg.L(2) - cardBg.w() * 0.26F, align);
        cardLabel.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);
        cardLabel.a0(cardColor);
        contents.s0(cardLabel);
        stage.D(contents);
        return contents;
    }

    /**
     * Builds the top of the gold-skins page: a preview frame for the ball, the random-skin button
     * priced at maxGold and the watch-for-gold button. The preview centre and scale are stored on
     * the slot for BallActor.
     */
    private void buildBallDetail(final com.badlogic.gdx.scenes.scene2d.ui.b parentItem, final ItemSlot slot) {
        com.badlogic.gdx.scenes.scene2d.e contents = new com.badlogic.gdx.scenes.scene2d.e();
        parentItem.w();

        float panelHeight = parentItem.w() * 0.61F;
        com.badlogic.gdx.graphics.m panelTexture = game.getTexture("shopWindow");
        i panelRegion = new i(panelTexture, 0, 1026, 835, 273);
        com.badlogic.gdx.scenes.scene2d.b panel = new com.badlogic.gdx.scenes.scene2d.ui.b(panelRegion);
        panel.l0(parentItem.H() * 0.932F, panelHeight);
        panel.h0(parentItem.J(8) + parentItem.H() * 0.035F, parentItem.L(2) - parentItem.H() * 0.035F, 10);
        contents.s0(panel);

        com.badlogic.gdx.graphics.m ballFrame = game.getTexture("shopWindow");
        i ballFrameRegion = new i(ballFrame, 567, 1301, 234, 233);
        com.badlogic.gdx.scenes.scene2d.b ballCard = new com.badlogic.gdx.scenes.scene2d.ui.b(ballFrameRegion);
        float ballSize = 0.9F * panelHeight;
        ballCard.l0(ballSize, ballSize);
        ballCard.h0(parentItem.J(16) - parentItem.H() * 0.05F, panel.L(1), 16);
        contents.s0(ballCard);

        // Preview ball size and centre. selectBall and updateBallPrice read these, so they must be
        // set before the grid is built.
        slot.scale = panelHeight * 0.7F;
        float ballX = ballCard.J(1);
        float ballY = ballCard.L(1);
        slot.position = new com.badlogic.gdx.math.m(ballX, ballY);
        float buttonHeight = parentItem.w() * 0.23F;
        // 2.52 matches the 283 x 112 button region, so the image keeps its shape. Example: height
        // 100 gives width 252.
        float buttonWidth = 2.52F * buttonHeight;
        float iconSize = 0.4F * buttonHeight;
        com.badlogic.gdx.graphics.m randomFrame = game.getTexture("shopWindow");
        i randomFrameRegion = new i(randomFrame, 0, 1301, 283, 112);
        com.badlogic.gdx.scenes.scene2d.b randomBtn = new com.badlogic.gdx.scenes.scene2d.ui.b(randomFrameRegion);
        randomBtn.l0(buttonWidth, buttonHeight);
        randomBtn.h0(slot.parentWindow.J(1) - buttonWidth * 1.2F, slot.parentWindow.L(4) + slot.parentWindow.w() * 0.17F, 1);
        contents.s0(randomBtn);

        GraphLabel randomLabel = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("randomStr"));
        randomLabel.j0(0.55F);
        randomLabel.h0(randomBtn.J(1), randomBtn.L(2) - 0.2F * buttonHeight, 1);
        randomLabel.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);
        contents.s0(randomLabel);

        com.badlogic.gdx.graphics.m coinIconTexture = RunnerGame.assetLoader.getTexture("goldicon");
        com.badlogic.gdx.scenes.scene2d.b coinIcon = new com.badlogic.gdx.scenes.scene2d.ui.b(coinIconTexture);
        coinIcon.l0(iconSize, iconSize);
        coinIcon.h0(randomBtn.J(8) + 1.5F * iconSize, randomBtn.L(4) + 0.42F * buttonHeight, 8);
        coinIcon.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);
        contents.s0(coinIcon);

        GraphLabel randomPriceLabel = new GraphLabel(RunnerGame.arialBlackFont, "" + game.maxGold);
        randomPriceLabel.j0(0.75F);
        randomPriceLabel.h0(coinIcon.J(16) + 20.0F, coinIcon.L(1), 8);
        randomPriceLabel.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);
        contents.s0(randomPriceLabel);

        com.badlogic.gdx.graphics.m adFrame = game.getTexture("shopWindow");
        i adFrameRegion = new i(adFrame, 283, 1301, 283, 112);
        com.badlogic.gdx.scenes.scene2d.b adBtn = new com.badlogic.gdx.scenes.scene2d.ui.b(adFrameRegion);
        adBtn.l0(buttonWidth, buttonHeight);
        adBtn.h0(slot.parentWindow.J(1) - buttonWidth * 0.15F, randomBtn.L(1), 1);
        randomBtn.j(new com.badlogic.gdx.scenes.scene2d.utils.b() {
            @Override
            public void l(com.badlogic.gdx.scenes.scene2d.f event, float x, float y) {
                // Nothing happens unless the player has at least maxGold. Gold is only taken after
                // a skin has been picked.
                if (game.gold >= game.maxGold) {
                    // candidates are the skins from index 14 on whose value is above 1
                    com.badlogic.gdx.utils.a_2<Integer> candidates = new com.badlogic.gdx.utils.a_2<Integer>();

                    for (int index = 14; index < game.maskStars.length; ++index) {
                        if (game.maskStars[index] > 1) {
                            candidates.a(index);
                        }
                    }

                    // With no candidates the method returns before any gold is spent.
                    if (candidates.c_3 == 0) {
                        return;
                    }

                    // With one candidate the Random call is skipped. With more, each is picked
                    // with equal chance.
                    int skinIndex = candidates.c_3 == 1 ? ((Integer) candidates.get(0)).intValue() : ((Integer) candidates.get(new Random().nextInt(candidates.c_3))).intValue();
                    RunnerGame.setSoundByNameVolume("checkpoint", 0.5F);
                    // The skin is unlocked and saved before gold is deducted. Each change is saved
                    // separately.
                    game.unlockMask(skinIndex, 1);
                    game.saveSettings();
                    game.gold -= game.maxGold;
                    game.saveGold();
                    game.trackEvent("runnerball2", "open_random_skin", "open_random_skin");
                    coinLabel.setText("" + game.gold);
                    ratingLabel.setText("" + game.points);
                    // Clears the remembered selection so that, when the grid is rebuilt,
                    // buildBallGrid selects its first button again.
                    ballsItem.selectedImage = null;
                    ballsItem.selectedIndex = -1;
                    refreshBalls(ballsItem);
                }
            }
        });
        // Declared final so the reward listener below can update it after goldForAds changes.
        final GraphLabel adBonusLabel = new GraphLabel(RunnerGame.arialBlackFont, "+" + game.goldForAds);
        adBtn.j(new com.badlogic.gdx.scenes.scene2d.utils.b() {
            @Override
            public void l(com.badlogic.gdx.scenes.scene2d.f event, float x, float y) {
                // showAdPlacement is called before the check, whether or not a video is ready.
                game.showAdPlacement();
                if (videoReady) {
                    // Clears the pending skin so this reward is not mistaken for a skin purchase.
                    pendingPurchase.target = null;
                    pendingPurchase.targetImage = null;
                    pendingPurchase.targetIndex = 0;
                    // Replaces the screen's reward listener. This reward grants gold and does not
                    // call ShopAdListener.
                    game.setAdPlacement(new GameServices.RewardListener() {
                        @Override
                        public void onReward(String type, int amount) {
                            videoReady = false;
                            game.trackEvent("runnerball2", "reward_forGold", "reward_forGold");
                            game.grantAdReward();
                            coinLabel.setText("" + game.gold);
                            adBonusLabel.setText("+" + game.goldForAds);
                            game.showAdPlacement();
                        }
                    });
                } else {
                    game.setStatusText(game.getLocalizedString("noVideoStr"));
                }

            }
        });
        contents.s0(adBtn);
        com.badlogic.gdx.graphics.m videoIconTexture = game.getTexture("shopWindow");
        i videoIconRegion = new i(videoIconTexture, 371, 497, 100, 84);
        com.badlogic.gdx.scenes.scene2d.b videoIcon = new com.badlogic.gdx.scenes.scene2d.ui.b(videoIconRegion);
        videoIcon.l0(iconSize * 1.2F, iconSize);
        videoIcon.h0(adBtn.J(8) + adBtn.H() * 0.1F, adBtn.L(1) + adBtn.w() * 0.05F, 8);
        videoIcon.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);
        contents.s0(videoIcon);
        com.badlogic.gdx.graphics.m coinImage = RunnerGame.assetLoader.getTexture("goldicon");
        com.badlogic.gdx.scenes.scene2d.b adCoinIcon = new com.badlogic.gdx.scenes.scene2d.ui.b(coinImage);
        float adCoinSize = 0.8F * iconSize;
        adCoinIcon.l0(adCoinSize, adCoinSize);
        adCoinIcon.h0(adBtn.J(16) - adBtn.H() * 0.1F, adBtn.L(1) + adBtn.w() * 0.05F, 16);
        adCoinIcon.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);
        contents.s0(adCoinIcon);
        adBonusLabel.j0(0.7F);
        adBonusLabel.h0(videoIcon.J(16) + 25.0F, videoIcon.L(1), 8);
        adBonusLabel.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);
        contents.s0(adBonusLabel);
        com.badlogic.gdx.graphics.m ratingTexture = RunnerGame.assetLoader.getTexture("ratingicon");
        com.badlogic.gdx.scenes.scene2d.b starIcon = new com.badlogic.gdx.scenes.scene2d.ui.b(ratingTexture);
        starIcon.l0(iconSize, iconSize);
        starIcon.h0(randomBtn.J(1) + 0.5F * buttonHeight, randomBtn.L(2) + buttonHeight * 0.38F, 1);
        contents.s0(starIcon);
        // Fixed bonus text, the same as the +2000 that updateBallPrice shows for skins above index
        // 13.
        GraphLabel ratingBonusLabel = new GraphLabel(RunnerGame.arialBlackFont, "+2000");
        ratingBonusLabel.j0(0.6F);
        ratingBonusLabel.h0(starIcon.J(8) - 8.0F, starIcon.L(1), 16);
        contents.s0(ratingBonusLabel);
        // Stored so refreshBalls and showTab can remove and re-add the whole page.
        slot.contents = contents;
    }

    /**
     * Builds the preview panel shared by the skins and styles pages. The ball scale is 0.85 of the
     * frame size.
     */
    private void buildStyleDetail(final com.badlogic.gdx.scenes.scene2d.ui.b parent, final ItemSlot slot) {
        com.badlogic.gdx.scenes.scene2d.e contents = new com.badlogic.gdx.scenes.scene2d.e();
        float panelHeight = parent.w() * 0.85F;
        float ballSize = parent.w() * 0.61F;
        com.badlogic.gdx.scenes.scene2d.b panel = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(game.getTexture("shopWindow"), 0, 667, 522, 357));
        panel.l0(1.76F * panelHeight, panelHeight);
        panel.h0(parent.J(8) + parent.H() * 0.035F, parent.L(1) + panelHeight * 0.015F, 8);
        contents.s0(panel);
        com.badlogic.gdx.scenes.scene2d.b ballCard = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(game.getTexture("shopWindow"), 530, 745, 279, 279));
        ballCard.l0(ballSize, ballSize);
        // Align 18 places the frame by its top-right corner against the panel top.
        ballCard.h0(parent.J(16) - parent.H() * 0.031F, panel.L(2), 18);
        contents.s0(ballCard);
        slot.scale = ballSize * 0.85F;
        slot.position = new com.badlogic.gdx.math.m(ballCard.J(1), ballCard.L(1));
        slot.contents = contents;
    }

    /**
     * Rebuilds the packs page: the old group is removed and the four pack frames (0 to 3) are
     * added to a new group.
     */
    private void clearDetail(final com.badlogic.gdx.scenes.scene2d.ui.b parent, final ItemSlot item) {
        final com.badlogic.gdx.scenes.scene2d.b itemsContainer = item.contents;
        if (itemsContainer != null) {
            itemsContainer.T();
        }

        item.contents = new com.badlogic.gdx.scenes.scene2d.e();
        buildShopItem(item, 0);
        buildShopItem(item, 1);
        buildShopItem(item, 2);
        buildShopItem(item, 3);
    }

    /**
     * The gold grid covers skins 14 to 25 from the star sheet.
     */
    private void buildBallsPage(final com.badlogic.gdx.scenes.scene2d.ui.b parent, final ItemSlot slot) {
        buildBallDetail(parent, slot);
        buildBallGrid(parent, slot, 14, 12, "ballspresentStar");
    }

    /**
     * Removes the page from the stage, builds a new one and shows it again. showTab also selects
     * this tab.
     */
    private void refreshBalls(final ItemSlot slot) {
        slot.contents.T();
        buildBallsPage(slot.parentWindow, slot);
        showTab(slot);
    }

    /**
     * Creates a tab card. Card width is the window width / 4.29, and card i sits at left + 0.7w +
     * i*w. Example: a window 1307.93 wide gives w ≈ 304.9, so tab 1 starts at left + 518.
     */
    private ItemSlot createTab(final com.badlogic.gdx.scenes.scene2d.ui.b parent, final int tabIndex, final i icon, final float iconScale, final String title) {
        final ItemSlot item = new ItemSlot();
        item.parentWindow = parent;
        float tabWidth = parent.H() / 4.29F;
        item.contentGroup = this.createCard(parent.J(8) + 0.7F * tabWidth + tabIndex * tabWidth, parent.L(2), tabWidth, icon, iconScale, title, new com.badlogic.gdx.scenes.scene2d.utils.b() {
            @Override
            public void l(com.badlogic.gdx.scenes.scene2d.f event, float x, float y) {
                // Clicking the tab that is already shown does nothing. No sound plays and the
                // preview is not rebuilt.
                if (selectedItem != item) {
                    RunnerGame.setSoundByNameVolume("changescreen", 0.5F);
                    showTab(item);
                    com.badlogic.gdx.scenes.scene2d.ui.b selected = item.selectedImage;
                    // Restores the preview of the ball last chosen on this tab. The style tab has
                    // no selectedIndex, so it uses the active or pending ball.
                    if (selected != null && item.selectedIndex >= 0) {
                        ShopScreen.this.selectBall(item, selected, item.selectedIndex, 0);
                    } else if (tabIndex == 3) {
                        // the style tab shows the current ball
                        selectBall(item, selected, game.pendingSkinIndex >= 0 ? game.pendingSkinIndex : game.maskActive, 0);
                    }

                }
            }
        });
        return item;
    }

    /**
     * The skins grid covers skins 0 to 13 from the sheet named "ballspresent".
     */
    private void buildPresentPage(com.badlogic.gdx.scenes.scene2d.ui.b parent, final ItemSlot slot) {
        buildStyleDetail(parent, slot);
        buildBallGrid(parent, slot, 0, 14, "ballspresent");
    }

    private void refreshPresent(final ItemSlot slot) {
        slot.contents.T();
        buildPresentPage(slot.parentWindow, slot);
        showTab(slot);
    }

    private void buildStylesPage(final com.badlogic.gdx.scenes.scene2d.ui.b parent, final ItemSlot slot) {
        buildStyleDetail(parent, slot);
        buildStyleGrid(parent, slot, 8);
    }

    /**
     * Not private, because BuyStyleListener calls it after a purchase.
     */
    final void rebuildStyles(final ItemSlot item) {
        item.contents.T();
        buildStylesPage(item.parentWindow, item);
        showTab(item);
    }

    /**
     * Adds a check icon and a text line inside a pack frame. Line index n sits n * 7% of the frame
     * height above the frame bottom.
     */
    private void addDescription(final String text, final ItemSlot slot, com.badlogic.gdx.scenes.scene2d.ui.b parentWindow, final int index, float fontScale) {
        float iconSize = parentWindow.H() * 0.1F;
        float lineHeight = parentWindow.w() * 0.07F;
        com.badlogic.gdx.scenes.scene2d.b checkIcon = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(game.getTexture("shopWindow"), 2, 1636, 161, 154));
        checkIcon.l0(iconSize, iconSize);
        checkIcon.h0(parentWindow.J(8) + parentWindow.H() * 0.07F, parentWindow.L(4) + parentWindow.w() * 0.05F + lineHeight * index, 1);
        slot.contents.s0(checkIcon);
        GraphLabel graphLabel = new GraphLabel(RunnerGame.arialBlackFont, text);
        graphLabel.j0(fontScale);
        graphLabel.h0(checkIcon.J(16) + 5.0F, checkIcon.L(1), 8);
        graphLabel.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);
        slot.contents.s0(graphLabel);
    }

    /**
     * Pack 2: coins only. The final argument is false, so the buy button appears even when ads are
     * already off.
     */
    private void buildCoinPack(final ItemSlot item, final com.badlogic.gdx.scenes.scene2d.ui.b parentWindow, final com.badlogic.gdx.scenes.scene2d.ui.b buyButton) {
        float size = parentWindow.H() * 0.6F;
        com.badlogic.gdx.scenes.scene2d.b coinsImage = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(game.getTexture("shopWindow"), 824, 1506, 197, 247));
        coinsImage.l0(size, 1.25F * size);
        coinsImage.h0(parentWindow.J(1), parentWindow.L(1) + size * 0.2F, 1);
        item.contents.s0(coinsImage);
        this.addHintText("50 000 " + game.getLocalizedString("coinOneStr"), item, parentWindow, 1);
        this.addPurchaseButton(item, buyButton, RunnerGame.coinsPackId, false);
    }

    /**
     * Pack 3: ad removal only. The final argument is true, so it disappears once ads are disabled.
     */
    private void buildRemoveAdsPack(final ItemSlot item, final com.badlogic.gdx.scenes.scene2d.ui.b parentWindow, final com.badlogic.gdx.scenes.scene2d.ui.b buyButton) {
        float size = parentWindow.H() * 0.5F;
        com.badlogic.gdx.scenes.scene2d.b noAdsImage = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(game.getTexture("shopWindow"), 587, 1549, 222, 237));
        noAdsImage.l0(size, 1.0F * size);
        noAdsImage.h0(parentWindow.J(1), parentWindow.L(1), 1);
        item.contents.s0(noAdsImage);
        this.addHintText(game.getLocalizedString("removeAdsStr"), item, parentWindow, 1);
        this.addPurchaseButton(item, buyButton, RunnerGame.disableAdsSimpleId, true);
    }

    private void buildBundlePack(final ItemSlot item, final com.badlogic.gdx.scenes.scene2d.ui.b parentWindow, final com.badlogic.gdx.scenes.scene2d.ui.b buyButton) {
        float size = parentWindow.H() * 0.5F;
        com.badlogic.gdx.scenes.scene2d.b noAdsImage = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(game.getTexture("shopWindow"), 587, 1549, 222, 237));
        noAdsImage.l0(size, 1.0F * size);
        noAdsImage.h0(parentWindow.J(1), parentWindow.L(1), 1);
        item.contents.s0(noAdsImage);
        com.badlogic.gdx.scenes.scene2d.b leftImage = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(game.getTexture("shopWindow"), 93, 1422, 97, 92));
        float sideWidth = 0.8F * size;
        float sideHeight = size * 0.79F;
        leftImage.l0(sideWidth, sideHeight);
        leftImage.h0(noAdsImage.J(8) + parentWindow.H() * 0.16F, noAdsImage.L(2), 20);
        item.contents.s0(leftImage);
        com.badlogic.gdx.scenes.scene2d.b rightImage = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(game.getTexture("shopWindow"), 0, 1422, 92, 92));
        rightImage.l0(sideWidth, sideHeight);
        rightImage.h0(noAdsImage.J(16) - parentWindow.H() * 0.16F, noAdsImage.L(2), 12);
        item.contents.s0(rightImage);
        this.addHintText(game.getLocalizedString("removeAdsStr"), item, parentWindow, 0);
        // For language 0 this line gets a smaller font (0.35 instead of 0.4). The next line does
        // the same for language 2 (0.32).
        if (game.getLanguage() == 0) {
            this.addDescription(game.getLocalizedString("unlimitLivesStr"), item, parentWindow, 1, 0.35F);
        } else {
            this.addHintText(game.getLocalizedString("unlimitLivesStr"), item, parentWindow, 1);
        }

        if (game.getLanguage() == 2) {
            this.addDescription(game.getLocalizedString("allLevelsStr"), item, parentWindow, 2, 0.32F);
        } else {
            this.addHintText(game.getLocalizedString("allLevelsStr"), item, parentWindow, 2);
        }

        this.addPurchaseButton(item, buyButton, RunnerGame.bundlePackId, true);
    }

    /**
     * Pack 0: the special pack, shown with a struck-out combined price from getPriceText and the
     * "-70%" badge.
     */
    private void buildStylePack(final ItemSlot item, final com.badlogic.gdx.scenes.scene2d.ui.b parentWindow, final com.badlogic.gdx.scenes.scene2d.ui.b buyButton) {
        float smallSize = parentWindow.H() * 0.3F;
        float bigSize = parentWindow.H() * 0.75F;
        com.badlogic.gdx.graphics.m texture = game.getTexture("shopWindow");
        i region = new i(texture, 823, 1309, 200, 190);
        com.badlogic.gdx.scenes.scene2d.b chestImage = new com.badlogic.gdx.scenes.scene2d.ui.b(region);
        chestImage.l0(bigSize, bigSize * 0.8F);
        chestImage.h0(parentWindow.J(1), parentWindow.L(1), 1);
        item.contents.s0(chestImage);
        texture = game.getTexture("shopWindow");
        region = new i(texture, 587, 1549, 222, 237);
        com.badlogic.gdx.scenes.scene2d.b noAdsImage = new com.badlogic.gdx.scenes.scene2d.ui.b(region);
        noAdsImage.l0(smallSize, 1.1F * smallSize);
        noAdsImage.h0(chestImage.J(1), chestImage.L(2), 4);
        item.contents.s0(noAdsImage);
        texture = game.getTexture("shopWindow");
        region = new i(texture, 93, 1422, 97, 92);
        com.badlogic.gdx.scenes.scene2d.b leftImage = new com.badlogic.gdx.scenes.scene2d.ui.b(region);
        float sideWidth = 0.8F * smallSize;
        float sideHeight = 0.79F * smallSize;
        leftImage.l0(sideWidth, sideHeight);
        leftImage.h0(chestImage.J(8) + parentWindow.H() * 0.17F, chestImage.L(2), 16);
        item.contents.s0(leftImage);
        texture = game.getTexture("shopWindow");
        region = new i(texture, 0, 1422, 92, 92);
        com.badlogic.gdx.scenes.scene2d.b rightImage = new com.badlogic.gdx.scenes.scene2d.ui.b(region);
        rightImage.l0(sideWidth, sideHeight);
        rightImage.h0(chestImage.J(16) - parentWindow.H() * 0.17F, chestImage.L(2), 12);
        item.contents.s0(rightImage);
        texture = game.getTexture("shopWindow");
        region = new i(texture, 2, 1516, 116, 116);
        com.badlogic.gdx.scenes.scene2d.b discountBadge = new com.badlogic.gdx.scenes.scene2d.ui.b(region);
        discountBadge.l0(smallSize, smallSize);
        float left = parentWindow.J(8);
        float offset = smallSize * 0.3F;
        discountBadge.h0(left + offset, parentWindow.L(2) - offset, 1);
        item.contents.s0(discountBadge);
        GraphLabel discountLabel = new GraphLabel(RunnerGame.railwayFont, "-70%");
        discountLabel.j0(0.42F);
        discountLabel.i0(30.0F);
        discountLabel.h0(discountBadge.J(1), discountBadge.L(1), 1);
        discountLabel.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);
        item.contents.s0(discountLabel);
        addHintText(game.getLocalizedString("removeAdsStr"), item, parentWindow, 0);
        if (game.getLanguage() == 0) {
            addDescription(game.getLocalizedString("unlimitLivesStr"), item, parentWindow, 1, 0.35F);
        } else {
            addHintText(game.getLocalizedString("unlimitLivesStr"), item, parentWindow, 1);
        }

        if (game.getLanguage() == 2) {
            addDescription(game.getLocalizedString("allLevelsStr"), item, parentWindow, 2, 0.32F);
        } else {
            addHintText(game.getLocalizedString("allLevelsStr"), item, parentWindow, 2);
        }

        addHintText("100 000 " + game.getLocalizedString("coinOneStr"), item, parentWindow, 3);
        // Hiding depends on unlockedAll, not on a fixed removes-ads flag.
        addPurchaseButton(item, buyButton, RunnerGame.specialPackId, game.unlockedAll);
    }

    /**
     * Builds one grid button with the ball image. It adds a ring when the value is above 0. If the
     * value is above totalBallLevel, it adds either a numbered badge (2 to 299) or a lock (300 and
     * up). Value 1 gets only the ring.
     */
    private com.badlogic.gdx.scenes.scene2d.ui.b createBallButton(final ItemSlot part, float buttonX, float buttonY, float buttonSize, int align, i ballRegion, int stars, boolean selected, final int ballIndex) {
        i buttonTextureRegion = selected ? selectedRegion : normalBallRegion;
        final com.badlogic.gdx.scenes.scene2d.ui.b ballButton = new com.badlogic.gdx.scenes.scene2d.ui.b(buttonTextureRegion);
        // A selected button is registered and previewed before its own size and position are set.
        if (selected) {
            part.selectedImage = ballButton;
            part.selectedIndex = ballIndex;
            selectBall(part, ballButton, ballIndex, 0);
        }

        ballButton.l0(buttonSize, buttonSize);
        ballButton.h0(buttonX, buttonY, align);

        ballButton.j(new com.badlogic.gdx.scenes.scene2d.utils.b() {
            @Override
            public void l(com.badlogic.gdx.scenes.scene2d.f event, float x, float y) {
                chooseBall(part, ballButton, ballIndex, true);
            }
        });
        part.contents.s0(ballButton);

        com.badlogic.gdx.scenes.scene2d.b ballImage = new com.badlogic.gdx.scenes.scene2d.ui.b(ballRegion);
        float imageSize = 0.8F * buttonSize;
        ballImage.l0(imageSize, imageSize);
        ballImage.h0(ballButton.J(1), ballButton.L(1), 1);
        ballImage.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);

        part.contents.s0(ballImage);
        if (stars > 0) {
            com.badlogic.gdx.scenes.scene2d.b ringImage = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(game.getTexture("shopWindow"), 861, 512, 163, 163));
            float ringSize = 0.88F * buttonSize;
            ringImage.l0(ringSize, ringSize);
            ringImage.h0(ballButton.J(1), ballButton.L(1), 1);
            ringImage.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);

            part.contents.s0(ringImage);
            if (stars > game.totalBallLevel) {
                if (stars < 300 && stars > 1) {
                    com.badlogic.gdx.scenes.scene2d.b starBadge = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(game.getTexture("gameOverMaket"), 561, 268, 180, 173));
                    float badgeSize = buttonSize * 0.6F;
                    starBadge.l0(badgeSize, badgeSize);
                    starBadge.h0(ballButton.J(1), ballButton.L(1), 1);
                    starBadge.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);

                    GraphLabel starsLabel = new GraphLabel(RunnerGame.railwayFont, "" + stars);
                    starsLabel.j0(0.45F);
                    starsLabel.h0(ballButton.J(1), ballButton.L(1), 1);
                    starsLabel.Z(0.0F, 0.0F, 0.0F, 0.9F);
                    starsLabel.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);

                    part.contents.s0(starBadge);
                    part.contents.s0(starsLabel);
                } else if (stars != 1) {
                    com.badlogic.gdx.scenes.scene2d.b lockImage = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(game.getTexture("shopWindow"), 474, 497, 75, 92));
                    lockImage.l0(0.4F * buttonSize, buttonSize * 0.5F);
                    lockImage.h0(ballButton.J(1), ballButton.L(1), 1);
                    lockImage.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);
                    part.contents.s0(lockImage);
                }
            }
        }

        // Added last so the selector is drawn above the ring, badge and lock of this button.
        if (selected) {
            showBallSelector(part, ballButton);
        }

        return ballButton;
    }

    /**
     * Style grid button. Any price above 0 shows a ring and lock. The selected button also gets
     * the selector and price panel.
     */
    private com.badlogic.gdx.scenes.scene2d.ui.b createStyleButton(final ItemSlot part, float buttonX, float buttonY, float buttonSize, int align, i styleRegion, int price, boolean selected, final int styleIndex) {
        i buttonTextureRegion = selected ? selectedRegion : normalBallRegion;
        final com.badlogic.gdx.scenes.scene2d.ui.b styleButton = new com.badlogic.gdx.scenes.scene2d.ui.b(buttonTextureRegion);
        if (selected) {
            // The preview always shows the active or pending ball in the default style (style
            // index 0), whatever the style.
            selectBall(part, styleButton, game.pendingSkinIndex >= 0 ? game.pendingSkinIndex : game.maskActive, 0);
            part.selectedImage = styleButton;
        }

        styleButton.l0(buttonSize, buttonSize);
        styleButton.h0(buttonX, buttonY, align);

        styleButton.j(new com.badlogic.gdx.scenes.scene2d.utils.b() {
            @Override
            public void l(com.badlogic.gdx.scenes.scene2d.f event, float x, float y) {
                chooseStyle(part, styleButton, styleIndex, true);
                // The price panel is rebuilt after chooseStyle, so it reflects the updated
                // styleActive.
                updateStylePrice(part, styleButton, styleIndex);
            }
        });
        part.contents.s0(styleButton);

        if (styleRegion != null) {
            com.badlogic.gdx.scenes.scene2d.b styleImage = new com.badlogic.gdx.scenes.scene2d.ui.b(styleRegion);
            float imageSize = 0.8F * buttonSize;
            styleImage.l0(imageSize, imageSize);
            styleImage.h0(styleButton.J(1), styleButton.L(1), 1);
            styleImage.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);
            part.contents.s0(styleImage);
        }

        if (price > 0) {
            com.badlogic.gdx.scenes.scene2d.b ringImage = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(game.getTexture("shopWindow"), 861, 512, 163, 163));
            float ringSize = 0.88F * buttonSize;
            ringImage.l0(ringSize, ringSize);
            ringImage.h0(styleButton.J(1), styleButton.L(1), 1);
            ringImage.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);
            part.contents.s0(ringImage);
            com.badlogic.gdx.scenes.scene2d.b lockImage = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(game.getTexture("shopWindow"), 474, 497, 75, 92));
            lockImage.l0(0.4F * buttonSize, buttonSize * 0.5F);
            lockImage.h0(styleButton.J(1), styleButton.L(1), 1);
            lockImage.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);
            part.contents.s0(lockImage);
        }

        if (selected) {
            showStyleSelector(part, styleButton);
            updateStylePrice(part, styleButton, styleIndex);
        }
        return styleButton;
    }

    /**
     * Lays out count buttons, six per row. The sheet holds eight 128x128 cells per row. Example:
     * offset 10 uses cell (256, 128) on the sheet and sits in the second screen row.
     */
    private void buildBallGrid(final com.badlogic.gdx.scenes.scene2d.ui.b parent, final ItemSlot slot, int firstIndex, int count, String sheetName) {
        float buttonSize = parent.w() * 0.22F;
        com.badlogic.gdx.graphics.m sheet = this.game.getTexture(sheetName);
        // A pending skin takes precedence over the active one for the highlight.
        int activeIndex = game.pendingSkinIndex;
        if (activeIndex < 0) {
            activeIndex = game.maskActive;
        }

        com.badlogic.gdx.scenes.scene2d.ui.b firstButton = createBallButton(slot, parent.J(8) + parent.H() * 0.05F, parent.L(2) - parent.w() * 0.1F, buttonSize, 10,
                new i(sheet, 0, 0, 128, 128), game.getMaskStars(firstIndex), firstIndex == activeIndex, firstIndex);
        float rowY = firstButton.L(1);
        float rowStart = firstButton.J(8);
        float step = buttonSize * 1.1F;
        float nextX = rowStart + step;
        // The first button fills column 0. When the counter passes 5 the row wraps, and it resets
        // to 0 because the wrapping button is counted again on the next step.
        int column = 1;

        for (int offset = 1; offset < count; offset++) {
            // the sheet holds 8 balls per row of 128x128 cells
            int sheetRow = offset / 8;
            int ballIndex = firstIndex + offset;
            createBallButton(slot, nextX, rowY, buttonSize, 8, new i(sheet, (offset - sheetRow * 8) * 128, sheetRow * 128, 128, 128), game.getMaskStars(ballIndex), ballIndex == activeIndex, ballIndex);
            column++;
            if (column > 5) {
                rowY -= 1.15F * buttonSize;
                nextX = firstButton.J(8);
                column = 0;
            } else {
                nextX += step;
            }
        }

        // If no button in the grid matched the active skin, the first one is previewed. byUser is
        // false, so maskActive stays unchanged.
        if (slot.selectedImage == null) {
            chooseBall(slot, firstButton, firstIndex, false);
        }
    }

    /**
     * Builds the style grid. Style 0 has no image and no price. Each other style texture is loaded
     * and waited for before its button is built.
     */
    private void buildStyleGrid(final com.badlogic.gdx.scenes.scene2d.ui.b parent, final ItemSlot slot, int count) {
        float buttonSize = parent.w() * 0.22F;
        // A positive lastRewardDay (a style tried through an ad) takes precedence over
        // styleActive.
        int activeStyle = game.lastRewardDay;
        if (activeStyle <= 0) {
            activeStyle = game.styleActive;
        }

        float left = parent.J(8);
        com.badlogic.gdx.scenes.scene2d.b firstButton = createStyleButton(slot, parent.H() * 0.05F + left, parent.L(2) - parent.w() * 0.1F, buttonSize, 10, null, 0, activeStyle == 0, 0);
        float rowY = firstButton.L(1);
        float rowStart = firstButton.J(8);
        float step = buttonSize * 1.1F;
        float nextX = rowStart + step;
        int column = 1;

        for (int styleIndex = 1; styleIndex < count; styleIndex++) {
            RunnerGame.assetLoader.loadTexture("balls/style_" + styleIndex + ".png", "style_" + styleIndex);
            // Blocks until the texture is ready, because getTexture is called on the next line.
            RunnerGame.assetLoader.finishLoading();
            createStyleButton(slot, nextX, rowY, buttonSize, 8, new i(this.game.getTexture("style_" + styleIndex)), this.game.goldForStyle[styleIndex], styleIndex == activeStyle, styleIndex);
            column++;
            if (column > 5) {
                rowY -= 1.15F * buttonSize;
                nextX = firstButton.J(8);
                column = 0;
            } else {
                nextX += step;
            }
        }

    }

    /**
     * Builds pack frame packIndex (0 to 3) side by side at a pitch of 1.2 frame widths. Each frame
     * has a buy button and a slowly rotating half-transparent glow.
     */
    void buildShopItem(final ItemSlot parent, int packIndex) {
        float frameHeight = parent.parentWindow.w() * 0.65F;
        float frameWidth = 0.7F * frameHeight;
        float frameX = parent.parentWindow.J(8) + parent.parentWindow.H() * 0.045F + packIndex * (1.2F * frameWidth);
        com.badlogic.gdx.scenes.scene2d.ui.b frame = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(game.getTexture("shopWindow"), 840, 1026, 184, 280));
        frame.l0(frameWidth, frameHeight);
        frame.h0(frameX, parent.parentWindow.L(2) - parent.parentWindow.H() * 0.035F, 10);
        parent.contents.s0(frame);
        float buttonWidth = frameWidth * 0.9F;
        com.badlogic.gdx.scenes.scene2d.ui.b buyButton = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(game.getTexture("shopWindow"), 0, 1301, 283, 112));
        buyButton.l0(buttonWidth, buttonWidth / 2.52F);
        buyButton.h0(frame.J(1), parent.parentWindow.L(4) + parent.parentWindow.w() * 0.15F, 1);
        parent.contents.s0(buyButton);
        com.badlogic.gdx.scenes.scene2d.b glow = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(game.getTexture("shopWindow"), 230, 1422, 331, 331));
        glow.l0(frame.H(), frame.H());
        glow.e0(1);
        glow.h0(frame.J(1), frame.L(1), 1);
        glow.Z(1.0F, 1.0F, 1.0F, 0.5F);
        // Rotates the glow by -30 degrees each second, repeating without end.
        glow.i(com.badlogic.gdx.scenes.scene2d.actions.a_2.d(com.badlogic.gdx.scenes.scene2d.actions.a_2.j(-30.0F, 1.0F)));
        parent.contents.s0(glow);
        switch (packIndex) {
            case 0:
                buildStylePack(parent, frame, buyButton);
                break;
            case 1:
                buildBundlePack(parent, frame, buyButton);
                break;
            case 2:
                buildCoinPack(parent, frame, buyButton);
                break;
            case 3:
                buildRemoveAdsPack(parent, frame, buyButton);
        }
    }

    /**
     * Creates the selector for a ball button. Any selector shown before is hidden, because
     * selectedBallWindow always tracks the last one shown.
     */
    void showBallSelector(final ItemSlot slot, final com.badlogic.gdx.scenes.scene2d.ui.b button) {
        if (this.selectedBallWindow != null) {
            selectedBallWindow.o0(false);
        }

        slot.selectorImage = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(game.getTexture("shopWindow"), 372, 583, 89, 60));
        slot.selectorImage.l0(button.H() * 0.4F, button.H() * 0.3F);
        this.moveBallSelector(slot, button);
        slot.selectorImage.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);
        slot.contents.s0(slot.selectorImage);
        this.selectedBallWindow = slot.selectorImage;
    }

    void showStyleSelector(ItemSlot slot, com.badlogic.gdx.scenes.scene2d.ui.b button) {
        if (this.selectedStyleWindow != null) {
            this.selectedStyleWindow.o0(false);
        }

        slot.selectorImage = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(game.getTexture("shopWindow"), 372, 583, 89, 60));
        slot.selectorImage.l0(button.H() * 0.4F, button.H() * 0.3F);
        this.moveStyleSelector(slot, button);
        slot.selectorImage.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);
        slot.contents.s0(slot.selectorImage);
        this.selectedStyleWindow = slot.selectorImage;
    }

    /**
     * Rebuilds the action button under the preview. Nothing is shown for the active ball, an owned
     * ball (value 0) or a value of 30000 or more. Otherwise it shows "take" with a rating bonus
     * when allowed, or "try" when the star level is too low.
     */
    void updateBallPrice(final ItemSlot parent, final com.badlogic.gdx.scenes.scene2d.ui.b button, final int ballIndex) {
        if (parent.priceGroup != null) {
            parent.priceGroup.T();
        }

        boolean canTake = false;
        int activeIndex = game.pendingSkinIndex >= 0 ? game.pendingSkinIndex : game.maskActive;
        if (activeIndex != ballIndex) {
            int[] stars = game.maskStars;
            if (stars[ballIndex] != 0) {
                if (stars[ballIndex] < 30000) {
                    float buttonHeight = parent.scale * 0.35F;
                    // Gold skins (index above 13) get a bigger button: ×1.25 when the value is
                    // above 1, ×1.2 otherwise.
                    if (ballIndex > 13) {
                        if (stars[ballIndex] > 1) {
                            buttonHeight *= 1.25F;
                        } else {
                            buttonHeight *= 1.2F;
                        }
                    }

                    // The rating icon and label are created once per slot. They are then only
                    // shown or hidden until the slot goes back to the no-button state.
                    if (parent.ratingImage == null) {
                        parent.ratingImage = new com.badlogic.gdx.scenes.scene2d.ui.b(RunnerGame.assetLoader.getTexture("ratingicon"));
                        float iconSize = 0.4F * buttonHeight;
                        parent.ratingImage.l0(iconSize, iconSize);
                        parent.ratingImage.h0(parent.position.b + 0.5F * buttonHeight, parent.parentWindow.L(4) + parent.parentWindow.w() * 0.28F, 1);
                        parent.contents.s0(parent.ratingImage);
                        parent.ratingLabel = new GraphLabel(RunnerGame.arialBlackFont, "");
                        parent.ratingLabel.j0(0.6F);
                        parent.ratingLabel.h0(parent.ratingImage.J(8) - 8.0F, parent.ratingImage.L(1), 16);
                        parent.contents.s0(parent.ratingLabel);
                    }

                    float buttonY = parent.parentWindow.L(4) + parent.parentWindow.w() * 0.18F;
                    String text;
                    // Same rule as ShopAdListener: value 1 is always takeable, and otherwise
                    // totalBallLevel must reach the value.
                    if (game.maskStars[ballIndex] > game.totalBallLevel && game.maskStars[ballIndex] != 1) {
                        parent.ratingImage.o0(false);
                        parent.ratingLabel.o0(false);
                        text = game.getLocalizedString("tryStr");
                    } else {
                        parent.ratingImage.o0(true);
                        parent.ratingLabel.o0(true);
                        if (ballIndex > 13) {
                            parent.ratingLabel.setText("+2000");
                        } else {
                            // Bonus grows with the index. Example: skin 5 shows +500.
                            parent.ratingLabel.setText("+" + ballIndex * 100);
                        }
                        text = game.getLocalizedString("takeStr");
                        buttonY = parent.parentWindow.L(4) + parent.parentWindow.w() * 0.14F;
                        canTake = true;
                    }

                    parent.priceGroup = new com.badlogic.gdx.scenes.scene2d.e();
                    com.badlogic.gdx.scenes.scene2d.b priceButton = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(game.getTexture("shopWindow"), 0, 1301, 283, 112));
                    priceButton.l0(2.57F * buttonHeight, buttonHeight);
                    priceButton.h0(parent.position.b, buttonY, 1);
                    parent.priceGroup.s0(priceButton);
                    float iconHeight = priceButton.w() * 0.45F;
                    com.badlogic.gdx.scenes.scene2d.b videoIcon = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(game.getTexture("shopWindow"), 371, 497, 100, 84));
                    videoIcon.l0(1.2F * iconHeight, iconHeight);
                    if (game.getLanguage() == 0 && !canTake) {
                        videoIcon.h0(priceButton.J(8) + priceButton.H() * 0.06F, priceButton.L(1) + priceButton.w() * 0.05F, 8);
                    } else {
                        videoIcon.h0(priceButton.J(8) + priceButton.H() * 0.15F, priceButton.L(1) + priceButton.w() * 0.05F, 8);
                    }
                    videoIcon.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);
                    parent.priceGroup.s0(videoIcon);

                    GraphLabel priceLabel = new GraphLabel(RunnerGame.arialBlackFont, text);
                    float textOffset = 10.0F;
                    if (game.getLanguage() == 0) {
                        if (!canTake) {
                            textOffset = 6.0F;
                            priceLabel.j0(0.53F);
                        } else {
                            priceLabel.j0(0.55F);
                        }
                    } else {
                        priceLabel.j0(0.55F);
                    }
                    priceLabel.h0(videoIcon.J(16) + textOffset, videoIcon.L(1), 8);
                    priceLabel.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);
                    parent.priceGroup.s0(priceLabel);
                    parent.contents.s0(parent.priceGroup);
                    priceButton.j(new com.badlogic.gdx.scenes.scene2d.utils.b() {
                        @Override
                        public void l(com.badlogic.gdx.scenes.scene2d.f event, float x, float y) {
                            // The press only stores the target. The unlock itself happens in
                            // ShopAdListener when the reward arrives.
                            game.showAdPlacement();
                            if (videoReady) {
                                pendingPurchase.target = parent;
                                pendingPurchase.targetImage = button;
                                pendingPurchase.targetIndex = ballIndex;
                                game.resetAdPlacement();
                            } else {
                                game.setStatusText(game.getLocalizedString("noVideoStr"));
                            }

                        }
                    });
                } else {
                    if (parent.ratingImage != null) {
                        parent.ratingImage.o0(false);
                    }
                    if (parent.ratingLabel != null) {
                        parent.ratingLabel.o0(false);
                    }
                }
                return;
            }
        }

        // No button for this ball. The rating icon reference is dropped so the next priced ball
        // creates it again.
        if (parent.ratingImage != null) {
            parent.ratingImage.o0(false);
            parent.ratingLabel.o0(false);
            parent.ratingImage = null;
        }

        parent.priceGroup = null;
    }

    /**
     * Style version of the price panel. "Take" with the coin price and rating bonus when gold is
     * enough, otherwise "try" with a video icon. The button is handled by BuyStyleListener.
     */
    void updateStylePrice(final ItemSlot parent, com.badlogic.gdx.scenes.scene2d.ui.b button, int styleIndex) {
        if (parent.priceGroup != null) {
            parent.priceGroup.T();
        }

        boolean canBuy = false;
        // Here only a negative lastRewardDay falls back to styleActive, while buildStyleGrid also
        // falls back on 0.
        int activeStyle = game.lastRewardDay >= 0 ? game.lastRewardDay : game.styleActive;
        if (activeStyle != styleIndex && game.goldForStyle[styleIndex] != 0) {
            float buttonHeight = parent.scale * 0.35F;
            if (parent.ratingImage == null) {
                parent.ratingImage = new com.badlogic.gdx.scenes.scene2d.ui.b(RunnerGame.assetLoader.getTexture("ratingicon"));
                float iconSize = 0.4F * buttonHeight;
                parent.ratingImage.l0(iconSize, iconSize);
                parent.ratingImage.h0(parent.position.b + 0.5F * buttonHeight, parent.parentWindow.L(4) + parent.parentWindow.w() * 0.28F, 1);
                parent.contents.s0(parent.ratingImage);
                parent.ratingLabel = new GraphLabel(RunnerGame.arialBlackFont, "");
                parent.ratingLabel.j0(0.6F);
                parent.ratingLabel.h0(parent.ratingImage.J(8) - 8.0F, parent.ratingImage.L(1), 16);
                parent.contents.s0(parent.ratingLabel);
            }

            float buttonY = parent.parentWindow.L(4) + parent.parentWindow.w() * 0.14F;
            String text;
            if (game.goldForStyle[styleIndex] <= game.gold) {
                parent.ratingImage.o0(true);
                parent.ratingLabel.o0(true);
                parent.ratingLabel.setText("+" + game.goldBonusPerStyle);
                text = game.getLocalizedString("takeStr");
                buttonY = parent.parentWindow.L(4) + parent.parentWindow.w() * 0.14F;
                canBuy = true;
            } else {
                parent.ratingImage.o0(false);
                parent.ratingLabel.o0(false);
                text = game.getLocalizedString("tryStr");
            }

            parent.priceGroup = new com.badlogic.gdx.scenes.scene2d.e();
            com.badlogic.gdx.scenes.scene2d.b priceButton = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(game.getTexture("shopWindow"), 0, 1301, 283, 112));
            priceButton.l0(2.57F * buttonHeight, buttonHeight);
            priceButton.h0(parent.position.b, buttonY, 1);
            parent.priceGroup.s0(priceButton);
            float iconHeight = priceButton.w() * 0.45F;
            float coinY = priceButton.L(1) - priceButton.w() * 0.08F;
            com.badlogic.gdx.scenes.scene2d.b textAnchor;
            if (!canBuy) {
                textAnchor = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(game.getTexture("shopWindow"), 371, 497, 100, 84));
                textAnchor.l0(1.2F * iconHeight, iconHeight);
                textAnchor.h0(priceButton.J(8) + priceButton.H() * 0.06F, priceButton.L(1) + priceButton.w() * 0.05F, 8);
                textAnchor.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);
                parent.priceGroup.s0(textAnchor);
                coinY = priceButton.L(2) + priceButton.w() * 0.3F;
            } else {
                textAnchor = null;
            }

            com.badlogic.gdx.scenes.scene2d.b coinIcon = new com.badlogic.gdx.scenes.scene2d.ui.b(RunnerGame.assetLoader.getTexture("goldicon"));
            float coinSize = iconHeight * 0.7F;
            coinIcon.l0(coinSize, coinSize);
            coinIcon.h0(priceButton.J(16) - priceButton.H() * 0.25F, coinY, 16);
            coinIcon.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);
            // When buying is possible the coin icon is the anchor. Otherwise it is the video icon,
            // and the coin moves above the button.
            if (canBuy) {
                textAnchor = coinIcon;
            }
            parent.priceGroup.s0(coinIcon);

            GraphLabel goldLabel = new GraphLabel(RunnerGame.arialBlackFont, "" + game.goldForStyle[styleIndex]);
            float textOffset = 6.0F;
            goldLabel.h0(coinIcon.J(8) - 6.0F, coinIcon.L(1), 16);
            goldLabel.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);
            goldLabel.j0(0.6F);
            parent.priceGroup.s0(goldLabel);

            GraphLabel actionLabel = new GraphLabel(RunnerGame.arialBlackFont, text);
            if (game.getLanguage() == 0) {
                if (!canBuy) {
                    actionLabel.j0(0.52F);
                } else {
                    actionLabel.j0(0.53F);
                    textOffset = 10.0F;
                }
            } else {
                actionLabel.j0(0.53F);
                textOffset = 10.0F;
            }

            if (canBuy) {
                actionLabel.h0(priceButton.J(1), priceButton.L(1) + priceButton.w() * 0.27F, 1);
            } else {
                actionLabel.h0(textAnchor.J(16) + textOffset, textAnchor.L(1), 8);
            }

            actionLabel.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);
            parent.priceGroup.s0(actionLabel);
            parent.contents.s0(parent.priceGroup);
            priceButton.j(new BuyStyleListener(this, styleIndex, parent, button));
        } else {
            if (parent.ratingImage != null) {
                parent.ratingImage.o0(false);
                parent.ratingLabel.o0(false);
                parent.ratingImage = null;
            }

            parent.priceGroup = null;
        }

    }

    /**
     * Switches the selected tab. The old card slides down and turns one colour, the new one slides
     * up by a fifth of its card height over 0.2 s. Only the new tab's page stays on the stage.
     */
    void showTab(final ItemSlot tab) {
        float shift = tab.contentGroup.C0(0).w() / 5.0F;
        if (this.selectedItem != null) {
            Iterator previousActors = this.selectedItem.contentGroup.D0().iterator();

            while (previousActors.hasNext()) {
                com.badlogic.gdx.scenes.scene2d.b actor = (com.badlogic.gdx.scenes.scene2d.b) previousActors.next();
                actor.i(com.badlogic.gdx.scenes.scene2d.actions.a_2.e(0.0F, -shift, 0.2F));
                actor.a0(com.badlogic.gdx.graphics.b.f);
            }

            if (this.selectedItem.contents != null) {
                this.selectedItem.contents.T();
            }
        }

        this.selectedItem = tab;
        Iterator actors = this.selectedItem.contentGroup.D0().iterator();

        while (actors.hasNext()) {
            com.badlogic.gdx.scenes.scene2d.b actor = (com.badlogic.gdx.scenes.scene2d.b) actors.next();
            actor.i(com.badlogic.gdx.scenes.scene2d.actions.a_2.e(0.0F, shift, 0.2F));
            actor.a0(com.badlogic.gdx.graphics.b.e);
        }

        if (this.selectedItem.contents != null) {
            this.stage.D(this.selectedItem.contents);
        }

    }

    /**
     * Moves an existing selector onto the button. Removing and re-adding it makes it the last
     * child of the page, so it draws on top. It creates one if the slot has none.
     */
    void moveBallSelector(ItemSlot selectedShop, com.badlogic.gdx.scenes.scene2d.ui.b button) {
        if (selectedShop.selectorImage != null) {
            selectedShop.selectorImage.h0(button.J(1) + button.H() * 0.2F, button.L(1) + button.H() * 0.2F, 12);
            if (this.selectedBallWindow != selectedShop.selectorImage) {
                if (this.selectedBallWindow != null) {
                    selectedBallWindow.o0(false);
                }

                selectedBallWindow = selectedShop.selectorImage;
            }

            this.selectedBallWindow.o0(true);
            selectedShop.selectorImage.T();
            selectedShop.contents.s0(selectedShop.selectorImage);
        } else {
            showBallSelector(selectedShop, button);
        }

    }

    /**
     * Style counterpart of moveBallSelector, tracked separately in selectedStyleWindow.
     */
    void moveStyleSelector(ItemSlot selectedShop, com.badlogic.gdx.scenes.scene2d.ui.b button) {
        if (selectedShop.selectorImage != null) {
            selectedShop.selectorImage.h0(button.J(1) + button.H() * 0.2F, button.L(1) + button.H() * 0.2F, 12);
            if (selectedStyleWindow != selectedShop.selectorImage) {
                if (selectedStyleWindow != null) {
                    selectedStyleWindow.o0(false);
                }

                selectedStyleWindow = selectedShop.selectorImage;
            }

            selectedStyleWindow.o0(true);
            selectedShop.selectorImage.T();
            selectedShop.contents.s0(selectedShop.selectorImage);
        } else {
            showStyleSelector(selectedShop, button);
        }

    }

    /**
     * Replaces the preview ball with ballIndex in styleIndex. The sound only plays when a previous
     * preview existed. The texture is loaded on first use, and the price panel is refreshed last.
     */
    void selectBall(final ItemSlot parent, com.badlogic.gdx.scenes.scene2d.ui.b button, int ballIndex, int styleIndex) {
        if (parent.ballActor != null) {
            RunnerGame.setSoundByNameVolume("openmenu", 0.5F);
            parent.ballActor.T();
            parent.ballActor.w0();
        }

        com.badlogic.gdx.graphics.m ballTexture = RunnerGame.assetLoader.getOrLoadTexture("balls/ball_" + ballIndex + ".png", "ball_" + ballIndex);
        parent.ballActor = new BallActor(this.game, parent.position, parent.scale, ballTexture, ballIndex, styleIndex, null);
        parent.contents.s0(parent.ballActor);
        updateBallPrice(parent, button, ballIndex);
    }

    /**
     * Highlights the button and previews the ball. Only a user click on an owned ball (value 0)
     * makes it active. maskActive changes here but is not saved.
     */
    void chooseBall(final ItemSlot slot, com.badlogic.gdx.scenes.scene2d.ui.b button, int ballIndex, boolean byUser) {
        if (slot.selectedImage != null) {
            slot.selectedImage.u0(new com.badlogic.gdx.scenes.scene2d.utils.g(this.normalBallRegion));
        }

        slot.selectedImage = button;
        slot.selectedIndex = ballIndex;
        button.u0(new com.badlogic.gdx.scenes.scene2d.utils.g(this.selectedRegion));
        this.selectBall(slot, button, ballIndex, 0);
        if (game.maskStars[ballIndex] == 0 && byUser) {
            game.maskActive = ballIndex;
            this.moveBallSelector(slot, button);
        }

    }

    /**
     * Highlights a style. A free style clicked by the user becomes active and saved, and its
     * texture replaces "styleActive". A tried style (lastRewardDay > 0) loads its own texture
     * without being saved.
     */
    void chooseStyle(ItemSlot style, com.badlogic.gdx.scenes.scene2d.ui.b button, int styleIndex, boolean byUser) {
        if (style.selectedImage != null) {
            style.selectedImage.u0(new com.badlogic.gdx.scenes.scene2d.utils.g(this.normalBallRegion));
        }

        style.selectedImage = button;
        button.u0(new com.badlogic.gdx.scenes.scene2d.utils.g(this.selectedRegion));
        int ballIndex = game.maskActive;
        if (game.pendingSkinIndex >= 0) {
            ballIndex = game.pendingSkinIndex;
        }

        if (game.goldForStyle[styleIndex] == 0 && byUser) {
            game.styleActive = styleIndex;
            // Choosing an owned style ends any trial style.
            game.lastRewardDay = -1;
            this.moveStyleSelector(style, button);
            // replaceMode is switched on only around the replace and finishLoading calls.
            RunnerGame.assetLoader.replaceMode = true;
            if (styleIndex > 0) {
                RunnerGame.assetLoader.replaceTexture("balls/style_" + game.styleActive + ".png", "styleActive");
            }

            RunnerGame.assetLoader.finishLoading();
            RunnerGame.assetLoader.replaceMode = false;
            game.saveSettings();
        } else if (game.lastRewardDay > 0) {
            RunnerGame.assetLoader.replaceMode = true;
            if (styleIndex > 0) {
                RunnerGame.assetLoader.replaceTexture("balls/style_" + game.lastRewardDay + ".png", "styleActive");
            }

            RunnerGame.assetLoader.finishLoading();
            RunnerGame.assetLoader.replaceMode = false;
        }

        this.selectBall(style, button, ballIndex, styleIndex);
    }

    @Override
    public void enter() {
        // The screen is built only when the background loads.
        if (!loadBackground()) {
            com.badlogic.gdx.h.a.e();
        } else {
            com.badlogic.gdx.scenes.scene2d.b fadeout = new com.badlogic.gdx.scenes.scene2d.ui.b(RunnerGame.assetLoader.getTexture("fadeback"));
            fadeout.l0(RunnerGame.worldWidth, 853.0F);
            stage.D(fadeout);

            com.badlogic.gdx.scenes.scene2d.b backButton = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(game.getTexture("levelsButtons"), 256, 0, 128, 128));
            backButton.l0(94.77778F, 94.77778F);
            backButton.h0(backButton.H() * 0.7F, 853.0F - backButton.w() * 0.7F, 1);
            backButton.j(new com.badlogic.gdx.scenes.scene2d.utils.b() {
                @Override
                public void l(com.badlogic.gdx.scenes.scene2d.f event, float x, float y) {
                    handler.popState();
                    if (game.showFullscreenShopQuit) {
                        game.showInterstitialAd("full");
                    }

                }
            });
            stage.D(backButton);

            normalBallRegion = new i(game.getTexture("shopWindow"), 861, 861, 163, 163);
            selectedRegion = new i(game.getTexture("shopWindow"), 843, 678, 181, 181);

            // gold section
            com.badlogic.gdx.scenes.scene2d.b coinImage = new com.badlogic.gdx.scenes.scene2d.ui.b(RunnerGame.assetLoader.getTexture("goldicon"));
            coinImage.l0(50.0F, 50.0F);
            coinImage.h0(RunnerGame.halfWorldWidth / 0.9F, 818.0F, 1);
            stage.D(coinImage);

            coinLabel = new GraphLabel(RunnerGame.arialBlackFont, "" + this.game.gold);
            coinLabel.j0(0.7F);
            coinLabel.h0(coinImage.I() + coinImage.H() + 5.0F, coinImage.K() + coinImage.w() / 2.0F, 8);
            coinLabel.Z(1.0F, 1.0F, 1.0F, 0.9F);
            stage.D(coinLabel);

            // star section
            com.badlogic.gdx.scenes.scene2d.b starImage = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(RunnerGame.assetLoader.getTexture("starIcon")));
            starImage.l0(50.0F, 50.0F);
            starImage.h0(RunnerGame.halfWorldWidth / 3.0F, 818.0F, 1);
            stage.D(starImage);

            GraphLabel starsLabel = new GraphLabel(RunnerGame.arialBlackFont, "" + this.game.totalBallLevel);
            starsLabel.j0(0.7F);
            starsLabel.h0(starImage.I() + starImage.H() + 5.0F, starImage.K() + starImage.w() / 2.0F, 8);
            starsLabel.Z(1.0F, 1.0F, 1.0F, 0.9F);
            stage.D(starsLabel);

            // rating section
            com.badlogic.gdx.scenes.scene2d.b rankImage = new com.badlogic.gdx.scenes.scene2d.ui.b(RunnerGame.assetLoader.getTexture("ratingicon"));
            rankImage.l0(50.0F, 50.0F);
            rankImage.h0(RunnerGame.halfWorldWidth / 1.5F, 818.0F, 1);
            stage.D(rankImage);

            this.ratingLabel = new GraphLabel(RunnerGame.arialBlackFont, "" + game.points);
            ratingLabel.j0(0.7F);
            ratingLabel.h0(rankImage.I() + rankImage.H() + 5.0F, rankImage.K() + rankImage.w() / 2.0F, 8);
            ratingLabel.Z(1.0F, 1.0F, 1.0F, 0.9F);
            stage.D(ratingLabel);

            // restore purchase section
            if (game.billing != null && !game.unlockedAll && !RunnerGame.isGameRunning) {
                com.badlogic.gdx.scenes.scene2d.b restoreButton = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(game.getTexture("shopWindow"), 0, 1301, 283, 112));
                restoreButton.l0(260.0F, 80.0F);
                restoreButton.h0(RunnerGame.worldWidth - 30.0F, 843.0F, 18);
                stage.D(restoreButton);

                // Two-line label for the restore button.
                GraphLabel restoreLabel = new GraphLabel(RunnerGame.arialBlackFont, "\u0432\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c");
                restoreLabel.j0(0.4F);
                restoreLabel.h0(restoreButton.J(1), restoreButton.L(1) + restoreButton.w() * 0.25F, 1);
                restoreLabel.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);
                stage.D(restoreLabel);

                GraphLabel purchasesLabel = new GraphLabel(RunnerGame.arialBlackFont, "\u043f\u043e\u043a\u0443\u043f\u043a\u0438");
                purchasesLabel.j0(0.4F);
                purchasesLabel.h0(restoreButton.J(1), restoreButton.L(1) - restoreButton.w() * 0.05F, 1);
                purchasesLabel.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);
                stage.D(purchasesLabel);
                restoreButton.j(new com.badlogic.gdx.scenes.scene2d.utils.b() {
                    @Override
                    public void l(com.badlogic.gdx.scenes.scene2d.f event, float x, float y) {
                        // Registers a listener only while not everything is unlocked. Each
                        // purchase it gets is passed to handlePurchase and the coin count is
                        // refreshed.
                        if (!game.unlockedAll) {
                            game.setPurchaseListener(new RunnerGame.PurchaseListener() {
                                @Override
                                public void onPurchase(com.badlogic.gdx.pay.i transaction) {
                                    game.handlePurchase(transaction);
                                    coinLabel.setText("" + game.gold);
                                }
                            });
                        }

                    }
                });
            }

            this.layoutShop();
        }
        this.game.hideBannerAd();
    }

    @Override
    public void update(float delta) {
        // The first frame after the screen is built skips stage.C.
        if (!this.firstFrame) {
            this.stage.C(delta);
        } else {
            this.firstFrame = false;
        }

    }

    @Override
    public void enterUnused() {
        this.stage.dispose();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void render() {
        this.stage.S();
    }

    /**
     * Combined price used as the struck-out price: bundle plus twice the coins pack. Example: 2.0
     * + 2 × 1.5 gives "5.0" plus the currency suffix. A total of 0 or below shows "5$".
     */
    String getPriceText() {
        float total = this.game.getPriceValue(RunnerGame.bundlePackId) + 0.0F + this.game.getPriceValue(RunnerGame.coinsPackId) * 2.0F;
        if (total <= 0.0F) {
            return "5$";
        }
        return total + this.game.getCurrencySuffix(RunnerGame.bundlePackId);
    }

    void addPurchaseButton(ItemSlot slot, com.badlogic.gdx.scenes.scene2d.ui.b button, final String productId, boolean removesAds) {
        // Shown only with billing, outside a running game and with a known price. Products that
        // remove ads are shown only while ads are still on.
        if (this.game.billing != null && (this.game.adsEnabled || !removesAds) && !RunnerGame.isGameRunning) {
            String price = this.game.getPriceText(productId);
            if (price != null) {
                if (productId.equals(RunnerGame.specialPackId)) {
                    // old price, struck through
                    GraphLabel oldPriceLabel = new GraphLabel(RunnerGame.railwayFont, this.getPriceText());
                    oldPriceLabel.j0(0.45F);
                    oldPriceLabel.a0(com.badlogic.gdx.graphics.b.i);
                    oldPriceLabel.h0(button.J(1), button.L(1) + button.w() * 0.27F, 1);
                    oldPriceLabel.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);
                    slot.contents.s0(oldPriceLabel);
                    com.badlogic.gdx.scenes.scene2d.b strikeLine = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(this.game.getTexture("shopWindow"), 185, 1780, 128, 5));
                    strikeLine.l0(button.H() * 0.6F, 3.0F);
                    strikeLine.h0(button.J(1), button.L(1) + button.w() * 0.27F, 1);
                    slot.contents.s0(strikeLine);
                } else {
                    GraphLabel justLabel = new GraphLabel(RunnerGame.arialBlackFont, this.game.getLocalizedString("justStr"));
                    justLabel.j0(0.45F);
                    justLabel.h0(button.J(1), button.L(1) + button.w() * 0.27F, 1);
                    justLabel.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);
                    slot.contents.s0(justLabel);
                }

                GraphLabel priceLabel = new GraphLabel(RunnerGame.arialBlackFont, price);
                priceLabel.j0(0.45F);
                priceLabel.h0(button.J(1), button.L(1) - button.w() * 0.08F, 1);
                priceLabel.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);
                slot.contents.s0(priceLabel);
                button.j(new com.badlogic.gdx.scenes.scene2d.utils.b() {
                    @Override
                    public void l(com.badlogic.gdx.scenes.scene2d.f event, float x, float y) {
                        // The purchase result arrives later through this listener, which refreshes
                        // the coin label.
                        game.addPurchaseListener(productId, new RunnerGame.PurchaseListener() {
                            @Override
                            public void onPurchase(com.badlogic.gdx.pay.i transaction) {
                                game.handlePurchase(transaction);
                                coinLabel.setText("" + game.gold);
                            }
                        });
                    }
                });
            }
        }

    }

    void layoutShop() {
        com.badlogic.gdx.scenes.scene2d.ui.b shopWindow = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(this.game.getTexture("shopWindow"), 0, 0, 1024, 496));
        shopWindow.l0(1307.9333F, 568.6667F);
        shopWindow.h0(RunnerGame.halfWorldWidth, RunnerGame.worldCenterY - 28.433334F, 1);

        // The packs tab and its page exist only under the same billing condition, so packItem can
        // stay null.
        if (this.game.billing != null && !RunnerGame.isGameRunning) {
            this.packItem = this.createTab(shopWindow, 0, null, 0.0F, this.game.getLocalizedString("packStr"));
        }

        this.skinsItem = this.createTab(shopWindow, 1, new i(this.game.getTexture("shopWindow"), 2, 1636, 161, 154), 0.15F, this.game.getLocalizedString("skinsStr"));
        // Uses the same title string as the skins tab.
        this.ballsItem = this.createTab(shopWindow, 2, new i(RunnerGame.assetLoader.getTexture("goldpurchase"), 0, 6, 128, 135), 0.35F, this.game.getLocalizedString("skinsStr"));
        this.styleItem = this.createTab(shopWindow, 3, null, 0.0F, this.game.getLocalizedString("styleStr"));

        this.stage.D(shopWindow);
        if (this.game.billing != null && !RunnerGame.isGameRunning) {
            this.clearDetail(shopWindow, this.packItem);
        }

        this.buildPresentPage(shopWindow, this.skinsItem);
        this.buildBallsPage(shopWindow, this.ballsItem);
        this.buildStylesPage(shopWindow, this.styleItem);

        RunnerGame runnerGame = this.game;
        // Opens on packs unless all of these hold: skins-first is set, star level reaches skin 1's
        // value, masks are shown first, skin 0 is active and nothing is pending. Without a packs
        // tab it always opens on skins.
        if ((!runnerGame.showSkinsFirst || runnerGame.totalBallLevel < runnerGame.getMaskStars(1) || !this.game.firstShowMasks || this.game.maskActive != 0 || this.game.pendingSkinIndex > 0) && this.packItem != null) {
            this.showTab(this.packItem);
        } else {
            this.showTab(this.skinsItem);
        }

    }

    /**
     * Adds the background image or returns false when it cannot be loaded. The source height is
     * 1024 / screenScale. Example: screenScale 2 gives a 512-pixel-high region.
     */
    public final boolean loadBackground() {
        int regionHeight = (int) (1024.0F / RunnerGame.screenScale);
        com.badlogic.gdx.graphics.m background = this.getRegion("levelsback");
        if (background == null) {
            com.badlogic.gdx.h.a.e();
            return false;
        } else {
            com.badlogic.gdx.scenes.scene2d.b backgroundImage = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(background, 0, 0, background.O(), regionHeight));
            backgroundImage.l0(RunnerGame.worldWidth, 853.0F);
            this.stage.D(backgroundImage);
            return true;
        }
    }

    private void addHintText(String text, ItemSlot slot, com.badlogic.gdx.scenes.scene2d.ui.b parentWindow, int index) {
        this.addDescription(text, slot, parentWindow, index, 0.4F);
    }

    /**
     * State of one tab: its card, its page, the preview ball and its position and scale, the
     * current selection and the price panel.
     */
    static final class ItemSlot {
        com.badlogic.gdx.math.m position;
        com.badlogic.gdx.scenes.scene2d.ui.b ratingImage;
        GraphLabel ratingLabel;
        com.badlogic.gdx.scenes.scene2d.ui.b parentWindow = null;
        // tab card
        com.badlogic.gdx.scenes.scene2d.e contentGroup = null;
        com.badlogic.gdx.scenes.scene2d.ui.b selectedImage = null;
        int selectedIndex = -1;
        // page shown while the tab is selected
        com.badlogic.gdx.scenes.scene2d.e contents = null;
        com.badlogic.gdx.scenes.scene2d.ui.b selectorImage = null;
        BallActor ballActor = null;
        /**
         * Placeholder preview scale. The page builders replace it with a size derived from the
         * window.
         */
        float scale = 10.0F;
        com.badlogic.gdx.scenes.scene2d.e priceGroup = null;

        private ItemSlot() {}
    }
}
