package com.raldavik.mkenin.runner.graph;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.i;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.raldavik.mkenin.runner.RunnerGame;

/**
 * Game-over overlay that shows either the win card (stars, value, count, optional reward row) or
 * the lost card (rescue and skip buttons), and routes button taps to a GameOverListener.
 */
public class GameOverGroup extends Group {
    private final boolean withVideo;
    final RunnerGame game;
    private final GameOverListener listener;
    private final Tally result;
    private Image panel;
    private Image videoButton;

    public GameOverGroup(RunnerGame game, Tally tally,
                         GameOverListener listener, boolean withVideo,
                         final Callback onCompleteTallyCallback) {
        this.result = tally;
        this.listener = listener;
        this.withVideo = withVideo;
        this.game = game;
        build(onCompleteTallyCallback);
    }

    /**
     * Center-anchored, square button added directly to this group. It is returned so the caller
     * can keep a handle, as with videoButton.
     */
    private Image addIconButton(i region, Vector2 pos, float height, ClickListener listener) {
        Image button = new Image(region);
        button.l0(height, height);
        button.setPosition(pos.x, pos.y, 1);
        button.j(listener);
        s0(button);
        return button;
    }

    final void applyDoubleReward(GraphLabel countLabel) {
        // Gold is computed from count before count is changed below, so the order of these two
        // lines sets both the payout and the shown total.
        game.addGold(result.count * 2);
        // Example with count 10: 20 gold is added, and the label then shows 30, because count is
        // tripled after the gold is computed from the old value.
        result.count *= 3;
        countLabel.v0(result.count + "");
        RunnerGame.playSoundByName("star");
        // Clearing the flag makes the next reward row take the paid ad path in
        // RewardButtonListener, and saving keeps that across restarts.
        game.freeRewardX2 = false;
        game.saveSettings();
    }

    private void build(final Callback onCompleteTallyCallback) {
        buildPanel();
        // A positive flag means at least one star was earned and selects the win layout. Zero or
        // negative flag selects the lost layout.
        if (result.flag > 0) {
            buildWinContent(onCompleteTallyCallback);
        } else {
            buildLostContent();
        }
    }

    private void buildPanel() {
        // Fixed postcard size in world units. The panel is centred slightly above the world
        // centre, at 1.1 times the centre Y.
        Vector2 postcardSize = new Vector2(477.68002f, 682.4f);
        float postcardY = RunnerGame.worldCenterY * 1.1f;

        Image fadeback = new Image(RunnerGame.assetLoader.m("fadeback"));
        fadeback.l0(RunnerGame.worldWidth, 853f);
        fadeback.Z(1, 1, 1, 0.3f);
        s0(fadeback);

        panel = new Image(new i(RunnerGame.assetLoader.m("gameOverMaket"), 0, 0, 359, 508));
        panel.l0(postcardSize.x, postcardSize.y);
        panel.setPosition(RunnerGame.halfWorldWidth, postcardY, 1);
        s0(panel);
    }

    private void buildLostContent() {
        buildPanel();
        buildBottomButtons();

        float lostLabelSize = panel.H() * 0.85f;
        i lostRegion = new i(RunnerGame.assetLoader.m("gameOverMaket"), 365, 0, 333, 266);
        Image lostLabel = new Image(lostRegion);
        lostLabel.l0(lostLabelSize, lostLabelSize * 0.95f);
        lostLabel.Z(0.9f, 0.9f, 0.9f, 1);
        lostLabel.setPosition(RunnerGame.halfWorldWidth, panel.L(1) * 1.01f, 1);
        s0(lostLabel);

        GraphLabel labelGameWasLost = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("lostGameStr"));
        labelGameWasLost.j0(0.9f);
        labelGameWasLost.setPosition(panel.J(1), RunnerGame.worldCenterY + panel.w() / 2.3f, 1);
        labelGameWasLost.Z(1, 1, 1, 1);

        GraphLabel labelYou = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("youStr"));
        labelYou.j0(1);
        labelYou.setPosition(RunnerGame.halfWorldWidth - 5, RunnerGame.worldCenterY + panel.w() / 3.5f, 1);
        labelYou.Z(0.7f, 0, 0, 1);

        GraphLabel labelLost = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("lostStr"));
        labelLost.j0(0.9f);
        labelLost.setPosition(RunnerGame.halfWorldWidth - 5, RunnerGame.worldCenterY + panel.w() / 4.2f - panel.w() / 20f, 1);
        labelLost.Z(0.7f, 0, 0, 1);

        s0(labelGameWasLost);
        s0(labelYou);
        s0(labelLost);
        buildLevelButtons(lostLabelSize);
    }

    private void buildLevelButtons(float lostLabelSize) {
        final Group rescueSlot = new Group();
        final Group skipSlot = new Group();

        String leftButtonName = "rescueWordStr";
        String rightButtonName = "skipWordStr";
        Image buttonLeft = new Image(new i(game.getTexture("gameOverMaket"), 485, 448, 283, 112));
        buttonLeft.l0(lostLabelSize * 0.65f, lostLabelSize * 0.65f * 0.38f);
        buttonLeft.e0(1);
        buttonLeft.setPosition(panel.I() + panel.H() / 2f, panel.K() + panel.w() * 0.3f, 1);

        float iconHeight = buttonLeft.w() * 0.5f;
        Image iconLeft = new Image(new i(game.getTexture("gameOverMaket"), 395, 577, 75, 63));
        iconLeft.l0(iconHeight * 1.2f, iconHeight);
        iconLeft.e0(1);
        iconLeft.setPosition(buttonLeft.J(8) + buttonLeft.H() * 0.07f, buttonLeft.L(1) + buttonLeft.w() * 0.04f, 8);

        GraphLabel textLabel = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString(leftButtonName));
        textLabel.j0(0.5f);
        textLabel.setPosition(iconLeft.J(16) + 10f, iconLeft.L(1) + buttonLeft.w() * 0.04f, 8);
        // Decorations are non-touchable so that taps on the icon or text go through to the button
        // underneath and its listener.
        iconLeft.setTouchable(Touchable.disabled);
        textLabel.setTouchable(Touchable.disabled);

        rescueSlot.s0(buttonLeft);
        rescueSlot.s0(iconLeft);
        rescueSlot.s0(textLabel);

        Image buttonRight = new Image(new i(game.getTexture("gameOverMaket"), 485, 448, 283, 112));
        buttonRight.l0(lostLabelSize * 0.65f, lostLabelSize * 0.65f * 0.38f);
        buttonRight.e0(1);
        buttonRight.setPosition(buttonLeft.J(1), buttonLeft.L(2) + buttonLeft.w() * 0.1f, 4);

        Image iconRight = new Image(new i(game.getTexture("gameOverMaket"), 395, 577, 75, 63));
        iconRight.l0(iconHeight * 1.2f, iconHeight);
        iconRight.e0(1);
        iconRight.setPosition(buttonRight.J(8) + buttonRight.H() * 0.07f, buttonRight.L(1) + buttonRight.w() * 0.04f, 8);

        GraphLabel textLabel1 = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString(rightButtonName));
        textLabel1.j0(0.42f);
        textLabel1.setPosition(iconRight.J(16) + 8f, iconRight.L(1) + buttonRight.w() * 0.2f, 8);

        GraphLabel textLabel2 = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("levelStr"));
        textLabel2.j0(0.42f);
        textLabel2.setPosition(iconRight.J(16) + 8f, iconRight.L(1) - buttonRight.w() * 0.1f, 8);

        iconRight.setTouchable(Touchable.disabled);
        textLabel1.setTouchable(Touchable.disabled);
        textLabel2.setTouchable(Touchable.disabled);
        skipSlot.s0(buttonRight);
        skipSlot.s0(iconRight);
        skipSlot.s0(textLabel1);
        skipSlot.s0(textLabel2);

        // The rescue and skip choices go only to the listener. This group does not remove itself
        // or change state.
        buttonLeft.j(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                listener.onRescue();
            }
        });

        buttonRight.j(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                listener.onSkip();
            }
        });

        s0(rescueSlot);
        s0(skipSlot);
    }

    private void buildRewardRow(GraphLabel labelCount, float lostLabelSize) {
        final Group rewardSlot = new Group();
        Texture textureAtlas = game.getTexture("gameOverMaket");
        i buttonRightRegion = new i(textureAtlas, 485, 448, 283, 112);
        final Image buttonReward = new Image(buttonRightRegion);
        buttonReward.l0(lostLabelSize * 0.65f, lostLabelSize * 0.65f * 0.38f);
        buttonReward.e0(1);
        buttonReward.setPosition(panel.I() + panel.H() / 2f, panel.K() + panel.w() * 0.335f, 1);
        // one pulse sequence is extended and shared by the button, the video icon and the coin
        ParallelAction x2scale = Actions.sequence();
        x2scale.addAction(Actions.m(0.03f, 0.03f, 0.9f));
        x2scale.addAction(Actions.m(-0.03f, -0.03f, 0.9f));
        buttonReward.i(Actions.d(x2scale));

        float iconHeight = buttonReward.w() * 0.5f;
        i iconRegion = new i(game.getTexture("gameOverMaket"), 395, 577, 75, 63);
        Image iconVideo = new Image(iconRegion);
        iconVideo.l0(iconHeight * 1.2f, iconHeight);
        iconVideo.e0(1);
        iconVideo.setPosition(buttonReward.J(8) + buttonReward.H() * 0.07f, buttonReward.L(1) + buttonReward.w() * 0.04f, 8);

        i goldCoinRegion = new i(RunnerGame.assetLoader.m("gameOverMaket"), 703, 0, 64, 64);
        Image goldCoin = new Image(goldCoinRegion);
        goldCoin.l0(iconHeight * 0.9f, iconHeight * 0.9f);
        goldCoin.e0(1);
        goldCoin.setPosition(buttonReward.J(16) - buttonReward.H() * 0.07f, buttonReward.L(1) + buttonReward.w() * 0.04f, 16);

        // The shown reward is twice the count, which matches the gold that applyDoubleReward adds.
        GraphLabel labelReward = new GraphLabel(RunnerGame.arialBlackFont, "+" + (result.count * 2 + ""));
        // In free mode the video icon gets false, and the coin and text are shifted, enlarged and
        // placed closer to the middle.
        if (game.freeRewardX2) {
            goldCoin.setPosition(buttonReward.J(16) - buttonReward.H() * 0.20f, buttonReward.L(1) + buttonReward.w() * 0.04f, 16);
            iconVideo.o0(false);
            labelReward.j0(0.7f);
            goldCoin.l0(iconHeight * 0.95f, iconHeight * 0.95f);
        } else
            labelReward.j0(0.65f);
        labelReward.setPosition(goldCoin.J(8) - 7, goldCoin.L(1) + buttonReward.w() * 0.04f, 16);

        // Adding to the shared sequence after attaching it also lengthens the pulse already given
        // to the button, so all three actors run the same growing step list.
        x2scale.addAction(Actions.m(0.03f, 0.03f, 0.9f));
        x2scale.addAction(Actions.m(-0.03f, -0.03f, 0.9f));
        iconVideo.i(Actions.d(x2scale));

        x2scale.addAction(Actions.m(0.03f, 0.03f, 0.9f));
        x2scale.addAction(Actions.m(-0.03f, -0.03f, 0.9f));
        goldCoin.i(Actions.d(x2scale));

        buttonReward.j(new RewardButtonListener(this, rewardSlot, labelCount));
        rewardSlot.s0(buttonReward);
        rewardSlot.s0(iconVideo);
        rewardSlot.s0(goldCoin);
        rewardSlot.s0(labelReward);
        iconVideo.setTouchable(Touchable.disabled);
        goldCoin.setTouchable(Touchable.disabled);
        labelReward.setTouchable(Touchable.disabled);
        s0(rewardSlot);
    }

    private void buildWinContent(final Callback onCompleteTallyCallback) {
        buildPanel();

        float lostLabelSize = panel.H() * 0.85f;
        i lostRegion = new i(RunnerGame.assetLoader.m("gameOverMaket"), 365, 0, 333, 266);
        Image lostLabel = new Image(lostRegion);
        lostLabel.l0(lostLabelSize, lostLabelSize * 0.8f);
        lostLabel.Z(0.9f, 0.9f, 0.9f, 1);
        lostLabel.setPosition(RunnerGame.halfWorldWidth, panel.L(1) * 0.98f, 1);
        s0(lostLabel);

        // Square icons sized to a tenth of the panel height. Width and height are kept equal.
        float heightBody = panel.w() / 9.9f, widthBody = heightBody;
        i starIconRegion = new i(RunnerGame.assetLoader.m("gameOverMaket"), 704, 66, 64, 79);
        Image bodyLabel = new Image(starIconRegion);
        bodyLabel.l0(heightBody, widthBody);
        bodyLabel.setPosition(panel.I() + heightBody * 1.5f, panel.L(1) + heightBody * 0.95f, 1);

        i valueIconRegion = new i(RunnerGame.assetLoader.m("gameOverMaket"), 703, 0, 64, 64);
        Image valueLabel = new Image(valueIconRegion);
        valueLabel.l0(heightBody, widthBody);
        valueLabel.setPosition(panel.I() + heightBody * 1.5f, panel.L(1) - heightBody * 0.2f, 1);

        i ribbonRegion = new i(RunnerGame.assetLoader.m("gameOverMaket"), 514, 563, 253, 76);
        Image leftRibbon = new Image(ribbonRegion);
        leftRibbon.l0(panel.H() * 0.5f, heightBody);
        leftRibbon.g0(bodyLabel.I() + bodyLabel.H() + 30f, bodyLabel.K());
        Image rightRibbon = new Image(new i(RunnerGame.assetLoader.m("gameOverMaket"), 514, 563, 253, 76));
        rightRibbon.l0(panel.H() * 0.5f, heightBody);
        // The right ribbon shares the left ribbon's X so that both value columns line up.
        rightRibbon.g0(leftRibbon.I(), valueLabel.K());

        s0(leftRibbon);
        s0(rightRibbon);
        s0(valueLabel);
        s0(bodyLabel);

        GraphLabel labelValue = new GraphLabel(RunnerGame.arialBlackFont, result.value + "");
        labelValue.j0(0.8f);
        labelValue.setPosition(leftRibbon.I() + leftRibbon.H() * 0.9f, leftRibbon.K() + leftRibbon.w() / 1.95f, 16);
        labelValue.Z(0.3f, 1, 0.3f, 0.9f);

        GraphLabel labelCount = new GraphLabel(RunnerGame.arialBlackFont, result.count + "");
        labelCount.j0(0.8f);
        labelCount.setPosition(rightRibbon.I() + rightRibbon.H() * 0.9f, rightRibbon.K() + rightRibbon.w() / 1.95f, 16);
        labelCount.setColor(Color.y);
        s0(labelValue);
        s0(labelCount);
        buildBottomButtons();
        // While a tally callback is pending, the video button gets false here. The star sequence's
        // last step passes true once the callback has run. videoButton is non-null here only when
        // withVideo is set, because this method runs only for flag > 0.
        if (onCompleteTallyCallback != null)
            videoButton.o0(false);

        final GameOverGroup.StarSlot slot[] = {new GameOverGroup.StarSlot(), new GameOverGroup.StarSlot(), new GameOverGroup.StarSlot()};
        slot[0].position = new Vector2(RunnerGame.halfWorldWidth - panel.H() / 3.1f, panel.L(1) + panel.w() / 3.3f);
        slot[0].size = new Vector2(panel.H() / 4.3f * 1.15f, panel.H() / 4.3f * 1.15f);
        slot[0].rotation = 0;
        slot[1].position = new Vector2(RunnerGame.halfWorldWidth, panel.L(1) + panel.w() / 2.9f);
        slot[1].size = new Vector2(panel.H() / 3f * 1.15f, panel.H() / 3f * 1.15f);
        slot[1].rotation = 0;
        slot[2].position = new Vector2(RunnerGame.halfWorldWidth + panel.H() / 3, panel.L(1) + panel.w() / 3.3f);
        slot[2].size = new Vector2(panel.H() / 4.3f * 1.15f, panel.H() / 4.3f * 1.15f);
        slot[2].rotation = 0;

        Image activeStar = null;
        final Image[] star = new Image[3];
        star[0] = new Image(new i(RunnerGame.assetLoader.m("gameOverMaket"), 363, 393, 124, 126));
        star[1] = new Image(new i(RunnerGame.assetLoader.m("gameOverMaket"), 561, 268, 180, 173));
        star[2] = new Image(new i(RunnerGame.assetLoader.m("gameOverMaket"), 362, 268, 124, 125));

        // The loop runs once per earned star, so flag is taken to be at most 3, the size of both
        // the star and slot arrays. A larger value would index past them.
        for (int i = 0; i < result.flag; i++) {
            activeStar = star[i];
            activeStar.l0(slot[i].size.x, slot[i].size.y);
            activeStar.e0(1);
            // The star starts from 0 here and the sequence below brings it to 1 over 0.2 s, which
            // gives the pop-in.
            activeStar.j0(0);
            activeStar.setPosition(slot[i].position.x - 5, slot[i].position.y, 1);
            final SequenceAction scaler = Actions.sequence();
            // Each star waits i * 0.5 s before scaling, so with three stars they appear at 0, 0.5
            // and 1.0 s and the sounds are staggered.
            scaler.addAction(Actions.c(i * 0.5f));
            scaler.addAction(Actions.m(1f, 1f, 0.2f));
            scaler.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    RunnerGame.playSoundByName("star");
                }
            }));

            // Only the last earned star gets the winner sound and the follow-up steps, so they run
            // once, after all star pops.
            if (i == result.flag - 1) {
                scaler.addAction(Actions.c(0.3f));
                scaler.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        RunnerGame.playSoundByName("winner");
                        // The callback steps are appended to the same sequence while it is already
                        // running. They run 0.5 s after the winner sound, and only then is the
                        // video button enabled again with true.
                        if (onCompleteTallyCallback != null) {
                            scaler.addAction(Actions.c(0.5f));
                            scaler.addAction(Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    onCompleteTallyCallback.onComplete();
                                    videoButton.o0(true);
                                }
                            }));
                        }
                    }
                }));
            }
            activeStar.i(Actions.b(scaler));

            s0(activeStar);
        }
        // The reward row is built only when there is something to multiply. With count 0 no
        // double-reward button appears.
        if (result.count > 0) {
            buildRewardRow(labelCount, lostLabelSize);
        }
    }

    void buildBottomButtons() {
        float buttonSize = panel.H() / 4.5f;
        Vector2[] buttonPos = new Vector2[3];
        // The middle button is placed first because the two side buttons are offset from it by 1.4
        // button widths. Example: size 80 gives spacing 112.
        buttonPos[1] = new Vector2(RunnerGame.halfWorldWidth, panel.L(1) - panel.w() / 2.7f);
        buttonPos[0] = new Vector2(buttonPos[1].x - buttonSize * 1.4f, buttonPos[1].y);
        buttonPos[2] = new Vector2(buttonPos[1].x + buttonSize * 1.4f, buttonPos[1].y);
        i[] buttonRegions = new i[]{new i(RunnerGame.assetLoader.m("gameOverMaket"), 256, 512, 128, 128),
                new i(RunnerGame.assetLoader.m("gameOverMaket"), 128, 512, 128, 128),
                new i(RunnerGame.assetLoader.m("gameOverMaket"), 0, 512, 128, 128)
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
        // The third bottom button exists only for a win with video allowed. Otherwise videoButton
        // stays null.
        if (withVideo && result.flag > 0) {
            videoButton = addIconButton(buttonRegions[2], buttonPos[2], buttonSize,
                    new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            listener.onWatchVideo();
                        }
                    });
        }


    }

    /**
     * The base method throws a NullPointerException through throw null, so every instance must
     * override onComplete.
     */
    public static class Callback {
        public void onComplete() {
            throw null;
        }
    }

    /**
     * Every callback in this class throws when it is not overridden. Callers must supply a
     * subclass that overrides each button's method that can be reached.
     */
    public static class GameOverListener {
        public void onHome() {
            throw null;
        }

        public void onWatchVideo() {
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
     * rotation is set but not read in the code here. Only position and size drive the star layout.
     */
    static class StarSlot {
        Vector2 position, size;
        float rotation;
    }


}
