/*
 * Builds a scene2d overlay for the end of a run from a Tally. The constructor stores its inputs
 * and calls build, which picks the win layout when stars > 0 and the lost layout otherwise. Both
 * layouts first add a dimmed backdrop and a panel cut from the gameOverMaket texture. Every later
 * piece takes its size and position from that panel, so buildPanel must run before any other
 * builder. Button taps go to the GameOverListener. On a win, stars scale in one after another, an
 * optional callback runs after the last one, and a reward row may offer twice the gold through
 * RewardButtonListener, which calls back into applyDoubleReward.
 */
package com.raldavik.mkenin.runner.graph;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.raldavik.mkenin.runner.RunnerGame;

/**
 * Game-over overlay that shows either the win card (stars, score, gold, optional reward row) or
 * the lost card (rescue and skip buttons), and routes button taps to a GameOverListener.
 */
public class GameOverGroup extends Group {
    /**
     * Whether a win offers the next-level button. buildBottomButtons ignores it when stars is zero
     * or less.
     */
    private final boolean withNext;
    /**
     * Package-visible so RewardButtonListener can reach gold, settings, ads and tracking through
     * the group.
     */
    final RunnerGame game;
    /**
     * Receives the button taps of both layouts. It is called without a null check.
     */
    private final GameOverListener listener;
    /**
     * Read for stars, score and gold while building. applyDoubleReward later changes its gold in
     * place.
     */
    private final Tally result;
    /**
     * Set by buildPanel and read for size and position by every later builder, so it is null until
     * buildPanel has run.
     */
    private Image panel;
    /**
     * Set only when the third bottom button is built. It stays null on a lost card or when
     * withNext is false.
     */
    private Image nextButton;

    /**
     * onCompleteTallyCallback may be null. It is only read by the win layout, where null means the
     * next button is shown at once.
     */
    public GameOverGroup(RunnerGame game, Tally tally,
                         GameOverListener listener, boolean withNext,
                         final Callback onCompleteTallyCallback) {
        this.result = tally;
        this.listener = listener;
        this.withNext = withNext;
        this.game = game;
        // Runs after the assignments because the builders read result, withNext, listener and
        // game.
        build(onCompleteTallyCallback);
    }

    /**
     * Center-anchored, square button added directly to this group. It is returned so the caller
     * can keep a handle, as with nextButton.
     */
    private Image addIconButton(TextureRegion region, Vector2 pos, float height, ClickListener listener) {
        Image button = new Image(region);
        button.setSize(height, height);
        // Align.center makes pos the button's centre rather than its lower-left corner.
        button.setPosition(pos.x, pos.y, Align.center);
        button.addListener(listener);
        addActor(button);
        return button;
    }

    /**
     * Called by RewardButtonListener, either directly for a free reward or from the rewarded-ad
     * callback, with the gold label of the win card.
     */
    final void applyDoubleReward(GraphLabel goldLabel) {
        // The payout is computed from gold before gold is changed below, so the order of these two
        // lines sets both the payout and the shown total.
        game.addGold(result.gold * 2);
        // Example with gold 10: 20 gold is added, and the label then shows 30, because gold is
        // tripled after the gold is computed from the old value.
        result.gold *= 3;
        goldLabel.setText(result.gold + "");
        RunnerGame.playSoundByName("star");
        // Clearing the flag and saving means the next reward row takes the ad path and shows the
        // video icon again.
        game.freeRewardX2 = false;
        game.saveSettings();
    }

    private void build(final Callback onCompleteTallyCallback) {
        // A positive star count means at least one star was earned and selects the win layout. Zero or
        // negative star count selects the lost layout.
        if (result.stars > 0) {
            buildWinContent(onCompleteTallyCallback);
        } else {
            buildLostContent();
        }
    }

    private void buildPanel() {
        // The panel is 477.68 by 682.4 world units. Centring it at 1.1 times the world centre Y
        // sits it slightly above the middle.
        Vector2 postcardSize = new Vector2(477.68002f, 682.4f);
        float postcardY = RunnerGame.worldCenterY * 1.1f;

        // Added first, so it is drawn beneath the panel and everything else, at 30% alpha over the
        // full world width and a height of 853.
        Image fadeback = new Image(RunnerGame.assetLoader.getTexture("fadeback"));
        fadeback.setSize(RunnerGame.worldWidth, 853f);
        fadeback.setColor(1, 1, 1, 0.3f);
        addActor(fadeback);

        // Only the 359 by 508 cut at the atlas origin is used for the panel body.
        panel = new Image(new TextureRegion(RunnerGame.assetLoader.getTexture("gameOverMaket"), 0, 0, 359, 508));
        panel.setSize(postcardSize.x, postcardSize.y);
        panel.setPosition(RunnerGame.halfWorldWidth, postcardY, Align.center);
        addActor(panel);
    }

    private void buildLostContent() {
        // The bottom row built here has only home and restart, because the next button needs stars
        // > 0.
        buildPanel();
        buildBottomButtons();

        // headerSize, 0.85 of the panel width, is also passed on to size the rescue and skip
        // buttons.
        float headerSize = panel.getWidth() * 0.85f;
        TextureRegion headerRegion = new TextureRegion(RunnerGame.assetLoader.getTexture("gameOverMaket"), 365, 0, 333, 266);
        Image header = new Image(headerRegion);
        header.setSize(headerSize, headerSize * 0.95f);
        header.setColor(0.9f, 0.9f, 0.9f, 1);
        // Centred at 1.01 times the panel centre Y, a little higher than the win card's 0.98, and
        // 0.95 times as tall as it is wide.
        header.setPosition(RunnerGame.halfWorldWidth, panel.getY(Align.center) * 1.01f, Align.center);
        addActor(header);

        GraphLabel labelGameWasLost = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("lostGameStr"));
        labelGameWasLost.setScale(0.9f);
        // These three labels are placed from worldCenterY, not from the panel centre, so they
        // follow the panel only because the panel is placed from the same value.
        labelGameWasLost.setPosition(panel.getX(Align.center), RunnerGame.worldCenterY + panel.getHeight() / 2.3f, Align.center);
        labelGameWasLost.setColor(1, 1, 1, 1);

        GraphLabel labelYou = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("youStr"));
        labelYou.setScale(1);
        labelYou.setPosition(RunnerGame.halfWorldWidth - 5, RunnerGame.worldCenterY + panel.getHeight() / 3.5f, Align.center);
        labelYou.setColor(0.7f, 0, 0, 1);

        GraphLabel labelLost = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("lostStr"));
        labelLost.setScale(0.9f);
        labelLost.setPosition(RunnerGame.halfWorldWidth - 5, RunnerGame.worldCenterY + panel.getHeight() / 4.2f - panel.getHeight() / 20f, Align.center);
        labelLost.setColor(0.7f, 0, 0, 1);

        // Added after the header so they are drawn on top of it.
        addActor(labelGameWasLost);
        addActor(labelYou);
        addActor(labelLost);
        buildLevelButtons(headerSize);
    }

    /**
     * Builds two stacked buttons from the same button and icon cuts: rescue lower, skip above it.
     * Each sits in its own group so button, icon and text move together.
     */
    private void buildLevelButtons(float headerSize) {
        final Group rescueSlot = new Group();
        final Group skipSlot = new Group();

        String leftButtonName = "rescueWordStr";
        String rightButtonName = "skipWordStr";
        Image buttonLeft = new Image(new TextureRegion(game.getTexture("gameOverMaket"), 485, 448, 283, 112));
        // Example: with a panel width of 477.68, headerSize is about 406, so each button is about
        // 264 by 100.
        buttonLeft.setSize(headerSize * 0.65f, headerSize * 0.65f * 0.38f);
        buttonLeft.setOrigin(Align.center);
        buttonLeft.setPosition(panel.getX() + panel.getWidth() / 2f, panel.getY() + panel.getHeight() * 0.3f, Align.center);

        // Example: with a button height of about 100, the icon is about 60 wide and 50 tall.
        float iconHeight = buttonLeft.getHeight() * 0.5f;
        Image iconLeft = new Image(new TextureRegion(game.getTexture("gameOverMaket"), 395, 577, 75, 63));
        iconLeft.setSize(iconHeight * 1.2f, iconHeight);
        iconLeft.setOrigin(Align.center);
        iconLeft.setPosition(buttonLeft.getX(Align.left) + buttonLeft.getWidth() * 0.07f, buttonLeft.getY(Align.center) + buttonLeft.getHeight() * 0.04f, Align.left);

        GraphLabel rescueLabel = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString(leftButtonName));
        rescueLabel.setScale(0.5f);
        rescueLabel.setPosition(iconLeft.getX(Align.right) + 10f, iconLeft.getY(Align.center) + buttonLeft.getHeight() * 0.04f, Align.left);
        // With touches disabled, a tap on the icon or text falls through to the button image
        // below, which holds the listener.
        iconLeft.setTouchable(Touchable.disabled);
        rescueLabel.setTouchable(Touchable.disabled);

        rescueSlot.addActor(buttonLeft);
        rescueSlot.addActor(iconLeft);
        rescueSlot.addActor(rescueLabel);

        Image buttonRight = new Image(new TextureRegion(game.getTexture("gameOverMaket"), 485, 448, 283, 112));
        buttonRight.setSize(headerSize * 0.65f, headerSize * 0.65f * 0.38f);
        buttonRight.setOrigin(Align.center);
        // Bottom-aligned at the left button's top plus a tenth of its height, which stacks it
        // above with a small gap.
        buttonRight.setPosition(buttonLeft.getX(Align.center), buttonLeft.getY(Align.top) + buttonLeft.getHeight() * 0.1f, Align.bottom);

        Image iconRight = new Image(new TextureRegion(game.getTexture("gameOverMaket"), 395, 577, 75, 63));
        iconRight.setSize(iconHeight * 1.2f, iconHeight);
        iconRight.setOrigin(Align.center);
        iconRight.setPosition(buttonRight.getX(Align.left) + buttonRight.getWidth() * 0.07f, buttonRight.getY(Align.center) + buttonRight.getHeight() * 0.04f, Align.left);

        GraphLabel skipLabel = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString(rightButtonName));
        skipLabel.setScale(0.42f);
        // The skip text is split over two labels: this one sits above the icon centre and the
        // level label below it.
        skipLabel.setPosition(iconRight.getX(Align.right) + 8f, iconRight.getY(Align.center) + buttonRight.getHeight() * 0.2f, Align.left);

        GraphLabel levelLabel = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("levelStr"));
        levelLabel.setScale(0.42f);
        levelLabel.setPosition(iconRight.getX(Align.right) + 8f, iconRight.getY(Align.center) - buttonRight.getHeight() * 0.1f, Align.left);

        iconRight.setTouchable(Touchable.disabled);
        skipLabel.setTouchable(Touchable.disabled);
        levelLabel.setTouchable(Touchable.disabled);
        skipSlot.addActor(buttonRight);
        skipSlot.addActor(iconRight);
        skipSlot.addActor(skipLabel);
        skipSlot.addActor(levelLabel);

        // Only the two button images carry listeners. The slots themselves take no input.
        buttonLeft.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                listener.onRescue();
            }
        });

        buttonRight.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                listener.onSkip();
            }
        });

        addActor(rescueSlot);
        addActor(skipSlot);
    }

    /**
     * Adds a pulsing double-reward button at 33.5% of the panel height, just above where the lost
     * card puts rescue. It shows a video icon, a coin and the amount.
     */
    private void buildRewardRow(GraphLabel labelGold, float headerSize) {
        final Group rewardSlot = new Group();
        Texture textureAtlas = game.getTexture("gameOverMaket");
        TextureRegion buttonRightRegion = new TextureRegion(textureAtlas, 485, 448, 283, 112);
        final Image buttonReward = new Image(buttonRightRegion);
        buttonReward.setSize(headerSize * 0.65f, headerSize * 0.65f * 0.38f);
        buttonReward.setOrigin(Align.center);
        buttonReward.setPosition(panel.getX() + panel.getWidth() / 2f, panel.getY() + panel.getHeight() * 0.335f, Align.center);
        // one pulse sequence each for the button, the video icon and the coin
        SequenceAction x2scale = Actions.sequence();
        // One pulse grows by 0.03 over 0.9 s and shrinks back over 0.9 s. Wrapped in forever, it
        // repeats for as long as the row exists.
        x2scale.addAction(Actions.scaleBy(0.03f, 0.03f, 0.9f));
        x2scale.addAction(Actions.scaleBy(-0.03f, -0.03f, 0.9f));
        buttonReward.addAction(Actions.forever(x2scale));

        float iconHeight = buttonReward.getHeight() * 0.5f;
        TextureRegion iconRegion = new TextureRegion(game.getTexture("gameOverMaket"), 395, 577, 75, 63);
        Image iconVideo = new Image(iconRegion);
        iconVideo.setSize(iconHeight * 1.2f, iconHeight);
        iconVideo.setOrigin(Align.center);
        iconVideo.setPosition(buttonReward.getX(Align.left) + buttonReward.getWidth() * 0.07f, buttonReward.getY(Align.center) + buttonReward.getHeight() * 0.04f, Align.left);

        TextureRegion goldCoinRegion = new TextureRegion(RunnerGame.assetLoader.getTexture("gameOverMaket"), 703, 0, 64, 64);
        Image goldCoin = new Image(goldCoinRegion);
        goldCoin.setSize(iconHeight * 0.9f, iconHeight * 0.9f);
        goldCoin.setOrigin(Align.center);
        goldCoin.setPosition(buttonReward.getX(Align.right) - buttonReward.getWidth() * 0.07f, buttonReward.getY(Align.center) + buttonReward.getHeight() * 0.04f, Align.right);

        // The shown reward is twice the gold, which matches the gold that applyDoubleReward adds.
        GraphLabel labelReward = new GraphLabel(RunnerGame.arialBlackFont, "+" + (result.gold * 2 + ""));
        // On a free reward the video icon is hidden, and the coin moves in from 7% to 20% of the
        // button width from the right edge, with slightly larger text and coin.
        if (game.freeRewardX2) {
            goldCoin.setPosition(buttonReward.getX(Align.right) - buttonReward.getWidth() * 0.20f, buttonReward.getY(Align.center) + buttonReward.getHeight() * 0.04f, Align.right);
            iconVideo.setVisible(false);
            labelReward.setScale(0.7f);
            goldCoin.setSize(iconHeight * 0.95f, iconHeight * 0.95f);
        } else
            labelReward.setScale(0.65f);
        // Placed after the branch so it follows whichever coin position was chosen: right-aligned
        // 7 units left of the coin.
        labelReward.setPosition(goldCoin.getX(Align.left) - 7, goldCoin.getY(Align.center) + buttonReward.getHeight() * 0.04f, Align.right);

        // A sequence drives the one actor it was last given to, so the icon and the coin get new ones.
        x2scale = Actions.sequence();
        x2scale.addAction(Actions.scaleBy(0.03f, 0.03f, 0.9f));
        x2scale.addAction(Actions.scaleBy(-0.03f, -0.03f, 0.9f));
        iconVideo.addAction(Actions.forever(x2scale));

        x2scale = Actions.sequence();
        x2scale.addAction(Actions.scaleBy(0.03f, 0.03f, 0.9f));
        x2scale.addAction(Actions.scaleBy(-0.03f, -0.03f, 0.9f));
        goldCoin.addAction(Actions.forever(x2scale));

        // The listener gets the slot so it can remove the whole row on tap, and the gold label so
        // it can show the new total.
        buttonReward.addListener(new RewardButtonListener(this, rewardSlot, labelGold));
        rewardSlot.addActor(buttonReward);
        rewardSlot.addActor(iconVideo);
        rewardSlot.addActor(goldCoin);
        rewardSlot.addActor(labelReward);
        // Only the button takes touches, so taps on the icon, coin or amount reach its listener.
        iconVideo.setTouchable(Touchable.disabled);
        goldCoin.setTouchable(Touchable.disabled);
        labelReward.setTouchable(Touchable.disabled);
        addActor(rewardSlot);
    }

    private void buildWinContent(final Callback onCompleteTallyCallback) {
        // Unlike the lost card, the bottom buttons are added after the header and stat rows.
        buildPanel();

        float headerSize = panel.getWidth() * 0.85f;
        TextureRegion headerRegion = new TextureRegion(RunnerGame.assetLoader.getTexture("gameOverMaket"), 365, 0, 333, 266);
        Image header = new Image(headerRegion);
        // The header is 0.8 times as tall as it is wide and centred at 0.98 of the panel centre Y.
        header.setSize(headerSize, headerSize * 0.8f);
        header.setColor(0.9f, 0.9f, 0.9f, 1);
        header.setPosition(RunnerGame.halfWorldWidth, panel.getY(Align.center) * 0.98f, Align.center);
        addActor(header);

        // Example: with a panel height of 682.4, heightBody is about 68.9. It sets both icon sides
        // and the ribbon height.
        float heightBody = panel.getHeight() / 9.9f, widthBody = heightBody;
        TextureRegion starIconRegion = new TextureRegion(RunnerGame.assetLoader.getTexture("gameOverMaket"), 704, 66, 64, 79);
        Image starIcon = new Image(starIconRegion);
        starIcon.setSize(heightBody, widthBody);
        starIcon.setPosition(panel.getX() + heightBody * 1.5f, panel.getY(Align.center) + heightBody * 0.95f, Align.center);

        TextureRegion coinIconRegion = new TextureRegion(RunnerGame.assetLoader.getTexture("gameOverMaket"), 703, 0, 64, 64);
        Image coinIcon = new Image(coinIconRegion);
        coinIcon.setSize(heightBody, widthBody);
        coinIcon.setPosition(panel.getX() + heightBody * 1.5f, panel.getY(Align.center) - heightBody * 0.2f, Align.center);

        TextureRegion ribbonRegion = new TextureRegion(RunnerGame.assetLoader.getTexture("gameOverMaket"), 514, 563, 253, 76);
        Image leftRibbon = new Image(ribbonRegion);
        leftRibbon.setSize(panel.getWidth() * 0.5f, heightBody);
        // The ribbons start 30 units right of the star icon. The upper ribbon shares the star
        // icon's y and holds the score; the lower shares the coin icon's y and holds the gold.
        leftRibbon.setPosition(starIcon.getX() + starIcon.getWidth() + 30f, starIcon.getY());
        Image rightRibbon = new Image(new TextureRegion(RunnerGame.assetLoader.getTexture("gameOverMaket"), 514, 563, 253, 76));
        rightRibbon.setSize(panel.getWidth() * 0.5f, heightBody);
        rightRibbon.setPosition(leftRibbon.getX(), coinIcon.getY());

        // The ribbons are added before the icons so the icons are drawn over them.
        addActor(leftRibbon);
        addActor(rightRibbon);
        addActor(coinIcon);
        addActor(starIcon);

        GraphLabel labelScore = new GraphLabel(RunnerGame.arialBlackFont, result.score + "");
        labelScore.setScale(0.8f);
        // Right-aligned at 90% of the ribbon width and near its vertical middle, so longer numbers
        // grow leftward.
        labelScore.setPosition(leftRibbon.getX() + leftRibbon.getWidth() * 0.9f, leftRibbon.getY() + leftRibbon.getHeight() / 1.95f, Align.right);
        labelScore.setColor(0.3f, 1, 0.3f, 0.9f);

        // Kept as a local because the reward row and applyDoubleReward later rewrite its text.
        GraphLabel labelGold = new GraphLabel(RunnerGame.arialBlackFont, result.gold + "");
        labelGold.setScale(0.8f);
        labelGold.setPosition(rightRibbon.getX() + rightRibbon.getWidth() * 0.9f, rightRibbon.getY() + rightRibbon.getHeight() / 1.95f, Align.right);
        labelGold.setColor(Color.GOLD);
        addActor(labelScore);
        addActor(labelGold);
        buildBottomButtons();
        // While a tally callback is pending, the next button gets false here. The star sequence's
        // last step passes true once the callback has run. nextButton is non-null here only when
        // withNext is set, because this method runs only for stars > 0.
        if (onCompleteTallyCallback != null && nextButton != null)
            nextButton.setVisible(false);

        // Slot 1 is the middle star, higher and larger than the two side slots. Example: with a
        // panel width of 477.68, the side stars are about 128 wide and the middle one about 183.
        final GameOverGroup.StarSlot slot[] = {new GameOverGroup.StarSlot(), new GameOverGroup.StarSlot(), new GameOverGroup.StarSlot()};
        slot[0].position = new Vector2(RunnerGame.halfWorldWidth - panel.getWidth() / 3.1f, panel.getY(Align.center) + panel.getHeight() / 3.3f);
        slot[0].size = new Vector2(panel.getWidth() / 4.3f * 1.15f, panel.getWidth() / 4.3f * 1.15f);
        slot[0].rotation = 0;
        slot[1].position = new Vector2(RunnerGame.halfWorldWidth, panel.getY(Align.center) + panel.getHeight() / 2.9f);
        slot[1].size = new Vector2(panel.getWidth() / 3f * 1.15f, panel.getWidth() / 3f * 1.15f);
        slot[1].rotation = 0;
        slot[2].position = new Vector2(RunnerGame.halfWorldWidth + panel.getWidth() / 3, panel.getY(Align.center) + panel.getHeight() / 3.3f);
        slot[2].size = new Vector2(panel.getWidth() / 4.3f * 1.15f, panel.getWidth() / 4.3f * 1.15f);
        slot[2].rotation = 0;

        Image activeStar = null;
        final Image[] star = new Image[3];
        // Each slot has its own texture cut, so the middle star can use a larger image than the
        // side ones.
        star[0] = new Image(new TextureRegion(RunnerGame.assetLoader.getTexture("gameOverMaket"), 363, 393, 124, 126));
        star[1] = new Image(new TextureRegion(RunnerGame.assetLoader.getTexture("gameOverMaket"), 561, 268, 180, 173));
        star[2] = new Image(new TextureRegion(RunnerGame.assetLoader.getTexture("gameOverMaket"), 362, 268, 124, 125));

        // The loop runs once per earned star, so stars is taken to be at most 3, the size of both
        // the star and slot arrays. A larger value would index past them.
        for (int i = 0; i < result.stars; i++) {
            activeStar = star[i];
            activeStar.setSize(slot[i].size.x, slot[i].size.y);
            activeStar.setOrigin(Align.center);
            // Each star starts at scale 0. scaleBy(1) over 0.2 s then brings it to full size
            // around its centre origin.
            activeStar.setScale(0);
            activeStar.setPosition(slot[i].position.x - 5, slot[i].position.y, Align.center);
            final SequenceAction scaler = Actions.sequence();
            // Star i waits i × 0.5 s. With 3 stars they pop in at 0, 0.5 and 1.0 s, each followed
            // by the star sound.
            scaler.addAction(Actions.delay(i * 0.5f));
            scaler.addAction(Actions.scaleBy(1f, 1f, 0.2f));
            scaler.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    RunnerGame.playSoundByName("star");
                }
            }));

            // Only the last earned star's sequence gets the 0.3 s pause and the winner sound, so
            // they play once per tally.
            if (i == result.stars - 1) {
                scaler.addAction(Actions.delay(0.3f));
                scaler.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        RunnerGame.playSoundByName("winner");
                        // The callback steps are appended to the same sequence while it is already
                        // running. They run 0.5 s after the winner sound, and only then is the
                        // next button enabled again with true.
                        if (onCompleteTallyCallback != null) {
                            scaler.addAction(Actions.delay(0.5f));
                            scaler.addAction(Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    onCompleteTallyCallback.onComplete();
                                    if (nextButton != null)
                                        nextButton.setVisible(true);
                                }
                            }));
                        }
                    }
                }));
            }
            // Actions.after waits for actions already on the star before running the sequence. A
            // new star has none, so the sequence starts at once.
            activeStar.addAction(Actions.after(scaler));

            addActor(activeStar);
        }
        // The reward row is built only when there is something to multiply. With gold 0 no
        // double-reward button appears.
        if (result.gold > 0) {
            // labelGold is passed so a double reward can update the total shown on the ribbon.
            buildRewardRow(labelGold, headerSize);
        }
    }

    void buildBottomButtons() {
        // Example: with a panel width of 477.68, each button is about 106 square and the centres
        // are about 149 apart.
        float buttonSize = panel.getWidth() / 4.5f;
        Vector2[] buttonPos = new Vector2[3];
        // The row is centred horizontally and sits at the panel centre minus height / 2.7, near
        // the panel's lower edge.
        buttonPos[1] = new Vector2(RunnerGame.halfWorldWidth, panel.getY(Align.center) - panel.getHeight() / 2.7f);
        buttonPos[0] = new Vector2(buttonPos[1].x - buttonSize * 1.4f, buttonPos[1].y);
        buttonPos[2] = new Vector2(buttonPos[1].x + buttonSize * 1.4f, buttonPos[1].y);
        // Region index matches position index: home on the left, restart in the middle, next on
        // the right. They are cut right to left from the atlas row at y 512.
        TextureRegion[] buttonRegions = new TextureRegion[]{new TextureRegion(RunnerGame.assetLoader.getTexture("gameOverMaket"), 256, 512, 128, 128),
                new TextureRegion(RunnerGame.assetLoader.getTexture("gameOverMaket"), 128, 512, 128, 128),
                new TextureRegion(RunnerGame.assetLoader.getTexture("gameOverMaket"), 0, 512, 128, 128)
        };
        addIconButton(buttonRegions[0], buttonPos[0], buttonSize,
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        listener.onHome();
                    }
                });
        addIconButton(buttonRegions[1], buttonPos[1], buttonSize,
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        listener.onRestart();
                    }
                });
        // The third bottom button exists only for a win with a next level. Otherwise nextButton
        // stays null.
        if (withNext && result.stars > 0) {
            nextButton = addIconButton(buttonRegions[2], buttonPos[2], buttonSize,
                    new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            listener.onNext();
                        }
                    });
        }


    }

    /**
     * The win layout calls onComplete once, 0.5 s after the last star's winner sound, and then
     * shows the next button if one exists.
     */
    public static class Callback {
        public void onComplete() {
            throw null;
        }
    }

    /**
     * onHome and onRestart are called from the bottom row, onNext from the optional third button,
     * and onRescue and onSkip from the lost card's level buttons.
     */
    public static class GameOverListener {
        public void onHome() {
            throw null;
        }

        public void onNext() {
            throw null;
        }

        public void onRestart() {
            throw null;
        }

        public void onRescue() {
            throw null;
        }

        public void onSkip() {
            throw null;
        }
    }


    /**
     * Centre and size of one of the three star places. The build loop reads position and size from
     * each slot.
     */
    static class StarSlot {
        Vector2 position, size;
        float rotation;
    }


}
