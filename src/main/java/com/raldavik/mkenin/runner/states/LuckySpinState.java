/*
 * A lucky-spin screen state: a wheel turns under a per-frame speed that decays, and when it stops
 * the rotation picks a reward of gold, lives or a skin, shown in a popup. The constructor installs
 * the stage as input processor and registers SpinAdListener, which keeps adReady in step with
 * reward-ad availability. init must run before any spin, because it creates goldLabel and
 * livesLabel, which addReward writes to. Control then passes from onSpinPressed, which arms the
 * speed fields, to update, which turns the wheel and calls applyWheelResult once. That leads to
 * addReward and showRewardPopup, whose buttons clear spinning so another spin can start.
 */
package com.raldavik.mkenin.runner.states;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;
import com.raldavik.mkenin.runner.GameServices;
import com.raldavik.mkenin.runner.RunnerGame;
import com.raldavik.mkenin.runner.entities.BallActor;
import com.raldavik.mkenin.runner.graph.GraphLabel;
import com.raldavik.mkenin.runner.handlers.StateStack;

import java.util.Random;

public final class LuckySpinState extends AbstractState {
    private Stage stage;
    private Image wheelImage;
    Image videoIcon;
    GraphLabel spinLabel;
    GraphLabel goldLabel;
    GraphLabel livesLabel;
    /**
     * Set true only by SpinAdListener.onRewardReady and cleared after each reward or before a
     * readiness check; the paid spin and the doubling button both need it to be true.
     */
    boolean adReady;
    /**
     * Starts from game.showStartScreen and is cleared by either reward-ad path; while still true,
     * leaving through the close button also shows an interstitial ad.
     */
    boolean canSpinFree;
    /**
     * Guards the spin button and is set only once a spin really starts; only the popup's buttons
     * reset it, so the wheel stays locked from spin start until the reward popup is dismissed.
     */
    boolean spinning = false;
    /**
     * Minimum starting speed in degrees per second; each spin adds 0 to 199 to it.
     */
    private float spinBase = 1000;
    private float angularSpeed = 0;
    /**
     * Each spin sets slowdown to this plus 0 to 4, so the first deceleration is 95 to 99 degrees
     * per second squared.
     */
    private float slowdownBase = 95;
    /**
     * Overwritten on each spin with a value from 3 up to 3.5.
     */
    private float slowdownDecay = 5;
    /**
     * Amount subtracted per second from angularSpeed once spinDelay runs out; it shrinks itself by
     * slowdownDecay per second.
     */
    private float slowdown = 100;
    /**
     * Seconds of full-speed turning before slowdown is applied, drawn from 0 up to 1 on each spin.
     */
    private float spinDelay = 0;
    /**
     * Makes update ignore its first call, so neither the wheel nor the stage advances on the frame
     * the state is entered.
     */
    private boolean skipFrame = true;


    /**
     * Only sets up the stage, input and ad listener; the actors are created later in init.
     */
    public LuckySpinState(StateStack handler) {
        super(handler);
        float worldHeight = 853;
        com.badlogic.gdx.utils.viewport.FitViewport viewport = new com.badlogic.gdx.utils.viewport.FitViewport(RunnerGame.worldWidth, worldHeight);
        stage = new Stage(viewport);
        // Makes this stage receive touches and the back key, replacing the previous state's input
        // processor.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        canSpinFree = game.showStartScreen;
        // From here on, ad readiness and reward callbacks from the game reach SpinAdListener and
        // update adReady.
        game.rewardListener = new SpinAdListener();
        game.trackEvent("runnerball2", "show_lucky_spin", "show_lucky_spin");
    }

    /**
     * Returns false and asks the app to exit when the background texture is missing, which makes
     * init skip building the rest of the UI.
     */
    private boolean addWheelBackground() {
        // Only the top 1024 / screenScale pixels of the texture are cut out, then stretched over
        // the full 853-unit world height.
        int bottomToSky = (int) (1024 / RunnerGame.screenScale);
        Texture txBackground = getTexture("levelsback");
        if (txBackground == null) {
            Gdx.app.exit();
            return false;
        }
        TextureRegion srcBack = new TextureRegion(txBackground, 0, 0, txBackground.getWidth(), bottomToSky);
        Image wheelBack = new Image(srcBack);
        wheelBack.setSize(RunnerGame.worldWidth, 853);
        stage.addActor(wheelBack);
        return true;
    }

    /**
     * Amounts above 90 count as gold and anything else as lives, so of the wheel values 100, 200,
     * 300 and 1000 go to gold and 1 and 3 go to lives. The balance is saved and its label
     * refreshed before the popup opens, so the base reward is kept even if the popup is closed at
     * once.
     */
    private void addReward(int amount){
        if(amount > 90){
            game.gold+=amount;
            game.saveGold();
            goldLabel.setText(game.gold+"");
        }
        else{
            game.lives+=amount;
            game.saveLives();
            livesLabel.setText(game.lives+"");
        }
        showRewardPopup(amount);
    }
    private void applyWheelResult() {
        RunnerGame.playSoundByName("checkpoint", 0.5f);
        // The rotation only decreases, so it is wrapped into one turn first.
        float correctedAngle = wheelImage.getRotation() % 360;
        // One reward per 45-degree sector of the wheel; 0 means a skin instead
        int[] rewards = {0, 200, 100, 1, 3, 1000, 1, 300};
        // Example: a rotation of -130 (or -490) gives 130 / 45 = 2, which is 100 gold.
        int sector = (int) (Math.abs(correctedAngle) / 45);
        // The else branch pays rewards[7], which is 300 gold.
        if (sector >= 0 && sector < 8) {
            if (rewards[sector] > 0) {
                addReward(rewards[sector]);
            } else {
                showSkinReward();
            }
        } else
            addReward(rewards[7]);
    }
    /**
     * Builds the wheel frame, wheel, pointer, spin button, video icon and label, each placed by
     * offsets from the frame's centre. wheelImage is the only actor update rotates, and its origin
     * is its centre so it spins in place. The pointer stays fixed, so it marks which sector the
     * wheel's final rotation lands on.
     */
    private void buildSpinUi() {
        TextureRegion wheelFrame = new TextureRegion(game.getTexture("luckyspin"), 0, 0, 523, 601);
        Image wheelBack = new Image(wheelFrame);
        wheelBack.setSize(705.00446f, 810.35f);
        wheelBack.setOrigin(Align.center);
        wheelBack.setRotation(-90);
        wheelBack.setPosition(RunnerGame.halfWorldWidth - 162.06999f, RunnerGame.worldCenterY + 32.413998f, Align.center);
        stage.addActor(wheelBack);
        TextureRegion wheelRegion = new TextureRegion(game.getTexture("luckyspin"), 523, 0, 442, 441);
        wheelImage = new Image(wheelRegion);
        wheelImage.setSize(634.50397f, 634.50397f);
        wheelImage.setOrigin(Align.center);
        wheelImage.setPosition(wheelBack.getX(Align.center) - 55.914146f, wheelBack.getY(Align.center), Align.center);
        stage.addActor(wheelImage);

        TextureRegion pointerRegion = new TextureRegion(game.getTexture("luckyspin"), 904, 442, 120, 159);
        Image pointer = new Image(pointerRegion);
        pointer.setSize(142.7634f, 190.3512f);
        pointer.setOrigin(Align.center);
        pointer.setRotation(-90);
        pointer.setPosition(wheelBack.getX(Align.center) + 267.4155f, wheelBack.getY(Align.center) + 8.103499f, Align.center);
        stage.addActor(pointer);

        // Take from shop big frame shopWindow.png
        TextureRegion spinFrameRegion = new TextureRegion(game.getTexture("shopWindow"), 0, 1301, 283, 112);
        Image spinFrame = new Image(spinFrameRegion);
        spinFrame.setSize(279.4428f, 110.89f);
        spinFrame.setPosition(wheelBack.getX(Align.right) + 324.13998f, wheelBack.getY(Align.center), Align.center);
        // Clicks are ignored while spinning is set, so a second spin cannot start until the popup
        // clears it.
        spinFrame.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(!spinning) onSpinPressed();
            }
        });
        spinFrame.setOrigin(Align.center);
        spinFrame.setScale(0.97f);
        // Each loop scales up by 0.05 over 0.5 s and back down over 0.5 s, so the button pulses
        // between 0.97 and 1.02 once per second.
        SequenceAction pulse = Actions.sequence();
        pulse.addAction(Actions.scaleBy(0.05f,
                0.05f, 0.5f));
        pulse.addAction(Actions.scaleBy(-0.05f,
                -0.05f, 0.5f));
        spinFrame.addAction(Actions.forever(pulse));
        stage.addActor(spinFrame);

        TextureRegion videoIconRegion = new TextureRegion(game.getTexture("shopWindow"), 371, 497, 100, 84);
        videoIcon = new Image(videoIconRegion);
        videoIcon.setSize(59.8806f, 49.900497f);
        videoIcon.setPosition(spinFrame.getX(Align.left) + spinFrame.getWidth()*0.07f, spinFrame.getY(Align.center)+spinFrame.getHeight()*0.06f, Align.left);
        // The icon and the spin label are not touchable, so taps on them fall through to
        // spinFrame's listener.
        videoIcon.setTouchable(Touchable.disabled);
        stage.addActor(videoIcon);

        spinLabel = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("spinStr"));
        // While freeSpin is set, the next spin is free and needs no video, so the video
        // icon is hidden and the label is centred. onSpinPressed restores this layout.
        if (game.freeSpin){
            videoIcon.setVisible(false);
            spinLabel.setPosition(spinFrame.getX(Align.center), spinFrame.getY(Align.center)+spinFrame.getHeight()*0.06f, Align.center);
            spinLabel.setScale(0.7f);
        } else {
            spinLabel.setPosition(videoIcon.getX(Align.right) + 10, videoIcon.getY(Align.center), Align.left);
            spinLabel.setScale(0.6f);
        }
        spinLabel.setTouchable(Touchable.disabled);
        stage.addActor(spinLabel);
    }

    /**
     * Only indices 1 to 11 are checked, and 0 is returned when none has stars above zero, which
     * the popup treats as no skin to give. With several candidates each is equally likely, e.g.
     * candidates {2, 5, 9} give each one a one-in-three chance.
     */
    int pickRandomSkin() {
        // Collect the skin indices whose mask stars are above zero
        Array<Integer> availableSkins = new Array<Integer>();
        for (int i = 1; i < 12; i++) {
            if (game.maskStars[i] > 0)
                availableSkins.add(i);
        }
        if (availableSkins.size == 0) {
            return 0;
        }
        if (availableSkins.size == 1) {
            return availableSkins.get(0);
        }
        java.util.Random generator = new java.util.Random();
        int pick = generator.nextInt(availableSkins.size);
        return availableSkins.get(pick);
    }

    /**
     * Builds a modal group from the amount: 1 to 99 shows a lives bubble, 100 or more a gold coin,
     * and 0 shows a skin ball or a message when pickRandomSkin finds none. Every popup gets a
     * close button; an ad button that doubles or claims the reward appears only when there is
     * something to give. The group is added last, so it is drawn over the wheel.
     */
    private void showRewardPopup(final int amount) {
        final Group popup = new Group();
        TextureRegion popFrame = new TextureRegion(game.getTexture("take2liveWindow"), 0, 0, 332, 234);
        Image popBack = new Image(popFrame);
        popBack.setSize(605.63f, 426.5f);
        popBack.setPosition(RunnerGame.halfWorldWidth, RunnerGame.worldCenterY + 21.325f, Align.center);
        popup.addActor(popBack);

        // Picked on every call, but used only for the skin case and for deciding whether the ad
        // button appears.
        int skinId = pickRandomSkin();

        if(amount > 0 && amount < 100) {
            TextureRegion bubbleFrame = new TextureRegion(game.getTexture("take2liveWindow"), 348, 167, 100, 89);
            Image bubbleBack = new Image(bubbleFrame);
            bubbleBack.setSize(144.75153f, 129.24243f);
            bubbleBack.setPosition(popBack.getX(Align.center), popBack.getY(Align.center) + 34.12f, Align.center);
            popup.addActor(bubbleBack);

            GraphLabel lbl = new GraphLabel(RunnerGame.arialBlackFont, amount + "");
            lbl.setScale(1.1f);
            lbl.setPosition(bubbleBack.getX(Align.right), bubbleBack.getY(Align.bottom), Align.bottomRight);
            lbl.setTouchable(Touchable.disabled);
            popup.addActor(lbl);
        }
        else if(amount > 0) {
            TextureRegion bubbleFrame = new TextureRegion(RunnerGame.assetLoader.getTexture("goldpurchase"), 256, 0, 128, 128);
            Image bubbleBack = new Image(bubbleFrame);
            bubbleBack.setSize(213.25f, 213.25f);
            bubbleBack.setOrigin(Align.center);
            bubbleBack.setPosition(popBack.getX(Align.center) - 20, popBack.getY(Align.center) + 34.12f, Align.center);
            popup.addActor(bubbleBack);

            GraphLabel lbl = new GraphLabel(RunnerGame.arialBlackFont, amount + "");
            lbl.setScale(0.9f);
            lbl.setPosition(bubbleBack.getX(Align.right)+20, bubbleBack.getY(Align.bottom)+20, Align.bottomRight);
            lbl.setTouchable(Touchable.disabled);
            popup.addActor(lbl);
        }
        else{
            if(skinId == 0){
                GraphLabel lbl = new GraphLabel(RunnerGame.arialBlackFont, "no aviable skins");
                lbl.setScale(0.9f);
                lbl.setPosition(popBack.getX(Align.center), popBack.getY(Align.center) + 12.795f, Align.center);
                lbl.setTouchable(Touchable.disabled);
                popup.addActor(lbl);
            }
            else {
                // The chosen ball image is loaded under the shared key "ballTake", which the
                // BallActor below then reads.
                RunnerGame.assetLoader.loadTexture("balls/ball_" + skinId + ".png", "ballTake");
                float size = popBack.getHeight() * 0.49f;
                BallActor ball = new BallActor(game, new Vector2(popBack.getX(Align.center), popBack.getY(Align.center) + 12.795f),
                        size, game.getTexture("ballTake"), skinId, 0, null);
                ball.pop(null);
                popup.addActor(ball);
            }
        }

        TextureRegion closeFrame = new TextureRegion(game.getTexture("take2liveWindow"), 413, 56, 91, 97);
        Image closeButton = new Image(closeFrame);
        closeButton.setSize(121.126f, 121.126f);
        closeButton.setOrigin(Align.center);
        closeButton.setPosition(popBack.getX(Align.right)*0.996f, popBack.getY(Align.top)*0.995f, Align.right);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Closing keeps only what addReward already credited; for a skin, closing gives
                // nothing.
                popup.remove();
                spinning = false;
                RunnerGame.playSoundByName("changescreen", 0.5f);
            }
        });
        popup.addActor(closeButton);


        // For gold or lives the button always appears; for the skin case it appears only when a
        // skin index above zero was found.
        if(amount > 0 || skinId > 0){
            TextureRegion buttonFrame = new TextureRegion(game.getTexture("take2liveWindow"), 334, 0, 178, 53);
            Image buttonBack = new Image(buttonFrame);
            buttonBack.setSize(286.608f, 85.3f);
            buttonBack.setPosition(popBack.getX(Align.center), popBack.getY(Align.bottom)+popBack.getHeight()*0.18f, Align.center);
            buttonBack.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // adReady is cleared and read again right after registerRewardListener, so the
                    // ad only plays if readiness became true again during that call; otherwise a
                    // no-video toast is shown.
                    adReady=false;
                    game.registerRewardListener();
                    if(adReady){
                        game.showRewardAd(new GameServices.RewardListener() {
                            @Override
                            public void onReward(String name, int value) {
                                // Adds twice the amount on top of what addReward already gave,
                                // e.g. a 200-gold sector credits 200 at once and 400 more after
                                // the ad, matching the "+400" label.
                                if(amount > 0) {
                                    if (amount < 100) {
                                        game.lives += amount * 2;
                                        game.saveLives();
                                        livesLabel.setText(game.lives + "");
                                        game.trackEvent("runnerball2", "double_live_spin", "double_live_spin");
                                    } else {
                                        game.gold += amount * 2;
                                        game.saveGold();
                                        goldLabel.setText(game.gold + "");
                                        game.trackEvent("runnerball2", "double_gold_spin", "double_gold_spin");
                                    }
                                }
                                else{
                                    RunnerGame.playSoundByName("checkpoint", 0.5f);
                                    // For a skin there was no base reward, so this claim is the
                                    // only place the skin result touches saved data.
                                    game.resetMaskStars(skinId);
                                    game.saveSettings();
                                    game.trackEvent("runnerball2", "take_skin_spin", "take_skin_spin");
                                }

                                // After this ad, closing the screen no longer triggers an
                                // interstitial.
                                canSpinFree = false;
                                popup.remove();
                                RunnerGame.playSoundByName("changescreen", 0.5f);
                                spinning = false;
                            }
                        });
                    }
                    else game.showToast(game.getLocalizedString("noVideoStr"));
                }
            });
            popup.addActor(buttonBack);

            TextureRegion buttonIconRegion = new TextureRegion(game.getTexture("take2liveWindow"), 334, 56, 66, 46);
            Image buttonIcon = new Image(buttonIconRegion);
            buttonIcon.setSize(55.445f, 42.65f);
            buttonIcon.setPosition(buttonBack.getX(Align.left) + buttonBack.getWidth()*0.05f,
                    buttonBack.getY(Align.center)+buttonBack.getHeight()*0.03f, Align.left);
            buttonIcon.setTouchable(Touchable.disabled);
            popup.addActor(buttonIcon);

            String rewardText = "";
            float scale = 0.7f;
            // The claim text uses a smaller scale, and both amount branches show the doubled
            // bonus, e.g. 3 lives shows "+6".
            if(amount==0) {
                rewardText = game.getLocalizedString("claimStr");
                scale = 0.6f;
            }
            else if(amount < 100) rewardText = "+" + amount*2;
            else rewardText = "+" + amount*2;
            GraphLabel label = new GraphLabel(RunnerGame.arialBlackFont, rewardText);
            label.setScale(scale);
            label.setPosition(buttonBack.getX(Align.center) + 15, buttonBack.getY(Align.center)+buttonBack.getHeight()*0.05f, Align.center);
            label.setTouchable(Touchable.disabled);
            popup.addActor(label);
        }

        String description = "";

        if(amount == 0){
            description = game.getLocalizedString("oneSkinStr");
        }
        else if(amount < 100) {
            description = game.getLocalizedString("livesStr");
        }
        else {
            description = game.getLocalizedString("coinStr");
        }

        GraphLabel descriptionLabel = new GraphLabel(RunnerGame.arialBlackFont, description);
        descriptionLabel.setScale(0.7f);
        descriptionLabel.setPosition(popBack.getX(Align.center), popBack.getY(Align.top) - 46.915f, Align.center);
        popup.addActor(descriptionLabel);

        stage.addActor(popup);
        // Reinstalled because the ad flow may have replaced the input processor.
        Gdx.input.setInputProcessor(stage);
    }

    void showSkinReward(){
        showRewardPopup(0);
    }

    /**
     * Either path arms the same random values: speed 1000 to 1199 deg/s, delay 0 to 1 s, slowdown
     * 95 to 99 and decay 3 to 3.5. For example, 1100 deg/s with slowdown 97 and decay 3.2 solves
     * 97t - 1.6t^2 = 1100 at about t = 15 s after the delay, before slowdown drops to its floor of
     * 5. A free spin starts at once; a paid spin starts only when the reward ad's onReward fires,
     * and shows a toast if no ad is ready.
     */
    private void onSpinPressed() {
        game.registerRewardListener();
        if (game.freeSpin){
            // Clearing the flag and restoring the video-icon layout from buildSpinUi's non-free
            // branch means later presses need an ad.
            game.freeSpin = false;
            videoIcon.setVisible(true);
            spinLabel.setScale(0.6f);
            spinLabel.setPosition(videoIcon.getX(Align.right) + 10, videoIcon.getY(Align.center), Align.left);
            Random generator = new Random();
            RunnerGame.playSoundByName("spin", 0.5f);
            angularSpeed = spinBase + generator.nextInt(200);
            spinDelay = generator.nextFloat();
            slowdown = slowdownBase + generator.nextInt(5);
            slowdownDecay = generator.nextFloat() / 2.0f + 3;
            game.trackEvent("runnerball2", "lucky_spin_free", "lucky_spin_free");
            spinning = true;
        }
        else if(adReady) {
            game.showRewardAd(new GameServices.RewardListener() {
                @Override
                public void onReward(String name, int value) {
                    Random generator = new Random();
                    RunnerGame.playSoundByName("spin", 0.5f);
                    angularSpeed = spinBase + generator.nextInt(200);
                    spinDelay = generator.nextFloat();
                    slowdown = slowdownBase + generator.nextInt(5);
                    slowdownDecay = generator.nextFloat() / 2.0f + 3;
                    game.trackEvent("runnerball2", "lucky_spin", "lucky_spin");
                    spinning = true;
                    canSpinFree = false;
                }
            });
        }
        else game.showToast(game.getLocalizedString("noVideoStr"));
    }

    @Override
    public void init() {
        // On failure exit is requested again, but game.showBanner still runs below.
        if(!addWheelBackground())
            Gdx.app.exit();
        else{
            Image back = new Image(RunnerGame.assetLoader.getTexture("fadeback"));
            back.setSize(RunnerGame.worldWidth, 853);
            stage.addActor(back);

            Texture texBackSmall = game.getTexture("levelsButtons");
            TextureRegion srcCloseButton = new TextureRegion(texBackSmall, 256, 0, 128, 128);
            Image closeButton = new Image(srcCloseButton);
            closeButton.setSize(94.77778f, 94.77778f);
            // Keeps the close button 0.7 of its size in from the top-left corner of the
            // 853-unit-high world.
            closeButton.setPosition(closeButton.getWidth() * 0.7f, 853 - closeButton.getHeight() * 0.7f, Align.center);
            closeButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The state is popped before the interstitial check, so canSpinFree is read as
                    // it was on leaving.
                    handler.popState();
                    if(canSpinFree) game.showInterstitialAd("full");
                }
            });
            stage.addActor(closeButton);

            Image goldIcon = new Image(RunnerGame.assetLoader.getTexture("goldicon"));
            goldIcon.setSize(50, 50);
            goldIcon.setPosition(RunnerGame.halfWorldWidth / 0.9f, 818, Align.center);
            stage.addActor(goldIcon);

            goldLabel = new GraphLabel(RunnerGame.arialBlackFont, game.gold + "");
            goldLabel.setScale(0.7f);
            goldLabel.setPosition(goldIcon.getX() + goldIcon.getWidth() + 5, goldIcon.getY() + goldIcon.getHeight() / 2, Align.left);
            goldLabel.setColor(1.0f, 1.0f, 1.0f, 0.9f);
            stage.addActor(goldLabel);

            TextureRegion heartRegion = new TextureRegion(RunnerGame.assetLoader.getTexture("guibuttons"), 641, 1, 127, 127);

            Image heartIcon = new Image(heartRegion);
            heartIcon.setSize(50, 50);
            heartIcon.setPosition(RunnerGame.halfWorldWidth / 2, 818, Align.center);
            stage.addActor(heartIcon);

            livesLabel = new GraphLabel(RunnerGame.arialBlackFont, game.lives + "");
            livesLabel.setScale(0.7f);
            livesLabel.setPosition(heartIcon.getX() + heartIcon.getWidth() + 5, heartIcon.getY() + heartIcon.getHeight() / 2, Align.left);
            livesLabel.setColor(1.0f, 1.0f, 1.0f, 0.9f);
            stage.addActor(livesLabel);

            // Built last so the wheel, button and labels sit above the background and fade
            // overlay.
            buildSpinUi();
        }
        game.showBanner();
    }

    @Override
    public void update(float deltaTime) {
        // The first frame after entering is skipped
        if(!skipFrame){
            // angularSpeed is the current angular speed. The wheel turns by it each frame until it
            // reaches 0 or below.
            if(spinning && angularSpeed > 0)
            {
                // Rotation goes negative from zero, which is why applyWheelResult uses the
                // absolute value of the remainder.
                wheelImage.rotateBy(-angularSpeed * deltaTime);
                if(spinDelay <= 0) {
                    // Speed starts falling only after spinDelay has run down, so the wheel first
                    // keeps full speed for up to one second.
                    angularSpeed -= slowdown * deltaTime;
                    slowdown -= slowdownDecay * deltaTime;
                    // The floor of 5 makes sure the wheel always stops, even after slowdownDecay
                    // has driven slowdown toward zero.
                    if(slowdown < 5) slowdown = 5;

                    if(angularSpeed <= 0) {
                        // This runs once, because the angularSpeed > 0 check stops further turning.
                        // spinning stays true until the popup is closed.
                        applyWheelResult();
                    }
                }
                else spinDelay -= deltaTime;
            }
            // Actions such as the button pulse and popup animations run here even when no spin is
            // active.
            stage.act(deltaTime);
        }
        else skipFrame = false;
    }

    @Override
    public void exit() {
        // Disposing the stage frees its batch; the textures come from the game or asset loader and
        // are left alone.
        stage.dispose();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void render() {
        stage.draw();
    }

    /**
     * Keeps adReady in step with the ad service: readiness sets it, and a completed reward clears
     * it and registers again for the next ad.
     */
    private final class SpinAdListener extends GameServices.RewardListener {
        @Override
        public void onReward(String name, int value) {
            adReady = false;
            game.registerRewardListener();
        }

        @Override
        public void onRewardReady() {
            adReady = true;
        }
    }
}
