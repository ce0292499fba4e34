/*
 * Builds and runs the shop screen on one libGDX stage: a header of gold, star and rating counts,
 * up to four tab cards over a shop window, and one page Group per tab. Each tab is an ItemSlot
 * whose page is built in layoutShop, attached only while showTab has it open, and rebuilt whole
 * after a purchase. On ball and style pages a grid click highlights a button, selectBall redraws
 * the preview at the slot's stored position and scale, and the price methods replace the slot's
 * button. Game fields maskActive, pendingSkinIndex, styleActive and trialStyle decide which ball
 * and style are active, and reward listeners change them.
 */
package com.raldavik.mkenin.runner.states;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Align;
import com.raldavik.mkenin.runner.GameServices;
import com.raldavik.mkenin.runner.RunnerGame;
import com.raldavik.mkenin.runner.entities.BallActor;
import com.raldavik.mkenin.runner.graph.GraphLabel;
import com.raldavik.mkenin.runner.handlers.StateStack;

import java.util.Iterator;
import java.util.Random;

public final class ShopScreen extends AbstractState {
    /**
     * Owns every actor of the screen; the constructor makes it the input processor and exit
     * disposes it.
     */
    private Stage stage;
    /**
     * The one ball selector marker left visible, shared by the skins page and the gold page, so
     * showing a marker on one page hides the marker on the other.
     */
    com.badlogic.gdx.scenes.scene2d.ui.Image selectedBallWindow;
    /**
     * Style counterpart of selectedBallWindow, kept apart so ball and style markers are hidden
     * independently.
     */
    com.badlogic.gdx.scenes.scene2d.ui.Image selectedStyleWindow;
    GraphLabel coinLabel;
    GraphLabel ratingLabel;
    private boolean firstFrame;
    /**
     * Frame drawn behind unselected grid buttons; selectedRegion is the highlighted frame. Both
     * are set in init before layoutShop builds any button, since the button builders, chooseBall
     * and chooseStyle read them.
     */
    TextureRegion normalBallRegion;
    TextureRegion selectedRegion;

    ItemSlot skinsItem;
    ItemSlot ballsItem;
    ItemSlot styleItem;
    ItemSlot packItem;

    /**
     * Tab whose page is on the stage; null until layoutShop calls showTab. createTab's click
     * handler compares against it so a click on the open tab does nothing.
     */
    private ItemSlot selectedItem = null;
    /**
     * Set by ShopAdListener.onRewardReady and cleared when a reward is paid; every video button
     * checks it and otherwise shows the noVideoStr toast.
     */
    boolean videoReady;

    /**
     * Installed as game.rewardListener by the constructor. onReward applies a skin video to the
     * target that a price button stored in pendingPurchase, either giving the skin or leaving it
     * as a trial in pendingSkinIndex.
     */
    private final class ShopAdListener extends GameServices.RewardListener {
        @Override
        public void onReward(String type, int amount) {
            videoReady = false;
            // pendingSkinIndex is set before the check, so on the trial path the skin stays the
            // current ball for every builder that prefers pendingSkinIndex over maskActive.
            game.pendingSkinIndex = pendingPurchase.targetIndex;
            int requiredStars = game.getMaskStars(game.pendingSkinIndex);
            // A value of 1 means the skin is taken outright. Any other value needs totalStars
            // to reach it. Otherwise the video only lets the player try the skin.
            if (game.totalStars >= requiredStars || requiredStars == 1) {
                // Taken path: the skin becomes maskActive, the trial marker goes back to -1, then
                // resetMaskStars and saveSettings are called. Example: targetIndex 16 whose
                // getMaskStars is 1 is taken whatever totalStars is.
                int maskIndex = game.maskActive = game.pendingSkinIndex;
                game.pendingSkinIndex = -1;
                game.resetMaskStars(maskIndex);
                game.saveSettings();
                // The skin's grid button is set to full white and the page's selector moves onto
                // it.
                pendingPurchase.targetImage.setColor(com.badlogic.gdx.graphics.Color.WHITE);
                moveBallSelector(pendingPurchase.target, pendingPurchase.targetImage);
                ratingLabel.setText("" + game.points);
                // Skins above index 13 are in the gold grid, so that page is rebuilt. Others are in
                // the skins grid.
                if (maskIndex > 13) {
                    refreshBalls(ballsItem);
                    game.trackEvent("runnerball2", "take_Mask_Gold", "take_Mask_Gold");
                } else {
                    refreshPresent(skinsItem);
                    game.trackEvent("runnerball2", "take_Mask", "take_Mask");
                }
            } else {
                // Trial path: pendingSkinIndex keeps the target index, so grids and previews that
                // read it treat the skin as the current ball; only the selector moves here.
                moveBallSelector(pendingPurchase.target, pendingPurchase.targetImage);
                if (game.pendingSkinIndex > 13) {
                    game.trackEvent("runnerball2", "try_Mask_Gold", "try_Mask_Gold");
                } else {
                    game.trackEvent("runnerball2", "try_Mask", "try_Mask");
                }
            }

            // Called again after the reward on both paths, as the click handlers also call it
            // before each video.
            game.registerRewardListener();
        }

        /**
         * The only place in this class that sets videoReady to true.
         */
        @Override
        public void onRewardReady() {
            videoReady = true;
        }
    }

    /**
     * Remembers the slot, grid button and skin index a skin video was started for; ShopAdListener
     * reads it when the reward arrives. The gold-for-video button resets it to null, null and 0.
     */
    private final class PendingPurchase {
        ItemSlot target;
        com.badlogic.gdx.scenes.scene2d.ui.Image targetImage;
        int targetIndex;
    }

    PendingPurchase pendingPurchase = new PendingPurchase();

    /**
     * Creates the stage on a FitViewport of worldWidth by 853 world units and gives it input; the
     * back key is caught instead of reaching the system. Installing ShopAdListener here points
     * game.rewardListener at this screen. No actors are added until init.
     */
    public ShopScreen(StateStack handler) {
        super(handler);
        selectedBallWindow = null;
        selectedStyleWindow = null;
        selectedItem = null;
        firstFrame = true;
        stage = new Stage(new com.badlogic.gdx.utils.viewport.FitViewport(RunnerGame.worldWidth, 853.0F));
        com.badlogic.gdx.Gdx.input.setInputProcessor(stage);
        com.badlogic.gdx.Gdx.input.setCatchBackKey(true);
        game.rewardListener = new ShopAdListener();
    }

    /**
     * Builds one tab card as its own Group added straight to the stage: a background of width by
     * width/2.22, an optional icon and a title. Only the background gets the click listener; icon
     * and label are untouchable so taps on them reach it. Example: a tab width of 304.9 gives a
     * 137.3-high card. Every part starts LIGHT_GRAY, the unselected look that showTab swaps for
     * WHITE. The background is added first, which showTab relies on when it reads getChild(0) for
     * the card height.
     */
    private com.badlogic.gdx.scenes.scene2d.Group createCard(float x, float y, float width, TextureRegion icon, float iconScale, String title, com.badlogic.gdx.scenes.scene2d.utils.ClickListener listener) {
        com.badlogic.gdx.scenes.scene2d.Group contents = new com.badlogic.gdx.scenes.scene2d.Group();
        com.badlogic.gdx.scenes.scene2d.Actor cardBg = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(game.getTexture("shopWindow"), 0, 497, 370, 166));
        cardBg.setSize(width, width / 2.22F);
        int align = Align.center;
        cardBg.setPosition(x, 0.005F * width + y, Align.center);
        com.badlogic.gdx.graphics.Color cardColor = com.badlogic.gdx.graphics.Color.LIGHT_GRAY;
        cardBg.setColor(cardColor);
        cardBg.addListener(listener);
        contents.addActor(cardBg);
        // Icon side is a share of the card width: iconScale 0.15 on a 304.9-wide card gives a 45.7
        // square.
        float iconSize = width * iconScale;
        float labelX = cardBg.getX(Align.center);
        // With no icon the title is centred on the card (Align.center). With an icon it is left-aligned
        // (Align.left), 15 units right of the icon.
        if (icon != null) {
            com.badlogic.gdx.scenes.scene2d.Actor imageCard = new com.badlogic.gdx.scenes.scene2d.ui.Image(icon);
            imageCard.setSize(iconSize, iconSize);
            imageCard.setPosition(cardBg.getX(Align.left) + width * 0.1F, cardBg.getY(Align.top) - cardBg.getHeight() * 0.27F, Align.left);
            imageCard.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
            contents.addActor(imageCard);
            labelX = imageCard.getX(Align.right) + 15.0F;
            align = Align.left;
        }

        GraphLabel cardLabel = new GraphLabel(RunnerGame.arialBlackFont, title);
        cardLabel.setScale(0.6F);
        cardLabel.setPosition(labelX, cardBg.getY(Align.top) - cardBg.getHeight() * 0.26F, align);
        cardLabel.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        cardLabel.setColor(cardColor);
        contents.addActor(cardLabel);
        stage.addActor(contents);
        return contents;
    }

    /**
     * Builds the top of the gold-skins page: a preview frame for the ball, the random-skin button
     * priced at randomSkinPrice and the watch-for-gold button. The preview centre and scale are stored on
     * the slot for BallActor.
     */
    private void buildBallDetail(final com.badlogic.gdx.scenes.scene2d.ui.Image parentItem, final ItemSlot slot) {
        com.badlogic.gdx.scenes.scene2d.Group contents = new com.badlogic.gdx.scenes.scene2d.Group();
        parentItem.getHeight();

        // Example: for the 568.67-high, 1307.93-wide shop window the panel is 346.9 high and
        // 1219.0 wide, placed 45.8 in from the left and from the top; both insets use the window
        // width.
        float panelHeight = parentItem.getHeight() * 0.61F;
        com.badlogic.gdx.graphics.Texture panelTexture = game.getTexture("shopWindow");
        TextureRegion panelRegion = new TextureRegion(panelTexture, 0, 1026, 835, 273);
        com.badlogic.gdx.scenes.scene2d.Actor panel = new com.badlogic.gdx.scenes.scene2d.ui.Image(panelRegion);
        panel.setSize(parentItem.getWidth() * 0.932F, panelHeight);
        panel.setPosition(parentItem.getX(Align.left) + parentItem.getWidth() * 0.035F, parentItem.getY(Align.top) - parentItem.getWidth() * 0.035F, Align.topLeft);
        contents.addActor(panel);

        com.badlogic.gdx.graphics.Texture ballFrame = game.getTexture("shopWindow");
        TextureRegion ballFrameRegion = new TextureRegion(ballFrame, 567, 1301, 234, 233);
        com.badlogic.gdx.scenes.scene2d.Actor ballCard = new com.badlogic.gdx.scenes.scene2d.ui.Image(ballFrameRegion);
        // The ball frame is 90% of the panel height (312.2 in the example), right-aligned 5% of
        // the window width in from its right edge and centred on the panel vertically.
        float ballSize = 0.9F * panelHeight;
        ballCard.setSize(ballSize, ballSize);
        ballCard.setPosition(parentItem.getX(Align.right) - parentItem.getWidth() * 0.05F, panel.getY(Align.center), Align.right);
        contents.addActor(ballCard);

        // scale and position drive selectBall's BallActor and the price buttons of
        // updateBallPrice; a 346.9 panel gives a scale of 242.8.
        slot.scale = panelHeight * 0.7F;
        float ballX = ballCard.getX(Align.center);
        float ballY = ballCard.getY(Align.center);
        slot.position = new com.badlogic.gdx.math.Vector2(ballX, ballY);
        // Both buttons are 23% of the window height (130.8) and 2.52 times as wide (329.6); icons
        // are 40% of the button height (52.3).
        float buttonHeight = parentItem.getHeight() * 0.23F;
        float buttonWidth = 2.52F * buttonHeight;
        float iconSize = 0.4F * buttonHeight;
        com.badlogic.gdx.graphics.Texture randomFrame = game.getTexture("shopWindow");
        TextureRegion randomFrameRegion = new TextureRegion(randomFrame, 0, 1301, 283, 112);
        com.badlogic.gdx.scenes.scene2d.Actor randomBtn = new com.badlogic.gdx.scenes.scene2d.ui.Image(randomFrameRegion);
        randomBtn.setSize(buttonWidth, buttonHeight);
        // The random button is centred 1.2 button widths left of the window centre, 17% up from
        // the window bottom; the ad button is centred 0.15 widths left of the centre on the same
        // row, leaving about 16.5 units between them with the example sizes.
        randomBtn.setPosition(slot.parentWindow.getX(Align.center) - buttonWidth * 1.2F, slot.parentWindow.getY(Align.bottom) + slot.parentWindow.getHeight() * 0.17F, Align.center);
        contents.addActor(randomBtn);

        GraphLabel randomLabel = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("randomStr"));
        randomLabel.setScale(0.55F);
        randomLabel.setPosition(randomBtn.getX(Align.center), randomBtn.getY(Align.top) - 0.2F * buttonHeight, Align.center);
        randomLabel.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        contents.addActor(randomLabel);

        com.badlogic.gdx.graphics.Texture coinIconTexture = RunnerGame.assetLoader.getTexture("goldicon");
        com.badlogic.gdx.scenes.scene2d.Actor coinIcon = new com.badlogic.gdx.scenes.scene2d.ui.Image(coinIconTexture);
        coinIcon.setSize(iconSize, iconSize);
        coinIcon.setPosition(randomBtn.getX(Align.left) + 1.5F * iconSize, randomBtn.getY(Align.bottom) + 0.42F * buttonHeight, Align.left);
        coinIcon.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        contents.addActor(coinIcon);

        GraphLabel randomPriceLabel = new GraphLabel(RunnerGame.arialBlackFont, "" + game.randomSkinPrice);
        randomPriceLabel.setScale(0.75F);
        randomPriceLabel.setPosition(coinIcon.getX(Align.right) + 20.0F, coinIcon.getY(Align.center), Align.left);
        randomPriceLabel.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        contents.addActor(randomPriceLabel);

        com.badlogic.gdx.graphics.Texture adFrame = game.getTexture("shopWindow");
        TextureRegion adFrameRegion = new TextureRegion(adFrame, 283, 1301, 283, 112);
        com.badlogic.gdx.scenes.scene2d.Actor adBtn = new com.badlogic.gdx.scenes.scene2d.ui.Image(adFrameRegion);
        adBtn.setSize(buttonWidth, buttonHeight);
        adBtn.setPosition(slot.parentWindow.getX(Align.center) - buttonWidth * 0.15F, randomBtn.getY(Align.center), Align.center);
        randomBtn.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // Nothing happens unless the player has at least randomSkinPrice. Gold is only taken after
                // a skin has been picked.
                if (game.gold >= game.randomSkinPrice) {
                    // candidates are the skins from index 14 on whose value is above 1
                    com.badlogic.gdx.utils.Array<Integer> candidates = new com.badlogic.gdx.utils.Array<Integer>();

                    for (int index = 14; index < game.maskStars.length; ++index) {
                        if (game.maskStars[index] > 1) {
                            candidates.add(index);
                        }
                    }

                    // Example: maskStars[14..17] of 0, 500, 1 and 300 gives candidates 15 and 17.
                    // With no candidate the click returns before any gold is taken.
                    if (candidates.size == 0) {
                        return;
                    }

                    // A single candidate is used as is; otherwise Random.nextInt(size) picks a
                    // position from 0 to size-1, each with equal chance.
                    int skinIndex = candidates.size == 1 ? ((Integer) candidates.get(0)).intValue() : ((Integer) candidates.get(new Random().nextInt(candidates.size))).intValue();
                    RunnerGame.playSoundByName("checkpoint", 0.5F);
                    game.unlockMask(skinIndex, 1);
                    game.saveSettings();
                    game.gold -= game.randomSkinPrice;
                    game.saveGold();
                    game.trackEvent("runnerball2", "open_random_skin", "open_random_skin");
                    coinLabel.setText("" + game.gold);
                    ratingLabel.setText("" + game.points);
                    // Clearing the remembered selection makes the rebuilt grid select the active
                    // ball, or through buildBallGrid's null check its first ball, instead of
                    // keeping a button from the removed page.
                    ballsItem.selectedImage = null;
                    ballsItem.selectedIndex = -1;
                    refreshBalls(ballsItem);
                }
            }
        });
        // Declared before the listener so the reward callback can rewrite it with the new
        // goldForAds after grantAdReward.
        final GraphLabel adBonusLabel = new GraphLabel(RunnerGame.arialBlackFont, "+" + game.goldForAds);
        adBtn.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // registerRewardListener is called before the check, whether or not a video is ready.
                game.registerRewardListener();
                if (videoReady) {
                    // pendingPurchase no longer names a skin. This video passes its own listener,
                    // whose onReward grants the gold through grantAdReward and refreshes the coin
                    // label and this button's bonus label.
                    pendingPurchase.target = null;
                    pendingPurchase.targetImage = null;
                    pendingPurchase.targetIndex = 0;
                    game.showRewardAd(new GameServices.RewardListener() {
                        @Override
                        public void onReward(String type, int amount) {
                            videoReady = false;
                            game.trackEvent("runnerball2", "reward_forGold", "reward_forGold");
                            game.grantAdReward();
                            coinLabel.setText("" + game.gold);
                            adBonusLabel.setText("+" + game.goldForAds);
                            game.registerRewardListener();
                        }
                    });
                } else {
                    game.showToast(game.getLocalizedString("noVideoStr"));
                }

            }
        });
        contents.addActor(adBtn);
        com.badlogic.gdx.graphics.Texture videoIconTexture = game.getTexture("shopWindow");
        TextureRegion videoIconRegion = new TextureRegion(videoIconTexture, 371, 497, 100, 84);
        com.badlogic.gdx.scenes.scene2d.Actor videoIcon = new com.badlogic.gdx.scenes.scene2d.ui.Image(videoIconRegion);
        videoIcon.setSize(iconSize * 1.2F, iconSize);
        videoIcon.setPosition(adBtn.getX(Align.left) + adBtn.getWidth() * 0.1F, adBtn.getY(Align.center) + adBtn.getHeight() * 0.05F, Align.left);
        videoIcon.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        contents.addActor(videoIcon);
        com.badlogic.gdx.graphics.Texture coinImage = RunnerGame.assetLoader.getTexture("goldicon");
        com.badlogic.gdx.scenes.scene2d.Actor adCoinIcon = new com.badlogic.gdx.scenes.scene2d.ui.Image(coinImage);
        float adCoinSize = 0.8F * iconSize;
        adCoinIcon.setSize(adCoinSize, adCoinSize);
        adCoinIcon.setPosition(adBtn.getX(Align.right) - adBtn.getWidth() * 0.1F, adBtn.getY(Align.center) + adBtn.getHeight() * 0.05F, Align.right);
        adCoinIcon.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        contents.addActor(adCoinIcon);
        adBonusLabel.setScale(0.7F);
        adBonusLabel.setPosition(videoIcon.getX(Align.right) + 25.0F, videoIcon.getY(Align.center), Align.left);
        adBonusLabel.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        contents.addActor(adBonusLabel);
        com.badlogic.gdx.graphics.Texture ratingTexture = RunnerGame.assetLoader.getTexture("ratingicon");
        com.badlogic.gdx.scenes.scene2d.Actor starIcon = new com.badlogic.gdx.scenes.scene2d.ui.Image(ratingTexture);
        starIcon.setSize(iconSize, iconSize);
        starIcon.setPosition(randomBtn.getX(Align.center) + 0.5F * buttonHeight, randomBtn.getY(Align.top) + buttonHeight * 0.38F, Align.center);
        contents.addActor(starIcon);
        // The +2000 matches the rating text updateBallPrice shows for gold skins above index 13.
        GraphLabel ratingBonusLabel = new GraphLabel(RunnerGame.arialBlackFont, "+2000");
        ratingBonusLabel.setScale(0.6F);
        ratingBonusLabel.setPosition(starIcon.getX(Align.left) - 8.0F, starIcon.getY(Align.center), Align.right);
        contents.addActor(ratingBonusLabel);
        // contents is stored only now, after every actor is in it; buildBallGrid then adds the
        // grid to the same group and showTab attaches it to the stage, so this method must run
        // before buildBallGrid.
        slot.contents = contents;
    }

    /**
     * Builds the preview area shared by the skins page and the style page: a panel 0.85 of the
     * window height and 1.76 times as wide, and a ball frame 0.61 of the height. Example: a
     * 568.67-high window gives a 483.4 by 850.7 panel, a 346.9 frame and a slot scale of 294.9. It
     * replaces slot.contents with a new Group, so it must run before the grid builder that fills
     * that group.
     */
    private void buildStyleDetail(final com.badlogic.gdx.scenes.scene2d.ui.Image parent, final ItemSlot slot) {
        com.badlogic.gdx.scenes.scene2d.Group contents = new com.badlogic.gdx.scenes.scene2d.Group();
        float panelHeight = parent.getHeight() * 0.85F;
        float ballSize = parent.getHeight() * 0.61F;
        com.badlogic.gdx.scenes.scene2d.Actor panel = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(game.getTexture("shopWindow"), 0, 667, 522, 357));
        panel.setSize(1.76F * panelHeight, panelHeight);
        panel.setPosition(parent.getX(Align.left) + parent.getWidth() * 0.035F, parent.getY(Align.center) + panelHeight * 0.015F, Align.left);
        contents.addActor(panel);
        com.badlogic.gdx.scenes.scene2d.Actor ballCard = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(game.getTexture("shopWindow"), 530, 745, 279, 279));
        ballCard.setSize(ballSize, ballSize);
        // Align.topRight places the frame by its top-right corner against the panel top.
        ballCard.setPosition(parent.getX(Align.right) - parent.getWidth() * 0.031F, panel.getY(Align.top), Align.topRight);
        contents.addActor(ballCard);
        slot.scale = ballSize * 0.85F;
        slot.position = new com.badlogic.gdx.math.Vector2(ballCard.getX(Align.center), ballCard.getY(Align.center));
        slot.contents = contents;
    }

    /**
     * Fills the pack page with four offers, packIndex 0 to 3, each added by buildShopItem into
     * item.contents. Unlike the other pages it detaches any old contents Group itself before
     * creating the new one; parent is not read.
     */
    private void buildPacksPage(final com.badlogic.gdx.scenes.scene2d.ui.Image parent, final ItemSlot item) {
        final com.badlogic.gdx.scenes.scene2d.Actor itemsContainer = item.contents;
        if (itemsContainer != null) {
            itemsContainer.remove();
        }

        item.contents = new com.badlogic.gdx.scenes.scene2d.Group();
        buildShopItem(item, 0);
        buildShopItem(item, 1);
        buildShopItem(item, 2);
        buildShopItem(item, 3);
    }

    /**
     * Gold skins page: the preview with its random and video buttons, then a grid of 12 balls,
     * indices 14 to 25, from the ballspresentStar sheet.
     */
    private void buildBallsPage(final com.badlogic.gdx.scenes.scene2d.ui.Image parent, final ItemSlot slot) {
        buildBallDetail(parent, slot);
        buildBallGrid(parent, slot, 14, 12, "ballspresentStar");
    }

    /**
     * Rebuilds the gold page from current game state: the old Group is detached, a new page built
     * and showTab makes this tab the open one. When it is already open, showTab's down and up
     * moves of the card cancel, so only the page is swapped.
     */
    private void refreshBalls(final ItemSlot slot) {
        slot.contents.remove();
        buildBallsPage(slot.parentWindow, slot);
        showTab(slot);
    }

    /**
     * Creates the ItemSlot for one tab and its card. tabWidth is the window width / 4.29, and card
     * centres fall at 0.7, 1.7, 2.7 and 3.7 tab widths from the window's left edge, on its top
     * edge. Example: 1307.93 / 4.29 = 304.9, so tab 3 is centred 1128.1 units in. The page is
     * built later by layoutShop into item.contents.
     */
    private ItemSlot createTab(final com.badlogic.gdx.scenes.scene2d.ui.Image parent, final int tabIndex, final TextureRegion icon, final float iconScale, final String title) {
        final ItemSlot item = new ItemSlot();
        item.parentWindow = parent;
        float tabWidth = parent.getWidth() / 4.29F;
        item.contentGroup = this.createCard(parent.getX(Align.left) + 0.7F * tabWidth + tabIndex * tabWidth, parent.getY(Align.top), tabWidth, icon, iconScale, title, new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (selectedItem != item) {
                    RunnerGame.playSoundByName("changescreen", 0.5F);
                    showTab(item);
                    com.badlogic.gdx.scenes.scene2d.ui.Image selected = item.selectedImage;
                    // A ball page previews the ball it remembers. The style slot never receives a
                    // selectedIndex in this class, so it always takes the next branch, where
                    // selected may be null.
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
     * Skins page: the shared preview area, then a grid of the 14 balls with indices 0 to 13 from
     * the ballspresent sheet.
     */
    private void buildPresentPage(com.badlogic.gdx.scenes.scene2d.ui.Image parent, final ItemSlot slot) {
        buildStyleDetail(parent, slot);
        buildBallGrid(parent, slot, 0, 14, "ballspresent");
    }

    /**
     * Same detach, rebuild and showTab sequence as refreshBalls, for the skins page.
     */
    private void refreshPresent(final ItemSlot slot) {
        slot.contents.remove();
        buildPresentPage(slot.parentWindow, slot);
        showTab(slot);
    }

    /**
     * Style page: the shared preview area, then 8 style buttons with indices 0 to 7.
     */
    private void buildStylesPage(final com.badlogic.gdx.scenes.scene2d.ui.Image parent, final ItemSlot slot) {
        buildStyleDetail(parent, slot);
        buildStyleGrid(parent, slot, 8);
    }

    /**
     * Package-visible so BuyStyleListener can rebuild the style page after a purchase; same
     * detach, rebuild and showTab sequence as refreshBalls.
     */
    final void rebuildStyles(final ItemSlot item) {
        item.contents.remove();
        buildStylesPage(item.parentWindow, item);
        showTab(item);
    }

    private void addDescription(final String text, final ItemSlot slot, com.badlogic.gdx.scenes.scene2d.ui.Image parentWindow, final int index, float fontScale) {
        float iconSize = parentWindow.getWidth() * 0.1F;
        float lineHeight = parentWindow.getHeight() * 0.07F;
        com.badlogic.gdx.scenes.scene2d.Actor checkIcon = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(game.getTexture("shopWindow"), 2, 1636, 161, 154));
        checkIcon.setSize(iconSize, iconSize);
        checkIcon.setPosition(parentWindow.getX(Align.left) + parentWindow.getWidth() * 0.07F, parentWindow.getY(Align.bottom) + parentWindow.getHeight() * 0.05F + lineHeight * index, Align.center);
        slot.contents.addActor(checkIcon);
        GraphLabel graphLabel = new GraphLabel(RunnerGame.arialBlackFont, text);
        graphLabel.setScale(fontScale);
        graphLabel.setPosition(checkIcon.getX(Align.right) + 5.0F, checkIcon.getY(Align.center), Align.left);
        graphLabel.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        slot.contents.addActor(graphLabel);
    }

    /**
     * Coin pack card: a coin picture, one hint line at row 1 and a goldPackPrefix buy button;
     * removesAds is false, so the price does not depend on adsEnabled.
     */
    private void buildCoinPack(final ItemSlot item, final com.badlogic.gdx.scenes.scene2d.ui.Image parentWindow, final com.badlogic.gdx.scenes.scene2d.ui.Image buyButton) {
        float size = parentWindow.getWidth() * 0.6F;
        com.badlogic.gdx.scenes.scene2d.Actor coinsImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(game.getTexture("shopWindow"), 824, 1506, 197, 247));
        coinsImage.setSize(size, 1.25F * size);
        coinsImage.setPosition(parentWindow.getX(Align.center), parentWindow.getY(Align.center) + size * 0.2F, Align.center);
        item.contents.addActor(coinsImage);
        this.addHintText("50 000 " + game.getLocalizedString("coinOneStr"), item, parentWindow, 1);
        this.addPurchaseButton(item, buyButton, RunnerGame.goldPackPrefix, false);
    }

    /**
     * Remove-ads card; with removesAds true, addPurchaseButton adds no price or click handler once
     * adsEnabled is false.
     */
    private void buildRemoveAdsPack(final ItemSlot item, final com.badlogic.gdx.scenes.scene2d.ui.Image parentWindow, final com.badlogic.gdx.scenes.scene2d.ui.Image buyButton) {
        float size = parentWindow.getWidth() * 0.5F;
        com.badlogic.gdx.scenes.scene2d.Actor noAdsImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(game.getTexture("shopWindow"), 587, 1549, 222, 237));
        noAdsImage.setSize(size, 1.0F * size);
        noAdsImage.setPosition(parentWindow.getX(Align.center), parentWindow.getY(Align.center), Align.center);
        item.contents.addActor(noAdsImage);
        this.addHintText(game.getLocalizedString("removeAdsStr"), item, parentWindow, 1);
        this.addPurchaseButton(item, buyButton, RunnerGame.disableAdsSimpleId, true);
    }

    /**
     * Bundle card: the remove-ads picture with two side pictures standing on its top edge, three
     * description rows, and a disableAdsId buy button.
     */
    private void buildBundlePack(final ItemSlot item, final com.badlogic.gdx.scenes.scene2d.ui.Image parentWindow, final com.badlogic.gdx.scenes.scene2d.ui.Image buyButton) {
        float size = parentWindow.getWidth() * 0.5F;
        com.badlogic.gdx.scenes.scene2d.Actor noAdsImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(game.getTexture("shopWindow"), 587, 1549, 222, 237));
        noAdsImage.setSize(size, 1.0F * size);
        noAdsImage.setPosition(parentWindow.getX(Align.center), parentWindow.getY(Align.center), Align.center);
        item.contents.addActor(noAdsImage);
        com.badlogic.gdx.scenes.scene2d.Actor leftImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(game.getTexture("shopWindow"), 93, 1422, 97, 92));
        float sideWidth = 0.8F * size;
        float sideHeight = size * 0.79F;
        leftImage.setSize(sideWidth, sideHeight);
        leftImage.setPosition(noAdsImage.getX(Align.left) + parentWindow.getWidth() * 0.16F, noAdsImage.getY(Align.top), Align.bottomRight);
        item.contents.addActor(leftImage);
        com.badlogic.gdx.scenes.scene2d.Actor rightImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(game.getTexture("shopWindow"), 0, 1422, 92, 92));
        rightImage.setSize(sideWidth, sideHeight);
        rightImage.setPosition(noAdsImage.getX(Align.right) - parentWindow.getWidth() * 0.16F, noAdsImage.getY(Align.top), Align.bottomLeft);
        item.contents.addActor(rightImage);
        this.addHintText(game.getLocalizedString("removeAdsStr"), item, parentWindow, 0);
        // Language 0 draws the lives line at font scale 0.35 and language 2 draws the levels line
        // at 0.32; every other case uses addHintText's 0.4.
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

        this.addPurchaseButton(item, buyButton, RunnerGame.disableAdsId, true);
    }

    /**
     * Largest offer: a chest with the remove-ads picture on top, two side pictures, a rotated -70%
     * badge in the top-left corner, four rows (ads, lives, levels, 100 000 coins) and a
     * specialPackId button. removesAds is game.unlockedAll here, so once everything is unlocked
     * the price also needs adsEnabled.
     */
    private void buildStylePack(final ItemSlot item, final com.badlogic.gdx.scenes.scene2d.ui.Image parentWindow, final com.badlogic.gdx.scenes.scene2d.ui.Image buyButton) {
        float smallSize = parentWindow.getWidth() * 0.3F;
        float bigSize = parentWindow.getWidth() * 0.75F;
        com.badlogic.gdx.graphics.Texture texture = game.getTexture("shopWindow");
        TextureRegion region = new TextureRegion(texture, 823, 1309, 200, 190);
        com.badlogic.gdx.scenes.scene2d.Actor chestImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(region);
        chestImage.setSize(bigSize, bigSize * 0.8F);
        chestImage.setPosition(parentWindow.getX(Align.center), parentWindow.getY(Align.center), Align.center);
        item.contents.addActor(chestImage);
        texture = game.getTexture("shopWindow");
        region = new TextureRegion(texture, 587, 1549, 222, 237);
        com.badlogic.gdx.scenes.scene2d.Actor noAdsImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(region);
        noAdsImage.setSize(smallSize, 1.1F * smallSize);
        noAdsImage.setPosition(chestImage.getX(Align.center), chestImage.getY(Align.top), Align.bottom);
        item.contents.addActor(noAdsImage);
        texture = game.getTexture("shopWindow");
        region = new TextureRegion(texture, 93, 1422, 97, 92);
        com.badlogic.gdx.scenes.scene2d.Actor leftImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(region);
        float sideWidth = 0.8F * smallSize;
        float sideHeight = 0.79F * smallSize;
        leftImage.setSize(sideWidth, sideHeight);
        leftImage.setPosition(chestImage.getX(Align.left) + parentWindow.getWidth() * 0.17F, chestImage.getY(Align.top), Align.right);
        item.contents.addActor(leftImage);
        texture = game.getTexture("shopWindow");
        region = new TextureRegion(texture, 0, 1422, 92, 92);
        com.badlogic.gdx.scenes.scene2d.Actor rightImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(region);
        rightImage.setSize(sideWidth, sideHeight);
        rightImage.setPosition(chestImage.getX(Align.right) - parentWindow.getWidth() * 0.17F, chestImage.getY(Align.top), Align.bottomLeft);
        item.contents.addActor(rightImage);
        texture = game.getTexture("shopWindow");
        region = new TextureRegion(texture, 2, 1516, 116, 116);
        com.badlogic.gdx.scenes.scene2d.Actor discountBadge = new com.badlogic.gdx.scenes.scene2d.ui.Image(region);
        discountBadge.setSize(smallSize, smallSize);
        float left = parentWindow.getX(Align.left);
        float offset = smallSize * 0.3F;
        // The badge centre sits 0.3 of the badge size in from the card's left and top edges, e.g.
        // 23.3 units for a 77.6 badge on a 258.7-wide card.
        discountBadge.setPosition(left + offset, parentWindow.getY(Align.top) - offset, Align.center);
        item.contents.addActor(discountBadge);
        GraphLabel discountLabel = new GraphLabel(RunnerGame.railwayFont, "-70%");
        discountLabel.setScale(0.42F);
        discountLabel.setRotation(30.0F);
        discountLabel.setPosition(discountBadge.getX(Align.center), discountBadge.getY(Align.center), Align.center);
        discountLabel.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        item.contents.addActor(discountLabel);
        addHintText(game.getLocalizedString("removeAdsStr"), item, parentWindow, 0);
        // Same language-dependent font scales as in buildBundlePack.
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
        addPurchaseButton(item, buyButton, RunnerGame.specialPackId, game.unlockedAll);
    }

    /**
     * Builds one grid button with the ball image. It adds a ring when the value is above 0. If the
     * value is above totalStars, it adds either a numbered badge (2 to 299) or a lock (300 and
     * up). Value 1 gets only the ring.
     */
    private com.badlogic.gdx.scenes.scene2d.ui.Image createBallButton(final ItemSlot part, float buttonX, float buttonY, float buttonSize, int align, TextureRegion ballRegion, int stars, boolean selected, final int ballIndex) {
        TextureRegion buttonTextureRegion = selected ? selectedRegion : normalBallRegion;
        final com.badlogic.gdx.scenes.scene2d.ui.Image ballButton = new com.badlogic.gdx.scenes.scene2d.ui.Image(buttonTextureRegion);
        // selectBall runs before the button is sized or placed; it reads only the slot's position
        // and scale and hands the button to the price listener.
        if (selected) {
            part.selectedImage = ballButton;
            part.selectedIndex = ballIndex;
            selectBall(part, ballButton, ballIndex, 0);
        }

        ballButton.setSize(buttonSize, buttonSize);
        ballButton.setPosition(buttonX, buttonY, align);

        ballButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                chooseBall(part, ballButton, ballIndex, true);
            }
        });
        part.contents.addActor(ballButton);

        com.badlogic.gdx.scenes.scene2d.Actor ballImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(ballRegion);
        float imageSize = 0.8F * buttonSize;
        ballImage.setSize(imageSize, imageSize);
        ballImage.setPosition(ballButton.getX(Align.center), ballButton.getY(Align.center), Align.center);
        ballImage.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);

        part.contents.addActor(ballImage);
        // Example with totalStars 150: a value of 200 gets the ring and a badge reading 200, 300
        // gets the ring and a lock, 100 gets only the ring, and 0 gets none of them.
        if (stars > 0) {
            com.badlogic.gdx.scenes.scene2d.Actor ringImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(game.getTexture("shopWindow"), 861, 512, 163, 163));
            float ringSize = 0.88F * buttonSize;
            ringImage.setSize(ringSize, ringSize);
            ringImage.setPosition(ballButton.getX(Align.center), ballButton.getY(Align.center), Align.center);
            ringImage.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);

            part.contents.addActor(ringImage);
            if (stars > game.totalStars) {
                if (stars < 300 && stars > 1) {
                    com.badlogic.gdx.scenes.scene2d.Actor starBadge = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(game.getTexture("gameOverMaket"), 561, 268, 180, 173));
                    float badgeSize = buttonSize * 0.6F;
                    starBadge.setSize(badgeSize, badgeSize);
                    starBadge.setPosition(ballButton.getX(Align.center), ballButton.getY(Align.center), Align.center);
                    starBadge.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);

                    GraphLabel starsLabel = new GraphLabel(RunnerGame.railwayFont, "" + stars);
                    starsLabel.setScale(0.45F);
                    starsLabel.setPosition(ballButton.getX(Align.center), ballButton.getY(Align.center), Align.center);
                    starsLabel.setColor(0.0F, 0.0F, 0.0F, 0.9F);
                    starsLabel.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);

                    part.contents.addActor(starBadge);
                    part.contents.addActor(starsLabel);
                } else if (stars != 1) {
                    com.badlogic.gdx.scenes.scene2d.Actor lockImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(game.getTexture("shopWindow"), 474, 497, 75, 92));
                    lockImage.setSize(0.4F * buttonSize, buttonSize * 0.5F);
                    lockImage.setPosition(ballButton.getX(Align.center), ballButton.getY(Align.center), Align.center);
                    lockImage.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
                    part.contents.addActor(lockImage);
                }
            }
        }

        // The selector is made last so it uses the button's final size and place and is drawn
        // above the ring, badge and lock.
        if (selected) {
            showBallSelector(part, ballButton);
        }

        return ballButton;
    }

    /**
     * Builds one style button: the frame, an optional style picture, and ring plus lock when price
     * is above 0; there is no number badge as on ball buttons. Style 0 is built with a null region
     * and price 0, so it is a bare frame. A selected button previews the current ball and shows
     * the style selector and price.
     */
    private com.badlogic.gdx.scenes.scene2d.ui.Image createStyleButton(final ItemSlot part, float buttonX, float buttonY, float buttonSize, int align, TextureRegion styleRegion, int price, boolean selected, final int styleIndex) {
        TextureRegion buttonTextureRegion = selected ? selectedRegion : normalBallRegion;
        final com.badlogic.gdx.scenes.scene2d.ui.Image styleButton = new com.badlogic.gdx.scenes.scene2d.ui.Image(buttonTextureRegion);
        if (selected) {
            // The current ball is previewed with style index 0; unlike createBallButton,
            // selectedIndex is left unchanged.
            selectBall(part, styleButton, game.pendingSkinIndex >= 0 ? game.pendingSkinIndex : game.maskActive, 0);
            part.selectedImage = styleButton;
        }

        styleButton.setSize(buttonSize, buttonSize);
        styleButton.setPosition(buttonX, buttonY, align);

        styleButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // updateStylePrice must follow chooseStyle: chooseStyle ends in selectBall, whose
                // updateBallPrice removes this slot's priceGroup, so a price built earlier would
                // be lost.
                chooseStyle(part, styleButton, styleIndex, true);
                updateStylePrice(part, styleButton, styleIndex);
            }
        });
        part.contents.addActor(styleButton);

        if (styleRegion != null) {
            com.badlogic.gdx.scenes.scene2d.Actor styleImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(styleRegion);
            float imageSize = 0.8F * buttonSize;
            styleImage.setSize(imageSize, imageSize);
            styleImage.setPosition(styleButton.getX(Align.center), styleButton.getY(Align.center), Align.center);
            styleImage.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
            part.contents.addActor(styleImage);
        }

        if (price > 0) {
            com.badlogic.gdx.scenes.scene2d.Actor ringImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(game.getTexture("shopWindow"), 861, 512, 163, 163));
            float ringSize = 0.88F * buttonSize;
            ringImage.setSize(ringSize, ringSize);
            ringImage.setPosition(styleButton.getX(Align.center), styleButton.getY(Align.center), Align.center);
            ringImage.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
            part.contents.addActor(ringImage);
            com.badlogic.gdx.scenes.scene2d.Actor lockImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(game.getTexture("shopWindow"), 474, 497, 75, 92));
            lockImage.setSize(0.4F * buttonSize, buttonSize * 0.5F);
            lockImage.setPosition(styleButton.getX(Align.center), styleButton.getY(Align.center), Align.center);
            lockImage.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
            part.contents.addActor(lockImage);
        }

        if (selected) {
            showStyleSelector(part, styleButton);
            // Same order as the click handler: the price is built after selectBall has run.
            updateStylePrice(part, styleButton, styleIndex);
        }
        return styleButton;
    }

    /**
     * Lays out count ball buttons for indices firstIndex to firstIndex+count-1, six per row.
     * Buttons are 22% of the window height (125.1 for a 568.67 window), spaced 1.1 sizes across
     * and 1.15 sizes down. The button for pendingSkinIndex, or maskActive when that is negative,
     * is built selected. Example with count 14: rows hold offsets 0-5, 6-11 and 12-13.
     */
    private void buildBallGrid(final com.badlogic.gdx.scenes.scene2d.ui.Image parent, final ItemSlot slot, int firstIndex, int count, String sheetName) {
        float buttonSize = parent.getHeight() * 0.22F;
        com.badlogic.gdx.graphics.Texture sheet = this.game.getTexture(sheetName);
        int activeIndex = game.pendingSkinIndex;
        if (activeIndex < 0) {
            activeIndex = game.maskActive;
        }

        com.badlogic.gdx.scenes.scene2d.ui.Image firstButton = createBallButton(slot, parent.getX(Align.left) + parent.getWidth() * 0.05F, parent.getY(Align.top) - parent.getHeight() * 0.1F, buttonSize, Align.topLeft,
                new TextureRegion(sheet, 0, 0, 128, 128), game.getMaskStars(firstIndex), firstIndex == activeIndex, firstIndex);
        float rowY = firstButton.getY(Align.center);
        float rowStart = firstButton.getX(Align.left);
        float step = buttonSize * 1.1F;
        float nextX = rowStart + step;
        int column = 1;

        // column counts buttons in the current row: it starts at 1 for firstButton and is reset to
        // 0 on a wrap, so every row wraps after its sixth button.
        for (int offset = 1; offset < count; offset++) {
            // the sheet holds 8 balls per row of 128x128 cells
            int sheetRow = offset / 8;
            // Sheet cells follow offset, not ballIndex, so each grid reads its own sheet from cell
            // (0,0). Example: offset 10 reads the cell at x 256, y 128.
            int ballIndex = firstIndex + offset;
            createBallButton(slot, nextX, rowY, buttonSize, Align.left, new TextureRegion(sheet, (offset - sheetRow * 8) * 128, sheetRow * 128, 128, 128), game.getMaskStars(ballIndex), ballIndex == activeIndex, ballIndex);
            column++;
            if (column > 5) {
                rowY -= 1.15F * buttonSize;
                nextX = firstButton.getX(Align.left);
                column = 0;
            } else {
                nextX += step;
            }
        }

        // If the active ball is outside this grid, no button was built selected, so the first ball
        // is highlighted and previewed; byUser false keeps it from becoming maskActive.
        if (slot.selectedImage == null) {
            chooseBall(slot, firstButton, firstIndex, false);
        }
    }

    /**
     * Lays out count style buttons with the size, spacing and six-per-row wrap of buildBallGrid;
     * each button's price is goldForStyle of its index.
     */
    private void buildStyleGrid(final com.badlogic.gdx.scenes.scene2d.ui.Image parent, final ItemSlot slot, int count) {
        float buttonSize = parent.getHeight() * 0.22F;
        // A positive trialStyle (a style tried through an ad) takes precedence over
        // styleActive.
        int activeStyle = game.trialStyle;
        if (activeStyle <= 0) {
            activeStyle = game.styleActive;
        }

        float left = parent.getX(Align.left);
        com.badlogic.gdx.scenes.scene2d.Actor firstButton = createStyleButton(slot, parent.getWidth() * 0.05F + left, parent.getY(Align.top) - parent.getHeight() * 0.1F, buttonSize, Align.topLeft, null, 0, activeStyle == 0, 0);
        float rowY = firstButton.getY(Align.center);
        float rowStart = firstButton.getX(Align.left);
        float step = buttonSize * 1.1F;
        float nextX = rowStart + step;
        int column = 1;

        for (int styleIndex = 1; styleIndex < count; styleIndex++) {
            // loadTexture is followed by finishLoading before getTexture asks for the same key, so
            // the picture is ready when the button is built.
            RunnerGame.assetLoader.loadTexture("balls/style_" + styleIndex + ".png", "style_" + styleIndex);
            RunnerGame.assetLoader.finishLoading();
            createStyleButton(slot, nextX, rowY, buttonSize, Align.left, new TextureRegion(this.game.getTexture("style_" + styleIndex)), this.game.goldForStyle[styleIndex], styleIndex == activeStyle, styleIndex);
            column++;
            if (column > 5) {
                rowY -= 1.15F * buttonSize;
                nextX = firstButton.getX(Align.left);
                column = 0;
            } else {
                nextX += step;
            }
        }

    }

    /**
     * Builds one pack card on the pack page: a frame 65% of the window height and 0.7 as wide, a
     * buy button below it, a spinning glow, then the content chosen by packIndex. Frames step 1.2
     * frame widths across. Example: a 1307.93 by 568.67 window gives 258.7 by 369.6 frames with a
     * 310.5 step, so pack 3 spans 990.3 to 1249.1 from the window's left edge. A packIndex outside
     * 0 to 3 gets only frame, button and glow.
     */
    void buildShopItem(final ItemSlot parent, int packIndex) {
        float frameHeight = parent.parentWindow.getHeight() * 0.65F;
        float frameWidth = 0.7F * frameHeight;
        float frameX = parent.parentWindow.getX(Align.left) + parent.parentWindow.getWidth() * 0.045F + packIndex * (1.2F * frameWidth);
        com.badlogic.gdx.scenes.scene2d.ui.Image frame = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(game.getTexture("shopWindow"), 840, 1026, 184, 280));
        frame.setSize(frameWidth, frameHeight);
        frame.setPosition(frameX, parent.parentWindow.getY(Align.top) - parent.parentWindow.getWidth() * 0.035F, Align.topLeft);
        parent.contents.addActor(frame);
        float buttonWidth = frameWidth * 0.9F;
        com.badlogic.gdx.scenes.scene2d.ui.Image buyButton = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(game.getTexture("shopWindow"), 0, 1301, 283, 112));
        // Button height is width / 2.52, e.g. 232.9 by 92.4 for a 258.7 frame.
        buyButton.setSize(buttonWidth, buttonWidth / 2.52F);
        buyButton.setPosition(frame.getX(Align.center), parent.parentWindow.getY(Align.bottom) + parent.parentWindow.getHeight() * 0.15F, Align.center);
        parent.contents.addActor(buyButton);
        com.badlogic.gdx.scenes.scene2d.Actor glow = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(game.getTexture("shopWindow"), 230, 1422, 331, 331));
        glow.setSize(frame.getWidth(), frame.getWidth());
        // The centre origin makes the endless -30 degrees per second rotation spin the
        // half-transparent glow in place.
        glow.setOrigin(Align.center);
        glow.setPosition(frame.getX(Align.center), frame.getY(Align.center), Align.center);
        glow.setColor(1.0F, 1.0F, 1.0F, 0.5F);
        glow.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.forever(com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy(-30.0F, 1.0F)));
        parent.contents.addActor(glow);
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
     * Creates a new marker for slot next to button and makes it the one ball marker on screen: the
     * previous one is hidden first, and moveBallSelector places it and adds it to the slot's page.
     * The marker is 0.4 by 0.3 of the button width, e.g. 50.0 by 37.5 on a 125.1 button.
     */
    void showBallSelector(final ItemSlot slot, final com.badlogic.gdx.scenes.scene2d.ui.Image button) {
        if (this.selectedBallWindow != null) {
            selectedBallWindow.setVisible(false);
        }

        slot.selectorImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(game.getTexture("shopWindow"), 372, 583, 89, 60));
        slot.selectorImage.setSize(button.getWidth() * 0.4F, button.getWidth() * 0.3F);
        this.moveBallSelector(slot, button);
        slot.selectorImage.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        slot.contents.addActor(slot.selectorImage);
        this.selectedBallWindow = slot.selectorImage;
    }

    /**
     * Style counterpart of showBallSelector, tracked in selectedStyleWindow.
     */
    void showStyleSelector(ItemSlot slot, com.badlogic.gdx.scenes.scene2d.ui.Image button) {
        if (this.selectedStyleWindow != null) {
            this.selectedStyleWindow.setVisible(false);
        }

        slot.selectorImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(game.getTexture("shopWindow"), 372, 583, 89, 60));
        slot.selectorImage.setSize(button.getWidth() * 0.4F, button.getWidth() * 0.3F);
        this.moveStyleSelector(slot, button);
        slot.selectorImage.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        slot.contents.addActor(slot.selectorImage);
        this.selectedStyleWindow = slot.selectorImage;
    }

    /**
     * Replaces the slot's video button for the previewed ball. No button is built when ballIndex
     * is the active ball or owned (value 0); values of 30000 and above only hide the rating line.
     * Otherwise the button reads tryStr or takeStr, and a click starts the skin video with
     * pendingPurchase pointing at this slot, button and index.
     */
    void updateBallPrice(final ItemSlot parent, final com.badlogic.gdx.scenes.scene2d.ui.Image button, final int ballIndex) {
        if (parent.priceGroup != null) {
            parent.priceGroup.remove();
        }

        boolean canTake = false;
        int activeIndex = game.pendingSkinIndex >= 0 ? game.pendingSkinIndex : game.maskActive;
        if (activeIndex != ballIndex) {
            int[] stars = game.maskStars;
            if (stars[ballIndex] != 0) {
                if (stars[ballIndex] < 30000) {
                    // Example: the gold page's scale of 242.8 gives an 85.0 button height, raised
                    // to 106.2 for a gold skin above 1 or 102.0 for one at 1; the skins page's
                    // 294.9 gives 103.2.
                    float buttonHeight = parent.scale * 0.35F;
                    if (ballIndex > 13) {
                        if (stars[ballIndex] > 1) {
                            buttonHeight *= 1.25F;
                        } else {
                            buttonHeight *= 1.2F;
                        }
                    }

                    // The rating icon and label are made once per slot and reused; the take path
                    // shows them and the try path hides them.
                    if (parent.ratingImage == null) {
                        parent.ratingImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(RunnerGame.assetLoader.getTexture("ratingicon"));
                        float iconSize = 0.4F * buttonHeight;
                        parent.ratingImage.setSize(iconSize, iconSize);
                        parent.ratingImage.setPosition(parent.position.x + 0.5F * buttonHeight, parent.parentWindow.getY(Align.bottom) + parent.parentWindow.getHeight() * 0.28F, Align.center);
                        parent.contents.addActor(parent.ratingImage);
                        parent.ratingLabel = new GraphLabel(RunnerGame.arialBlackFont, "");
                        parent.ratingLabel.setScale(0.6F);
                        parent.ratingLabel.setPosition(parent.ratingImage.getX(Align.left) - 8.0F, parent.ratingImage.getY(Align.center), Align.right);
                        parent.contents.addActor(parent.ratingLabel);
                    }

                    float buttonY = parent.parentWindow.getY(Align.bottom) + parent.parentWindow.getHeight() * 0.18F;
                    String text;
                    // Same rule as ShopAdListener: value 1 is always takeable, and otherwise
                    // totalStars must reach the value.
                    if (game.maskStars[ballIndex] > game.totalStars && game.maskStars[ballIndex] != 1) {
                        parent.ratingImage.setVisible(false);
                        parent.ratingLabel.setVisible(false);
                        text = game.getLocalizedString("tryStr");
                    } else {
                        parent.ratingImage.setVisible(true);
                        parent.ratingLabel.setVisible(true);
                        if (ballIndex > 13) {
                            parent.ratingLabel.setText("+2000");
                        } else {
                            // Skins below index 14 show index times 100, e.g. skin 7 shows +700.
                            parent.ratingLabel.setText("+" + ballIndex * 100);
                        }
                        text = game.getLocalizedString("takeStr");
                        // A takeable skin lowers the button from 18% to 14% of the window height,
                        // below the rating line at 28%.
                        buttonY = parent.parentWindow.getY(Align.bottom) + parent.parentWindow.getHeight() * 0.14F;
                        canTake = true;
                    }

                    parent.priceGroup = new com.badlogic.gdx.scenes.scene2d.Group();
                    com.badlogic.gdx.scenes.scene2d.Actor priceButton = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(game.getTexture("shopWindow"), 0, 1301, 283, 112));
                    priceButton.setSize(2.57F * buttonHeight, buttonHeight);
                    priceButton.setPosition(parent.position.x, buttonY, Align.center);
                    parent.priceGroup.addActor(priceButton);
                    float iconHeight = priceButton.getHeight() * 0.45F;
                    com.badlogic.gdx.scenes.scene2d.Actor videoIcon = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(game.getTexture("shopWindow"), 371, 497, 100, 84));
                    videoIcon.setSize(1.2F * iconHeight, iconHeight);
                    // Language 0 on the try path puts the video icon 6% in and later uses text
                    // scale 0.53 with a 6-unit gap; every other case uses 15%, 0.55 and 10 units.
                    if (game.getLanguage() == 0 && !canTake) {
                        videoIcon.setPosition(priceButton.getX(Align.left) + priceButton.getWidth() * 0.06F, priceButton.getY(Align.center) + priceButton.getHeight() * 0.05F, Align.left);
                    } else {
                        videoIcon.setPosition(priceButton.getX(Align.left) + priceButton.getWidth() * 0.15F, priceButton.getY(Align.center) + priceButton.getHeight() * 0.05F, Align.left);
                    }
                    videoIcon.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
                    parent.priceGroup.addActor(videoIcon);

                    GraphLabel priceLabel = new GraphLabel(RunnerGame.arialBlackFont, text);
                    float textOffset = 10.0F;
                    if (game.getLanguage() == 0) {
                        if (!canTake) {
                            textOffset = 6.0F;
                            priceLabel.setScale(0.53F);
                        } else {
                            priceLabel.setScale(0.55F);
                        }
                    } else {
                        priceLabel.setScale(0.55F);
                    }
                    priceLabel.setPosition(videoIcon.getX(Align.right) + textOffset, videoIcon.getY(Align.center), Align.left);
                    priceLabel.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
                    parent.priceGroup.addActor(priceLabel);
                    parent.contents.addActor(parent.priceGroup);
                    // Both tryStr and takeStr buttons start a video; ShopAdListener.onReward
                    // decides again from the stars at reward time whether the skin is given.
                    priceButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                        @Override
                        public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                            game.registerRewardListener();
                            if (videoReady) {
                                // pendingPurchase is filled before the video starts because
                                // ShopAdListener.onReward reads it; showRewardAd gets no listener
                                // here, unlike the gold and style videos.
                                pendingPurchase.target = parent;
                                pendingPurchase.targetImage = button;
                                pendingPurchase.targetIndex = ballIndex;
                                game.showRewardAd();
                            } else {
                                game.showToast(game.getLocalizedString("noVideoStr"));
                            }

                        }
                    });
                } else {
                    // At 30000 and above no button is made; the rating line is only hidden and
                    // ratingImage stays set for reuse.
                    if (parent.ratingImage != null) {
                        parent.ratingImage.setVisible(false);
                    }
                    if (parent.ratingLabel != null) {
                        parent.ratingLabel.setVisible(false);
                    }
                }
                return;
            }
        }

        // Active or owned ball: the rating line is hidden and ratingImage set to null, so the next
        // priced ball creates a new one.
        if (parent.ratingImage != null) {
            parent.ratingImage.setVisible(false);
            parent.ratingLabel.setVisible(false);
            parent.ratingImage = null;
        }

        parent.priceGroup = null;
    }

    /**
     * Replaces the slot's button for the selected style: none for the active style or a free one,
     * takeStr with the price and +goldBonusPerStyle when gold covers goldForStyle, otherwise
     * tryStr with a video icon. Every button gets a BuyStyleListener, which chooses buy or video
     * again at click time.
     */
    void updateStylePrice(final ItemSlot parent, com.badlogic.gdx.scenes.scene2d.ui.Image button, int styleIndex) {
        if (parent.priceGroup != null) {
            parent.priceGroup.remove();
        }

        boolean canBuy = false;
        // Here only a negative trialStyle falls back to styleActive, while buildStyleGrid also
        // falls back on 0.
        int activeStyle = game.trialStyle >= 0 ? game.trialStyle : game.styleActive;
        // Example: trialStyle -1 and styleActive 2 make style 2 active, so selecting it leaves no
        // price button.
        if (activeStyle != styleIndex && game.goldForStyle[styleIndex] != 0) {
            float buttonHeight = parent.scale * 0.35F;
            if (parent.ratingImage == null) {
                parent.ratingImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(RunnerGame.assetLoader.getTexture("ratingicon"));
                float iconSize = 0.4F * buttonHeight;
                parent.ratingImage.setSize(iconSize, iconSize);
                parent.ratingImage.setPosition(parent.position.x + 0.5F * buttonHeight, parent.parentWindow.getY(Align.bottom) + parent.parentWindow.getHeight() * 0.28F, Align.center);
                parent.contents.addActor(parent.ratingImage);
                parent.ratingLabel = new GraphLabel(RunnerGame.arialBlackFont, "");
                parent.ratingLabel.setScale(0.6F);
                parent.ratingLabel.setPosition(parent.ratingImage.getX(Align.left) - 8.0F, parent.ratingImage.getY(Align.center), Align.right);
                parent.contents.addActor(parent.ratingLabel);
            }

            float buttonY = parent.parentWindow.getY(Align.bottom) + parent.parentWindow.getHeight() * 0.14F;
            String text;
            // Example: a price of 500 with 800 gold is takeable; with 300 gold the button becomes
            // tryStr.
            if (game.goldForStyle[styleIndex] <= game.gold) {
                parent.ratingImage.setVisible(true);
                parent.ratingLabel.setVisible(true);
                parent.ratingLabel.setText("+" + game.goldBonusPerStyle);
                text = game.getLocalizedString("takeStr");
                buttonY = parent.parentWindow.getY(Align.bottom) + parent.parentWindow.getHeight() * 0.14F;
                canBuy = true;
            } else {
                parent.ratingImage.setVisible(false);
                parent.ratingLabel.setVisible(false);
                text = game.getLocalizedString("tryStr");
            }

            parent.priceGroup = new com.badlogic.gdx.scenes.scene2d.Group();
            com.badlogic.gdx.scenes.scene2d.Actor priceButton = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(game.getTexture("shopWindow"), 0, 1301, 283, 112));
            priceButton.setSize(2.57F * buttonHeight, buttonHeight);
            priceButton.setPosition(parent.position.x, buttonY, Align.center);
            parent.priceGroup.addActor(priceButton);
            float iconHeight = priceButton.getHeight() * 0.45F;
            float coinY = priceButton.getY(Align.center) - priceButton.getHeight() * 0.08F;
            com.badlogic.gdx.scenes.scene2d.Actor textAnchor;
            if (!canBuy) {
                textAnchor = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(game.getTexture("shopWindow"), 371, 497, 100, 84));
                textAnchor.setSize(1.2F * iconHeight, iconHeight);
                textAnchor.setPosition(priceButton.getX(Align.left) + priceButton.getWidth() * 0.06F, priceButton.getY(Align.center) + priceButton.getHeight() * 0.05F, Align.left);
                textAnchor.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
                parent.priceGroup.addActor(textAnchor);
                // On the try path the coin and price sit 30% of the button height above its top
                // edge and the video icon anchors the action text; on the take path the coin stays
                // inside, 8% below the centre.
                coinY = priceButton.getY(Align.top) + priceButton.getHeight() * 0.3F;
            } else {
                textAnchor = null;
            }

            com.badlogic.gdx.scenes.scene2d.Actor coinIcon = new com.badlogic.gdx.scenes.scene2d.ui.Image(RunnerGame.assetLoader.getTexture("goldicon"));
            float coinSize = iconHeight * 0.7F;
            coinIcon.setSize(coinSize, coinSize);
            coinIcon.setPosition(priceButton.getX(Align.right) - priceButton.getWidth() * 0.25F, coinY, Align.right);
            coinIcon.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
            if (canBuy) {
                textAnchor = coinIcon;
            }
            parent.priceGroup.addActor(coinIcon);

            GraphLabel goldLabel = new GraphLabel(RunnerGame.arialBlackFont, "" + game.goldForStyle[styleIndex]);
            float textOffset = 6.0F;
            goldLabel.setPosition(coinIcon.getX(Align.left) - 6.0F, coinIcon.getY(Align.center), Align.right);
            goldLabel.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
            goldLabel.setScale(0.6F);
            parent.priceGroup.addActor(goldLabel);

            GraphLabel actionLabel = new GraphLabel(RunnerGame.arialBlackFont, text);
            if (game.getLanguage() == 0) {
                if (!canBuy) {
                    actionLabel.setScale(0.52F);
                } else {
                    actionLabel.setScale(0.53F);
                    textOffset = 10.0F;
                }
            } else {
                actionLabel.setScale(0.53F);
                textOffset = 10.0F;
            }

            // The take path centres takeStr 27% above the button centre; the try path puts the
            // text right of the video icon.
            if (canBuy) {
                actionLabel.setPosition(priceButton.getX(Align.center), priceButton.getY(Align.center) + priceButton.getHeight() * 0.27F, Align.center);
            } else {
                actionLabel.setPosition(textAnchor.getX(Align.right) + textOffset, textAnchor.getY(Align.center), Align.left);
            }

            actionLabel.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
            parent.priceGroup.addActor(actionLabel);
            parent.contents.addActor(parent.priceGroup);
            // The listener keeps slot and button so the buy path can rebuild the page and reselect
            // this style.
            priceButton.addListener(new BuyStyleListener(this, styleIndex, parent, button));
        } else {
            if (parent.ratingImage != null) {
                parent.ratingImage.setVisible(false);
                parent.ratingLabel.setVisible(false);
                parent.ratingImage = null;
            }

            parent.priceGroup = null;
        }

    }

    /**
     * Switches the open tab: the old card's actors slide down by a fifth of the card height over
     * 0.2 s and turn LIGHT_GRAY, and its page is detached; the new card slides up, turns WHITE,
     * and its page is added to the stage, after the window so it draws over it. Example: a
     * 137.3-high card moves 27.5 units. For the tab already open the down and up moves cancel,
     * leaving the card in place while its page is re-added.
     */
    void showTab(final ItemSlot tab) {
        float shift = tab.contentGroup.getChild(0).getHeight() / 5.0F;
        if (this.selectedItem != null) {
            Iterator previousActors = this.selectedItem.contentGroup.getChildren().iterator();

            while (previousActors.hasNext()) {
                com.badlogic.gdx.scenes.scene2d.Actor actor = (com.badlogic.gdx.scenes.scene2d.Actor) previousActors.next();
                actor.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(0.0F, -shift, 0.2F));
                actor.setColor(com.badlogic.gdx.graphics.Color.LIGHT_GRAY);
            }

            if (this.selectedItem.contents != null) {
                this.selectedItem.contents.remove();
            }
        }

        this.selectedItem = tab;
        Iterator actors = this.selectedItem.contentGroup.getChildren().iterator();

        while (actors.hasNext()) {
            com.badlogic.gdx.scenes.scene2d.Actor actor = (com.badlogic.gdx.scenes.scene2d.Actor) actors.next();
            actor.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(0.0F, shift, 0.2F));
            actor.setColor(com.badlogic.gdx.graphics.Color.WHITE);
        }

        if (this.selectedItem.contents != null) {
            this.stage.addActor(this.selectedItem.contents);
        }

    }

    /**
     * Puts the slot's marker with its bottom-left corner 0.2 button widths up and right of the
     * button centre (25.0 on a 125.1 button) and makes it the one visible ball marker. Without a
     * marker yet it calls showBallSelector, which creates one and calls back here.
     */
    void moveBallSelector(ItemSlot slot, com.badlogic.gdx.scenes.scene2d.ui.Image button) {
        if (slot.selectorImage != null) {
            slot.selectorImage.setPosition(button.getX(Align.center) + button.getWidth() * 0.2F, button.getY(Align.center) + button.getWidth() * 0.2F, Align.bottomLeft);
            if (this.selectedBallWindow != slot.selectorImage) {
                if (this.selectedBallWindow != null) {
                    selectedBallWindow.setVisible(false);
                }

                selectedBallWindow = slot.selectorImage;
            }

            this.selectedBallWindow.setVisible(true);
            // Removing and re-adding puts the marker last among the page's children, so it draws
            // above actors added after it.
            slot.selectorImage.remove();
            slot.contents.addActor(slot.selectorImage);
        } else {
            showBallSelector(slot, button);
        }

    }

    /**
     * Style counterpart of moveBallSelector, using selectedStyleWindow.
     */
    void moveStyleSelector(ItemSlot slot, com.badlogic.gdx.scenes.scene2d.ui.Image button) {
        if (slot.selectorImage != null) {
            slot.selectorImage.setPosition(button.getX(Align.center) + button.getWidth() * 0.2F, button.getY(Align.center) + button.getWidth() * 0.2F, Align.bottomLeft);
            if (selectedStyleWindow != slot.selectorImage) {
                if (selectedStyleWindow != null) {
                    selectedStyleWindow.setVisible(false);
                }

                selectedStyleWindow = slot.selectorImage;
            }

            selectedStyleWindow.setVisible(true);
            slot.selectorImage.remove();
            slot.contents.addActor(slot.selectorImage);
        } else {
            showStyleSelector(slot, button);
        }

    }

    /**
     * Rebuilds the slot's preview: any earlier BallActor is removed and cleared with the openmenu
     * sound, then a BallActor for ballIndex and styleIndex is built at the slot's position and
     * scale, and updateBallPrice refreshes the price button. The sound plays only when an earlier
     * preview exists, so a page's first preview is silent. Needs the contents, position and scale
     * the detail builders set.
     */
    void selectBall(final ItemSlot parent, com.badlogic.gdx.scenes.scene2d.ui.Image button, int ballIndex, int styleIndex) {
        if (parent.ballActor != null) {
            RunnerGame.playSoundByName("openmenu", 0.5F);
            parent.ballActor.remove();
            parent.ballActor.clear();
        }

        // The ball texture is requested on every call, from balls/ball_<index>.png under the key
        // ball_<index>.
        com.badlogic.gdx.graphics.Texture ballTexture = RunnerGame.assetLoader.loadTexture("balls/ball_" + ballIndex + ".png", "ball_" + ballIndex);
        parent.ballActor = new BallActor(this.game, parent.position, parent.scale, ballTexture, ballIndex, styleIndex, null);
        parent.contents.addActor(parent.ballActor);
        updateBallPrice(parent, button, ballIndex);
    }

    /**
     * Moves the highlight from the slot's previous button to this one, remembers the index and
     * previews the ball. Only an owned ball (value 0) clicked by the user becomes maskActive and
     * gets the selector; any other ball is just previewed with its price button.
     */
    void chooseBall(final ItemSlot slot, com.badlogic.gdx.scenes.scene2d.ui.Image button, int ballIndex, boolean byUser) {
        if (slot.selectedImage != null) {
            slot.selectedImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(this.normalBallRegion));
        }

        slot.selectedImage = button;
        slot.selectedIndex = ballIndex;
        button.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(this.selectedRegion));
        this.selectBall(slot, button, ballIndex, 0);
        if (game.maskStars[ballIndex] == 0 && byUser) {
            game.maskActive = ballIndex;
            this.moveBallSelector(slot, button);
        }

    }

    /**
     * Highlights a style. A free style clicked by the user becomes active and saved, and its
     * texture replaces "styleActive". A tried style (trialStyle > 0) loads its own texture
     * without being saved.
     */
    void chooseStyle(ItemSlot slot, com.badlogic.gdx.scenes.scene2d.ui.Image button, int styleIndex, boolean byUser) {
        if (slot.selectedImage != null) {
            slot.selectedImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(this.normalBallRegion));
        }

        slot.selectedImage = button;
        button.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(this.selectedRegion));
        // The preview keeps the current ball; only its style changes.
        int ballIndex = game.maskActive;
        if (game.pendingSkinIndex >= 0) {
            ballIndex = game.pendingSkinIndex;
        }

        if (game.goldForStyle[styleIndex] == 0 && byUser) {
            game.styleActive = styleIndex;
            // trialStyle -1 ends any trial, so the style grid and updateStylePrice fall back to
            // styleActive.
            game.trialStyle = -1;
            this.moveStyleSelector(slot, button);
            // queueing is switched on only around the reload and finishLoading calls.
            RunnerGame.assetLoader.queueing = true;
            // For style 0 nothing is reloaded; finishLoading still runs.
            if (styleIndex > 0) {
                RunnerGame.assetLoader.reload("balls/style_" + game.styleActive + ".png", "styleActive");
            }

            RunnerGame.assetLoader.finishLoading();
            RunnerGame.assetLoader.queueing = false;
            game.saveSettings();
        } else if (game.trialStyle > 0) {
            RunnerGame.assetLoader.queueing = true;
            if (styleIndex > 0) {
                RunnerGame.assetLoader.reload("balls/style_" + game.trialStyle + ".png", "styleActive");
            }

            RunnerGame.assetLoader.finishLoading();
            RunnerGame.assetLoader.queueing = false;
        }

        this.selectBall(slot, button, ballIndex, styleIndex);
    }

    /**
     * Builds the screen once: background and fade overlay, back button, the two button frame
     * regions, the gold, star and rating header, an optional restore button, then layoutShop.
     * showBanner runs on both paths. If the background cannot be loaded, the app is asked to exit
     * and no shop actors are made.
     */
    @Override
    public void init() {
        if (!loadBackground()) {
            com.badlogic.gdx.Gdx.app.exit();
        } else {
            com.badlogic.gdx.scenes.scene2d.Actor fadeout = new com.badlogic.gdx.scenes.scene2d.ui.Image(RunnerGame.assetLoader.getTexture("fadeback"));
            fadeout.setSize(RunnerGame.worldWidth, 853.0F);
            stage.addActor(fadeout);

            com.badlogic.gdx.scenes.scene2d.Actor backButton = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(game.getTexture("levelsButtons"), 256, 0, 128, 128));
            backButton.setSize(94.77778F, 94.77778F);
            backButton.setPosition(backButton.getWidth() * 0.7F, 853.0F - backButton.getHeight() * 0.7F, Align.center);
            backButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                @Override
                public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                    // The state is popped first; an interstitial follows only when
                    // showFullscreenShopQuit is set.
                    handler.popState();
                    if (game.showFullscreenShopQuit) {
                        game.showInterstitialAd("full");
                    }

                }
            });
            stage.addActor(backButton);

            // These regions must exist before layoutShop, since every grid button, chooseBall and
            // chooseStyle read them.
            normalBallRegion = new TextureRegion(game.getTexture("shopWindow"), 861, 861, 163, 163);
            selectedRegion = new TextureRegion(game.getTexture("shopWindow"), 843, 678, 181, 181);

            // gold section
            com.badlogic.gdx.scenes.scene2d.Actor coinImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(RunnerGame.assetLoader.getTexture("goldicon"));
            coinImage.setSize(50.0F, 50.0F);
            // Header icons sit at y 818 at shares of halfWorldWidth: stars at 1/3, rating at 2/3
            // and gold at 1/0.9 (about 1.11), each count label 5 units right of its icon.
            coinImage.setPosition(RunnerGame.halfWorldWidth / 0.9F, 818.0F, Align.center);
            stage.addActor(coinImage);

            // coinLabel and ratingLabel are fields because purchases, rewards and the style buy
            // rewrite them; the star count label is local and set only here.
            coinLabel = new GraphLabel(RunnerGame.arialBlackFont, "" + this.game.gold);
            coinLabel.setScale(0.7F);
            coinLabel.setPosition(coinImage.getX() + coinImage.getWidth() + 5.0F, coinImage.getY() + coinImage.getHeight() / 2.0F, Align.left);
            coinLabel.setColor(1.0F, 1.0F, 1.0F, 0.9F);
            stage.addActor(coinLabel);

            // star section
            com.badlogic.gdx.scenes.scene2d.Actor starImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(RunnerGame.assetLoader.getTexture("starIcon")));
            starImage.setSize(50.0F, 50.0F);
            starImage.setPosition(RunnerGame.halfWorldWidth / 3.0F, 818.0F, Align.center);
            stage.addActor(starImage);

            GraphLabel starsLabel = new GraphLabel(RunnerGame.arialBlackFont, "" + this.game.totalStars);
            starsLabel.setScale(0.7F);
            starsLabel.setPosition(starImage.getX() + starImage.getWidth() + 5.0F, starImage.getY() + starImage.getHeight() / 2.0F, Align.left);
            starsLabel.setColor(1.0F, 1.0F, 1.0F, 0.9F);
            stage.addActor(starsLabel);

            // rating section
            com.badlogic.gdx.scenes.scene2d.Actor rankImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(RunnerGame.assetLoader.getTexture("ratingicon"));
            rankImage.setSize(50.0F, 50.0F);
            rankImage.setPosition(RunnerGame.halfWorldWidth / 1.5F, 818.0F, Align.center);
            stage.addActor(rankImage);

            this.ratingLabel = new GraphLabel(RunnerGame.arialBlackFont, "" + game.points);
            ratingLabel.setScale(0.7F);
            ratingLabel.setPosition(rankImage.getX() + rankImage.getWidth() + 5.0F, rankImage.getY() + rankImage.getHeight() / 2.0F, Align.left);
            ratingLabel.setColor(1.0F, 1.0F, 1.0F, 0.9F);
            stage.addActor(ratingLabel);

            // restore purchase section
            if (game.billing != null && !game.unlockedAll && !RunnerGame.isGameRunning) {
                com.badlogic.gdx.scenes.scene2d.Actor restoreButton = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(game.getTexture("shopWindow"), 0, 1301, 283, 112));
                restoreButton.setSize(260.0F, 80.0F);
                restoreButton.setPosition(RunnerGame.worldWidth - 30.0F, 843.0F, Align.topRight);
                stage.addActor(restoreButton);

                GraphLabel restoreLabel = new GraphLabel(RunnerGame.arialBlackFont, "\u0432\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c");
                restoreLabel.setScale(0.4F);
                restoreLabel.setPosition(restoreButton.getX(Align.center), restoreButton.getY(Align.center) + restoreButton.getHeight() * 0.25F, Align.center);
                restoreLabel.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
                stage.addActor(restoreLabel);

                GraphLabel purchasesLabel = new GraphLabel(RunnerGame.arialBlackFont, "\u043f\u043e\u043a\u0443\u043f\u043a\u0438");
                purchasesLabel.setScale(0.4F);
                purchasesLabel.setPosition(restoreButton.getX(Align.center), restoreButton.getY(Align.center) - restoreButton.getHeight() * 0.05F, Align.center);
                purchasesLabel.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
                stage.addActor(purchasesLabel);
                restoreButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                    @Override
                    public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                        // A click only sets a purchase listener, and only while unlockedAll is
                        // false; each transaction it receives goes to handlePurchase and the coin
                        // label is refreshed.
                        if (!game.unlockedAll) {
                            game.setPurchaseListener(new RunnerGame.PurchaseListener() {
                                @Override
                                public void onPurchase(com.badlogic.gdx.pay.Transaction transaction) {
                                    game.handlePurchase(transaction);
                                    coinLabel.setText("" + game.gold);
                                }
                            });
                        }

                    }
                });
            }

            // layoutShop runs after the header, so the window, tabs and pages are drawn over it
            // where they overlap.
            this.layoutShop();
        }
        this.game.showBanner();
    }

    @Override
    public void update(float delta) {
        // The first frame after the screen is built skips stage.act.
        if (!this.firstFrame) {
            this.stage.act(delta);
        } else {
            this.firstFrame = false;
        }

    }

    @Override
    public void exit() {
        // Only the stage is disposed here.
        this.stage.dispose();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void render() {
        this.stage.draw();
    }

    /**
     * Builds the struck-through old price for the special pack: the disableAdsId price plus twice
     * the goldPackPrefix price, followed by disableAdsId's currency suffix. Example: 2.0 + 2 × 1.5
     * gives "5.0" and the suffix. A total of 0 or less falls back to the fixed "5$".
     */
    String getPriceText() {
        float total = this.game.getPriceValue(RunnerGame.disableAdsId) + 0.0F + this.game.getPriceValue(RunnerGame.goldPackPrefix) * 2.0F;
        if (total <= 0.0F) {
            return "5$";
        }
        return total + this.game.getCurrencySuffix(RunnerGame.disableAdsId);
    }

    /**
     * Adds price text and a click handler to a pack's buy button. Nothing is added without
     * billing, while a game runs, when the price text is null, or when removesAds is true and
     * adsEnabled is false; the button image stays either way. The special pack shows the
     * getPriceText old price struck through above its price; other packs show justStr there.
     */
    void addPurchaseButton(ItemSlot slot, com.badlogic.gdx.scenes.scene2d.ui.Image button, final String productId, boolean removesAds) {
        if (this.game.billing != null && (this.game.adsEnabled || !removesAds) && !RunnerGame.isGameRunning) {
            String price = this.game.getPriceText(productId);
            if (price != null) {
                if (productId.equals(RunnerGame.specialPackId)) {
                    // old price, struck through
                    GraphLabel oldPriceLabel = new GraphLabel(RunnerGame.railwayFont, this.getPriceText());
                    oldPriceLabel.setScale(0.45F);
                    oldPriceLabel.setColor(com.badlogic.gdx.graphics.Color.BLACK);
                    oldPriceLabel.setPosition(button.getX(Align.center), button.getY(Align.center) + button.getHeight() * 0.27F, Align.center);
                    oldPriceLabel.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
                    slot.contents.addActor(oldPriceLabel);
                    com.badlogic.gdx.scenes.scene2d.Actor strikeLine = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(this.game.getTexture("shopWindow"), 185, 1780, 128, 5));
                    strikeLine.setSize(button.getWidth() * 0.6F, 3.0F);
                    strikeLine.setPosition(button.getX(Align.center), button.getY(Align.center) + button.getHeight() * 0.27F, Align.center);
                    slot.contents.addActor(strikeLine);
                } else {
                    GraphLabel justLabel = new GraphLabel(RunnerGame.arialBlackFont, this.game.getLocalizedString("justStr"));
                    justLabel.setScale(0.45F);
                    justLabel.setPosition(button.getX(Align.center), button.getY(Align.center) + button.getHeight() * 0.27F, Align.center);
                    justLabel.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
                    slot.contents.addActor(justLabel);
                }

                GraphLabel priceLabel = new GraphLabel(RunnerGame.arialBlackFont, price);
                priceLabel.setScale(0.45F);
                priceLabel.setPosition(button.getX(Align.center), button.getY(Align.center) - button.getHeight() * 0.08F, Align.center);
                priceLabel.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
                slot.contents.addActor(priceLabel);
                button.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                    @Override
                    public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                        // A click registers a purchase listener for productId; each transaction it
                        // receives goes to handlePurchase and the coin label is refreshed.
                        game.addPurchaseListener(productId, new RunnerGame.PurchaseListener() {
                            @Override
                            public void onPurchase(com.badlogic.gdx.pay.Transaction transaction) {
                                game.handlePurchase(transaction);
                                coinLabel.setText("" + game.gold);
                            }
                        });
                    }
                });
            }
        }

    }

    /**
     * Creates the shop window, the tab cards and every page, then opens the first tab. Tab cards
     * are added to the stage before the window, so the window is drawn over their lower part and a
     * raised card shows more above its top edge. The pack tab and page exist only with billing and
     * no game running; otherwise packItem stays null.
     */
    void layoutShop() {
        com.badlogic.gdx.scenes.scene2d.ui.Image shopWindow = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(this.game.getTexture("shopWindow"), 0, 0, 1024, 496));
        shopWindow.setSize(1307.9333F, 568.6667F);
        shopWindow.setPosition(RunnerGame.halfWorldWidth, RunnerGame.worldCenterY - 28.433334F, Align.center);

        if (this.game.billing != null && !RunnerGame.isGameRunning) {
            this.packItem = this.createTab(shopWindow, 0, null, 0.0F, this.game.getLocalizedString("packStr"));
        }

        this.skinsItem = this.createTab(shopWindow, 1, new TextureRegion(this.game.getTexture("shopWindow"), 2, 1636, 161, 154), 0.15F, this.game.getLocalizedString("skinsStr"));
        // Tabs 1 and 2 share the skinsStr title; tab 2 carries the gold icon and holds the gold
        // skins.
        this.ballsItem = this.createTab(shopWindow, 2, new TextureRegion(RunnerGame.assetLoader.getTexture("goldpurchase"), 0, 6, 128, 135), 0.35F, this.game.getLocalizedString("skinsStr"));
        this.styleItem = this.createTab(shopWindow, 3, null, 0.0F, this.game.getLocalizedString("styleStr"));

        this.stage.addActor(shopWindow);
        if (this.game.billing != null && !RunnerGame.isGameRunning) {
            this.buildPacksPage(shopWindow, this.packItem);
        }

        this.buildPresentPage(shopWindow, this.skinsItem);
        this.buildBallsPage(shopWindow, this.ballsItem);
        this.buildStylesPage(shopWindow, this.styleItem);

        // The pack tab opens first unless every skins-first condition holds: showSkinsFirst and
        // firstShowMasks set, totalStars at least getMaskStars(1), maskActive 0 and
        // pendingSkinIndex at most 0. Without a pack tab the skins tab opens.
        if ((!this.game.showSkinsFirst || this.game.totalStars < this.game.getMaskStars(1) || !this.game.firstShowMasks || this.game.maskActive != 0 || this.game.pendingSkinIndex > 0) && this.packItem != null) {
            this.showTab(this.packItem);
        } else {
            this.showTab(this.skinsItem);
        }

    }

    /**
     * Adds the levelsback texture stretched over the full 853-high world, using its top 1024 /
     * screenScale pixel rows; screenScale 2 gives 512 rows. Returns false and asks the app to exit
     * when the texture is missing.
     */
    public final boolean loadBackground() {
        int regionHeight = (int) (1024.0F / RunnerGame.screenScale);
        com.badlogic.gdx.graphics.Texture background = this.getTexture("levelsback");
        if (background == null) {
            com.badlogic.gdx.Gdx.app.exit();
            return false;
        } else {
            com.badlogic.gdx.scenes.scene2d.Actor backgroundImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(background, 0, 0, background.getWidth(), regionHeight));
            backgroundImage.setSize(RunnerGame.worldWidth, 853.0F);
            this.stage.addActor(backgroundImage);
            return true;
        }
    }

    /**
     * A description line at the default font scale 0.4.
     */
    private void addHintText(String text, ItemSlot slot, com.badlogic.gdx.scenes.scene2d.ui.Image parentWindow, int index) {
        this.addDescription(text, slot, parentWindow, index, 0.4F);
    }

    /**
     * Per-tab state. parentWindow, contentGroup and contents are set when tab and page are built;
     * position and scale (10 until a detail builder runs) place the BallActor preview and the
     * price buttons; selectedImage, selectedIndex, selectorImage, ballActor, ratingImage and
     * priceGroup track what the page currently shows.
     */
    static final class ItemSlot {
        com.badlogic.gdx.math.Vector2 position;
        com.badlogic.gdx.scenes.scene2d.ui.Image ratingImage;
        GraphLabel ratingLabel;
        com.badlogic.gdx.scenes.scene2d.ui.Image parentWindow = null;
        // tab card
        com.badlogic.gdx.scenes.scene2d.Group contentGroup = null;
        com.badlogic.gdx.scenes.scene2d.ui.Image selectedImage = null;
        /**
         * -1 means no ball is remembered, so createTab's click handler does not re-preview one.
         */
        int selectedIndex = -1;
        // page shown while the tab is selected
        com.badlogic.gdx.scenes.scene2d.Group contents = null;
        com.badlogic.gdx.scenes.scene2d.ui.Image selectorImage = null;
        BallActor ballActor = null;
        float scale = 10.0F;
        com.badlogic.gdx.scenes.scene2d.Group priceGroup = null;

        private ItemSlot() {}
    }
}
