/*
 * Runs the main menu state: it builds a scene2d Stage on a FitViewport that is the world width
 * wide and 853 units high, fills it with the background, animated buttons, the ball preview,
 * counters and reward-video buttons, advances it in update and draws it in render. The constructor
 * gives input to the stage and installs a VideoAdListener that sets the shared videoReady flag,
 * which the gold and health buttons read before they offer a video. init must follow the
 * constructor, and its order matters: settingsIcons before buildSettingsWindow, and addHealthHud
 * (through buildCounters) before anything reads heartIcon. Most click handlers only push states on
 * the StateStack or set flags. The start button's flag is handled in the next update, and resume
 * refreshes labels, the listener and the ball.
 */
package com.raldavik.mkenin.runner.states;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.raldavik.mkenin.runner.GameServices;
import com.raldavik.mkenin.runner.RunnerGame;
import com.raldavik.mkenin.runner.entities.BallActor;
import com.raldavik.mkenin.runner.graph.DailyRewardGroup;
import com.raldavik.mkenin.runner.graph.GraphLabel;
import com.raldavik.mkenin.runner.graph.RateDialog;
import com.raldavik.mkenin.runner.handlers.StateStack;

import java.util.Random;

public final class MenuScreen extends AbstractState {

    /**
     * Set by the start button's click handler and cleared by update, which pushes the next state
     * at most once per click. The first frame ignores it because that frame skips the else branch.
     */
    private boolean transitionPending;
    /**
     * update checks this flag each frame and, when it is set, clears it and calls rebuildBall
     * once.
     */
    private boolean ballDirty;

    float elapsed;
    private float scaleFactor;

    /**
     * Only the first call to update reads this as true. That call skips stage.act and only checks
     * whether the skins screen should open.
     */
    private boolean firstFrame;

    /**
     * Recreated by buildHealthIcon and taken off the stage when a life reward is granted. It stays
     * null while game.unlockedAll is true.
     */
    Group healthGroup;

    /**
     * Shows "+" followed by game.goldForAds. It is created in buildGoldPurchase, so resume relies
     * on init having run first.
     */
    GraphLabel goldLabel;
    /**
     * Set to 341.2 in init, which makes the half-size 170.6 that is used for the ball centre and
     * the shadow.
     */
    float ballSize;
    /**
     * Null until addHealthHud first runs. buildCounters reads its centre to line up the other
     * counter icons.
     */
    Image heartIcon;
    Image shadowImage;
    /**
     * Created in the constructor because it is final. buildButtons positions it, and the sign-in
     * callback swaps its visibility with leaderboardButton.
     */
    private final Image signInButton;
    private final Image leaderboardButton;
    /**
     * Holds five flag regions, indexed by game.getLanguage(). The language arrows wrap around this
     * array's length.
     */
    private TextureRegion[] settingsIcons;
    /**
     * 100 when ads are enabled and 30 otherwise. It lifts the bottom button row, the centre row by
     * half its value, and the ball.
     */
    float buttonOffset;
    private final Group settingsGroup;
    private Stage stage;

    /**
     * Centre of the ball preview, computed once in init. rebuildBall reuses it for both the ball
     * and its shadow.
     */
    Vector2 ballPosition;
    private BallActor ball;

    GraphLabel coinLabel;
    GraphLabel scoreLabel;
    GraphLabel starsLabel;
    GraphLabel healthLabel;

    /**
     * Written by VideoAdListener and by the reward callbacks. The gold and health buttons show a
     * video only while it is true.
     */
    private boolean videoReady;

    public MenuScreen(StateStack handler) {
        super(handler);
        transitionPending = false;
        ballDirty = false;
        elapsed = 0.0f;
        scaleFactor = 1.0f;
        firstFrame = true;
        // Billing is initialised only when a billing object exists and its installed() check is false.
        if (game.billing != null && !game.billing.installed()) game.initBilling();
        // This runs before buttonOffset is chosen below, so a desktop build always gets the
        // 30-unit offset because ads are off.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            game.adsEnabled = false;
            game.unlockedAll = true;
        }
        // The fixed 853-unit virtual height matches the sizes given to the background and the
        // settings fade layer.
        stage = new Stage(new com.badlogic.gdx.utils.viewport.FitViewport(RunnerGame.worldWidth, 853.0f));
        // The stage receives input, and catching the back key stops the platform's default back
        // action on Android.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        // Both buttons are 128-pixel cells in the "guibuttons" texture, at x 384 and x 512 of the
        // top row.
        signInButton = new Image(new TextureRegion(this.getTexture("guibuttons"), 384, 0, 128, 128));
        leaderboardButton = new Image(new TextureRegion(this.getTexture("guibuttons"), 512, 0, 128, 128));
        settingsGroup = new Group();
        // A new listener replaces the one on game each time, so it always writes to this screen's
        // videoReady.
        game.rewardListener = new VideoAdListener();
        game.registerRewardListener();
        // The listener installed just above sets videoReady once a reward video is ready, so a
        // refresh is requested only while none is pending.
        if (!videoReady) {
            game.refreshAd();
        }
        if (game.adsEnabled) {
            buttonOffset = 100.0f;
        }
        else {
            buttonOffset = 30.0f;
        }
    }

    /**
     * Reads the mask star requirement for a mask id from game.maskStars, and returns 0 for an id
     * past the end. A negative id still indexes the array directly. The skins checks compare
     * totalStars with valueAt(1).
     */
    public final int valueAt(int id) {
        final int[] maskStars = game.maskStars;
        if (id < maskStars.length) {
            return maskStars[id];
        }
        return 0;
    }

    @Override
    public void init() {
        // If the background is missing, nothing else is built, but showBanner at the end still
        // runs.
        if (!this.loadBackground()) {
            Gdx.app.exit();
        }
        else {
            buildButtons();
            ballSize = 341.2f;
            // With ads on, buttonOffset is 100, so the centre is (50 + 170.6, 140 + 170.6) =
            // (220.6, 310.6). Without ads the y becomes 42 + 170.6 = 212.6.
            ballPosition = new Vector2(50.0f + ballSize * 0.5f, buttonOffset * 1.4f + ballSize * 0.5f);
            rebuildBall();
            // This array must exist before buildSettingsWindow below, which indexes it with the
            // current language.
            settingsIcons = new TextureRegion[] {
                    new TextureRegion(this.getTexture("settingswindow"), 448, 52, 64, 51),
                    new TextureRegion(this.getTexture("settingswindow"), 448, 0, 64, 51),
                    new TextureRegion(this.getTexture("settingswindow"), 448, 104, 64, 51),
                    new TextureRegion(this.getTexture("settingswindow"), 448, 156, 63, 50),
                    new TextureRegion(this.getTexture("settingswindow"), 448, 208, 63, 50)
            };
            // game.resetMaskStars is called for the active mask only when its maskStars entry is
            // positive.
            if (this.valueAt(game.maskActive) > 0) {
                game.resetMaskStars(game.maskActive);
            }
            buildSettingsWindow();
            game.resumeMenuMusic();
            buildCounters();
            // buildCounters must run before buildHud: it calls addHealthHud, which creates
            // healthLabel, and the health reward callback in buildHealthIcon writes to that label.
            buildHud();
            // The daily reward opens when lastDayConnect is negative and a rewarded ad is ready,
            // or when the last connect day differs from today and fewer than 6 days are claimed.
            // Otherwise the cross promo is tried. For example, with lastDayConnect 40, today 41
            // and lastDayClaim 2, the daily reward opens.
            if (game.lastDayConnect >= 0 || !game.isRewardedAdReady()) {
                if (game.lastDayConnect == game.todayDayOfYear || game.lastDayClaim >= 6) {
                    if (showCrossPromo()) {
                        game.hideBanner();
                    }
                }
                else {
                    openDailyReward();
                }
            }
            else {
                openDailyReward();
            }
            // Today is recorded only after the check above, so a later init on the same day takes
            // the cross-promo path.
            game.lastDayConnect = game.todayDayOfYear;
            game.saveDailyStats();
        }
        game.showBanner();
    }

    @Override
    public void resume() {
        super.resume();
        game.resumeMenuMusic();
        // On desktop, an empty life count is refilled to 5 each time the menu resumes.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop && game.lives == 0) {
            game.lives = 5;
        }
        game.freeSpin = false;
        game.showStartScreen = true;
        // goldForAds can change while the screen is away, so the label is rewritten from the
        // current value.
        goldLabel.setText("+" + game.goldForAds);
        // Input is pointed back at this stage, and a fresh listener is installed, so that
        // videoReady is tracked again.
        Gdx.input.setInputProcessor(stage);
        game.rewardListener = new VideoAdListener();
        game.registerRewardListener();
        if (!videoReady) {
            game.refreshAd();
        }
        // Closing the daily reward window calls resume, so this check runs again. The window
        // reopens as long as lastDayClaim still differs from daysPlayed and is below 6.
        if ((game.lastDayClaim != game.daysPlayed) && (game.lastDayClaim < 6)) {
            this.openDailyReward();
        }
        game.showBanner();
        // Uses the same condition as the first frame in update. Clearing firstShowMasks and saving
        // it makes the automatic push happen once. For example, with maskStars[1] = 10, totalStars
        // = 12, maskActive 0 and no pending skin, state 95437 is pushed.
        if (game.showSkinsFirst && (game.totalStars >= valueAt(1)) && game.firstShowMasks && (game.maskActive == 0) && (game.pendingSkinIndex <= 0)) {
            handler.pushState(95437);
            game.hideBanner();
            game.firstShowMasks = false;
            game.saveSettings();
        }
        // The ball, the health icon and the four counters are rebuilt or refreshed from game,
        // because another state may have changed their values.
        rebuildBall();
        this.buildHealthIcon();
        healthLabel.setText("" + game.lives);
        coinLabel.setText("" + game.gold);
        scoreLabel.setText("" + game.points);
        starsLabel.setText("" + game.totalStars);
        game.showBanner();
    }

    @Override
    public void update(final float deltaTime) {
        // The return below skips life regeneration and the ball rebuild for that frame only.
        if (firstFrame) {
            firstFrame = false;
            // On the very first frame, open the skins screen once the player has enough progress
            if (game.showSkinsFirst && (game.totalStars >= valueAt(1)) && game.firstShowMasks && (game.maskActive == 0) && (game.pendingSkinIndex <= 0)) {
                handler.pushState(95437);
                game.firstShowMasks = false;
                game.saveSettings();
                game.hideBanner();
                return;
            }
        }
        else {
            stage.act(deltaTime);
            // The start click is handled here and not in the listener. State 52555 is pushed
            // first, and on a first run with no stars state 32354 is pushed on top with level 0,
            // so it becomes the active state.
            if (transitionPending) {
                transitionPending = false;
                handler.pushState(52555);
                RunnerGame.playSoundByName("changescreen", 0.5f);
                if (game.firstRun && game.firstRunToLevel0 && (game.totalStars == 0)) {
                    game.stopMenuMusic();
                    game.levelToPlay = 0;
                    game.firstRun = false;
                    game.saveSettings();
                    handler.pushState(32354);
                }
            }
        }
        // Lives regenerate only below 5. The label changes only when updateLives returns true.
        if (game.lives < 5 && game.updateLives(deltaTime)) {
            healthLabel.setText("" + game.lives);
        }
        if (ballDirty) {
            ballDirty = false;
            rebuildBall();
        }
    }

    /**
     * The heartIcon check builds this HUD only once, even if called again. buildCounters
     * positions its icons from heartIcon, so it relies on this method running first.
     */
    void addHealthHud(final float size, final float scaleX) {
        if (heartIcon == null) {
            heartIcon = new Image(new TextureRegion(RunnerGame.assetLoader.getTexture("guibuttons"), 641, 1, 127, 127));
            heartIcon.setSize(size, size);
            // Anchored by its top edge 10 units below the top of the 853-unit world, 210 units in
            // from the right edge.
            heartIcon.setPosition(RunnerGame.worldWidth - 210.0f, 843.0f, Align.top);
            final Actor counterBack = new Image(new TextureRegion(RunnerGame.assetLoader.getTexture("guibuttons"), 0, 130, 261, 64));
            counterBack.setSize(size * 1.3f, size * 0.6f);
            // The counter back starts at the heart's centre, and the heart is added after it, so
            // the heart covers the back's left end.
            counterBack.setPosition(heartIcon.getX(Align.center), heartIcon.getY(Align.center), Align.left);
            stage.addActor(counterBack);
            stage.addActor(heartIcon);
            healthLabel = new GraphLabel(RunnerGame.arialBlackFont, "" + game.lives);
            healthLabel.setScale(scaleX);
            // The label is right-aligned 8 units inside the back's right edge and nudged up by
            // 4.5% of the icon size.
            healthLabel.setPosition(counterBack.getX(Align.right) - 8.0f, counterBack.getY(Align.center) + size * 0.045f, Align.right);
            healthLabel.setColor(1.0f, 1.0f, 1.0f, 0.9f);
            stage.addActor(healthLabel);
        }
    }

    /**
     * Builds the basket button, with three hopping present icons, into a returned group. It also
     * adds an animated spin icon straight to the stage, outside that group. Clicks on the basket
     * push state 95437, and clicks on the spin icon push state 45792.
     */
    Group createBasketGroup(final float size, final Vector2 position) {
        final Group group = new Group();
        final Actor image = new Image(getTexture("basket"));
        image.setSize(size * 1.1f, size * 0.6f);
        image.setOrigin(Align.center);
        image.setPosition(position.x, position.y - 5.0f, Align.center);
        image.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                handler.pushState(95437);
            }
        });
        final int[] maskStars = game.maskStars;
        // With 30 mask entries, length is 10 and starts is {1, 11, 20}, so the draws fall in 1-10,
        // 11-20 and 20-29. Random.nextInt needs length > 0, so maskStars must have at least three
        // entries.
        final int length = maskStars.length / 3;
        // One random present from each third of the mask list
        final int[] starts = { 1, length + 1, maskStars.length - length };
        for (int i = 0; i < 3; ++i) {
            int index = new Random().nextInt(length) + starts[i];
            // The clamp keeps the last range inside the array when the range would pass the end.
            if (index >= game.maskStars.length) {
                index = game.maskStars.length - 1;
            }
            Texture texture = null;
            // Indices above 13 are shifted down by 13 and drawn from the star sheet instead of the
            // plain sheet.
            if (index > 13) {
                index -= 13;
                texture = game.getTexture("ballspresentStar");
            }
            else {
                texture = game.getTexture("ballspresent");
            }
            // The sheet is a grid 8 cells wide with 128-pixel cells. Index 11 gives column 11 - 8
            // = 3 and row 1, which is the region at (384, 128).
            final TextureRegion region = new TextureRegion(texture, (index - index / 8 * 8) * 128, index / 8 * 128, 128, 128);
            final Actor present = new Image(region);
            present.setSize(0.35f * size, 0.35f * size);
            present.setOrigin(Align.center);
            // Presents sit at -0.25, 0 and +0.25 of size around the basket centre. They are added
            // before the basket image, so the basket draws over their lower parts.
            present.setPosition(position.x - size * 0.25f + i * size * 0.25f, position.y, Align.center);
            present.setTouchable(Touchable.disabled);
            final SequenceAction hop = Actions.sequence();
            // The random start delay of up to 0.3 s keeps the three hops out of step. Each cycle
            // moves up and back down by the same amount, so the forever loop never drifts.
            hop.addAction(Actions.delay(new Random().nextFloat() * 0.3f));
            hop.addAction(Actions.moveBy(0.0f, size * 0.5f, 0.3f));
            hop.addAction(Actions.delay(0.2f));
            hop.addAction(Actions.moveBy(0.0f, -size * 0.5f, 0.4f));
            present.addAction(Actions.forever(hop));
            group.addActor(present);
        }
        group.addActor(image);
        final Actor spinIcon = new Image(getTexture("spinicon"));
        spinIcon.setSize(0.7f * size, 0.75f * size);
        spinIcon.setOrigin(Align.center);
        // The spin icon's right edge is placed one button size to the left of the basket's left
        // edge.
        spinIcon.setPosition(image.getX(Align.left) - size, image.getY(Align.center), Align.right);
        spinIcon.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                handler.pushState(45792);
            }
        });
        // Both loops, scale ±0.07 and rotation ±10.07 degrees, return to their start, so they can
        // run side by side without drifting.
        final SequenceAction pulse = Actions.sequence();
        pulse.addAction(Actions.scaleBy(0.07f, 0.07f, 0.4f));
        pulse.addAction(Actions.scaleBy(-0.07f, -0.07f, 0.4f));
        spinIcon.addAction(Actions.forever(pulse));
        final SequenceAction swing = Actions.sequence();
        swing.addAction(Actions.rotateBy(10.07f, 0.4f));
        swing.addAction(Actions.rotateBy(-10.07f, 0.4f));
        spinIcon.addAction(Actions.forever(swing));
        stage.addActor(spinIcon);
        return group;
    }

    /**
     * Replaces the ball preview with one for the current skin and style. The old ball and shadow
     * are taken off the stage first, so repeated calls do not stack actors.
     */
    public final void rebuildBall() {
        if (ball != null) {
            ball.remove();
            ball.clear();
        }
        if (shadowImage != null) {
            shadowImage.remove();
        }
        final int maskActive = game.maskActive;
        int pendingSkinIndex = game.pendingSkinIndex;
        // A negative pendingSkinIndex means no skin is pending, so the active mask is shown.
        if (pendingSkinIndex < 0) pendingSkinIndex = maskActive;
        int styleActive = game.styleActive;
        final int trialStyle = game.trialStyle;
        // A positive trialStyle overrides the saved style.
        if (trialStyle > 0) {
            styleActive = trialStyle;
        }
        // finishLoading blocks until the reloads finish, so getTexture("ballActive") below returns
        // the new skin's texture. A style texture is reloaded only for a style above 0.
        RunnerGame.assetLoader.queueing = true;
        RunnerGame.assetLoader.reload("balls/ball_" + pendingSkinIndex + ".png", "ballActive");
        if (styleActive > 0) {
            RunnerGame.assetLoader.reload("balls/style_" + styleActive + ".png", "styleActive");
        }
        RunnerGame.assetLoader.finishLoading();
        RunnerGame.assetLoader.queueing = false;
        ball = new BallActor(game, ballPosition, ballSize, game.getTexture("ballActive"),
                pendingSkinIndex, 0, new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                MenuScreen.this.handler.pushState(95437);
            }
        });
        shadowImage = new Image(getTexture("darkBall"));
        shadowImage.setSize(ballSize, ballSize / 4.0f);
        // The shadow is centred on the ball's bottom edge, and its bottom origin makes any scaling
        // grow upward from the ground line.
        shadowImage.setPosition(ballPosition.x, ballPosition.y - ballSize * 0.5f, Align.center);
        shadowImage.setOrigin(Align.bottom);
        ball.pop(shadowImage);
        // The shadow is added before the ball, so the ball draws over it.
        stage.addActor(shadowImage);
        stage.addActor(ball);
    }

    /**
     * Builds the start, exit and settings buttons in the centre row, and the sign-in, leaderboard,
     * rate and basket buttons in the bottom row, then adds them to the stage.
     */
    public final void buildButtons() {
        final float worldWidth = RunnerGame.worldWidth;
        // Button size is one tenth of the world width, capped at 170.6 once the width reaches
        // 1706. For a 1280-wide world it is 128.
        final float buttonSize = ((1706.0f > worldWidth) ? (worldWidth / 10.0f) : 170.6f);
        final Vector2 center = new Vector2(RunnerGame.halfWorldWidth, RunnerGame.worldCenterY + buttonOffset / 2.0f);
        final Vector2 settingsPosition = new Vector2(center.x + buttonSize * 1.3f, center.y);
        // The bottom row sits at 0.6 of a button size above buttonOffset. Sign-in is one size left
        // of centre, rate is at the centre, and the basket is one size in from the right edge.
        final Vector2 signInPosition = new Vector2(center.x - buttonSize, buttonSize * 0.6f + buttonOffset);
        final Vector2 ratePosition = new Vector2(center.x, buttonSize * 0.6f + buttonOffset);
        final Vector2 basketPosition = new Vector2(RunnerGame.worldWidth - buttonSize, buttonSize * 0.6f + buttonOffset);
        final Texture startTexture = getTexture("guibuttons");
        final TextureRegion startRegion = new TextureRegion(startTexture, 0, 0, 128, 128);
        final Actor startButton = new Image(startRegion);
        // Each button starts at scale 0 and grows with scaleBy, so its resting scale equals the
        // amount added: 1.1 for start, 0.6 for exit and settings, 0.7 for sign-in and rate.
        startButton.setScale(0.0f);
        startButton.setSize(buttonSize, buttonSize);
        startButton.setPosition(center.x, center.y, Align.center);
        startButton.setOrigin(Align.center);
        startButton.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                MenuScreen.this.transitionPending = true;
            }
        });
        startButton.addAction(Actions.scaleBy(1.1f, 1.1f, 0.3f));
        final SequenceAction pulse = Actions.sequence();
        // The pulse adds and then removes 0.1, so start keeps breathing between 1.1 and 1.2.
        pulse.addAction(Actions.scaleBy(0.1f, 0.1f, 0.8f));
        pulse.addAction(Actions.scaleBy(-0.1f, -0.1f, 0.8f));
        startButton.addAction(Actions.forever(pulse));
        final Texture exitTexture = getTexture("guibuttons");
        final TextureRegion exitRegion = new TextureRegion(exitTexture, 128, 0, 128, 128);
        final Actor exitButton = new Image(exitRegion);
        exitButton.setScale(0.0f);
        exitButton.setSize(buttonSize, buttonSize);
        exitButton.setPosition(center.x - buttonSize * 1.3f, center.y, Align.center);
        exitButton.setOrigin(Align.center);
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                // The interstitial is requested before Gdx.app.exit runs.
                MenuScreen.this.game.showInterstitialAd("full");
                Gdx.app.exit();
            }
        });
        exitButton.addAction(Actions.scaleBy(0.6f, 0.6f, 0.3f));
        final Texture settingsTexture = getTexture("guibuttons");
        final TextureRegion settingsRegion = new TextureRegion(settingsTexture, 256, 0, 128, 128);
        final Actor settingsButton = new Image(settingsRegion);
        settingsButton.setOrigin(Align.center);
        settingsButton.setScale(0.0f);
        settingsButton.setSize(buttonSize, buttonSize);
        settingsButton.setPosition(settingsPosition.x, settingsPosition.y, Align.center);
        settingsButton.addAction(Actions.scaleBy(0.6f, 0.6f, 0.3f));
        settingsButton.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                RunnerGame.playSoundByName("openmenu", 0.5f);
                settingsGroup.setVisible(true);
            }
        });
        signInButton.setOrigin(Align.center);
        signInButton.setSize(buttonSize, buttonSize);
        signInButton.setScale(0.0f);
        signInButton.setPosition(signInPosition.x - 15.0f, signInPosition.y, Align.center);
        signInButton.addAction(Actions.scaleBy(0.7f, 0.7f, 0.3f));
        signInButton.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                // After a successful sign-in, the sign-in button is swapped for the leaderboard
                // button in the same spot and the login flags are saved.
                game.signIn(new GameServices.SignInCallback() {
                    @Override
                    public void onSignedIn() {
                        MenuScreen.this.game.pendingLogin = true;
                        MenuScreen.this.game.dontLogin = false;
                        MenuScreen.this.signInButton.setVisible(false);
                        MenuScreen.this.leaderboardButton.setVisible(true);
                        MenuScreen.this.game.saveSettings();
                    }
                });
            }
        });
        // Sign-in is offered only on Android and only when a billing object exists.
        if (Gdx.app.getType() != Application.ApplicationType.Android || game.billing == null) {
            signInButton.setVisible(false);
        }
        leaderboardButton.setOrigin(Align.center);
        leaderboardButton.setSize(buttonSize * 0.7f, buttonSize * 0.7f);
        leaderboardButton.setPosition(signInPosition.x - 15.0f, signInPosition.y - 5.0f, Align.center);
        leaderboardButton.setVisible(false);
        leaderboardButton.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                game.showLeaderboard("YOUR_LEADERBOARD_ID");
            }
        });
        // Building the basket here adds the spin icon to the stage before the buttons below, so
        // those buttons draw over it where they overlap.
        final Group basketGroup = createBasketGroup(buttonSize, basketPosition);
        // The rate button is left out entirely while game.endGameMessage is set.
        if (!game.endGameMessage) {
            final Texture rateTexture = getTexture("guibuttons");
            final TextureRegion rateRegion = new TextureRegion(rateTexture, 768, 0, 128, 128);
            final Actor rateButton = new Image(rateRegion);
            rateButton.setOrigin(Align.center);
            rateButton.setScale(0.0f);
            rateButton.setSize(buttonSize, buttonSize);
            rateButton.setPosition(ratePosition.x, ratePosition.y, Align.center);
            rateButton.addAction(Actions.scaleBy(0.7f, 0.7f, 0.3f));
            rateButton.addListener(new ClickListener() {
                @Override
                public void clicked(final InputEvent event, final float x, final float y) {
                    // The dialog gets a listener that does nothing. Input is set on the stage
                    // again before the dialog is added.
                    final RateDialog rateDialog = new RateDialog(game, new ClickListener() {
                        @Override
                        public void clicked(final InputEvent event, final float x, final float y) {
                        }
                    });
                    Gdx.input.setInputProcessor(stage);
                    stage.addActor(rateDialog);
                }
            });
            stage.addActor(rateButton);
        }
        // Later actors draw on top and receive touches first, so the basket group ends up above
        // every button added here.
        stage.addActor(signInButton);
        stage.addActor(startButton);
        stage.addActor(exitButton);
        stage.addActor(settingsButton);
        stage.addActor(leaderboardButton);
        stage.addActor(basketGroup);
        RunnerGame.playSoundByName("vilet");
    }

    /**
     * Adds a pulsing calendar icon at a fixed spot on the left. Tapping it opens the daily reward
     * window again.
     */
    void buildCalendar() {
        final Actor image = new Image(RunnerGame.assetLoader.getTexture("calendar"));
        image.setSize(110.700005f, 90.0f);
        image.setOrigin(Align.center);
        image.setPosition(40.0f, 603.0f, Align.left);
        final SequenceAction pulse = Actions.sequence();
        pulse.addAction(Actions.scaleBy(0.07f, 0.07f, 0.6f));
        pulse.addAction(Actions.scaleBy(-0.07f, -0.07f, 0.6f));
        image.addAction(Actions.forever(pulse));
        image.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                openDailyReward();
            }
        });
        stage.addActor(image);
    }

    /**
     * Adds the gold-for-video button with its "+amount" label and video badge. A click shows a
     * reward video only while videoReady is true; otherwise it shows a localized toast.
     */
    void buildGoldPurchase() {
        final Actor image = new Image(new TextureRegion(RunnerGame.assetLoader.getTexture("goldpurchase"), 128, 6, 128, 135));
        image.setSize(150.0f, 150.0f);
        image.setOrigin(Align.center);
        image.setPosition(RunnerGame.worldWidth - 50.0f, 453.0f, Align.right);
        image.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                game.registerRewardListener();
                if (videoReady) {
                    game.showRewardAd(new GameServices.RewardListener() {
                        @Override
                        public void onReward(final String name, final int value) {
                            // After the reward, the flag is cleared until the listener reports a
                            // new video, and the gold and bonus labels are refreshed.
                            game.grantAdReward();
                            videoReady = false;
                            game.registerRewardListener();
                            game.trackEvent("runnerball2", "reward_gold_mainMenu", "reward_gold_mainMenu");
                            coinLabel.setText("" + game.gold);
                            goldLabel.setText("+" + game.goldForAds);
                        }
                    });
                }
                else {
                    game.showToast(game.getLocalizedString("noVideoStr"));
                }
            }
        });
        (goldLabel = new GraphLabel(RunnerGame.arialBlackFont, "+" + game.goldForAds)).setScale(0.6f);
        // The label sits 30% of the image width right of centre and 10% of its height above it.
        goldLabel.setPosition(image.getX(Align.center) + image.getWidth() * 0.3f, image.getY(Align.center) + image.getHeight() * 0.1f, Align.center);
        goldLabel.setTouchable(Touchable.disabled);
        final Actor videoBadge = new Image(new TextureRegion(game.getTexture("shopWindow"), 371, 497, 100, 84));
        videoBadge.setSize(48.0f, 40.0f);
        // The badge straddles the button's bottom-right corner, half of it outside the image on
        // each axis.
        videoBadge.setPosition(image.getX(Align.right) - videoBadge.getWidth() * 0.5f, image.getY(Align.bottom) + videoBadge.getHeight() * 0.5f, Align.bottomRight);
        videoBadge.setTouchable(Touchable.disabled);
        stage.addActor(image);
        stage.addActor(goldLabel);
        stage.addActor(videoBadge);
    }

    /**
     * Rebuilds the life-for-video button, first removing any previous group. Nothing is built
     * while all content is unlocked.
     */
    void buildHealthIcon() {
        if (healthGroup != null) {
            healthGroup.remove();
        }
        if (!game.unlockedAll) {
            // The texture is split into 128-pixel cells, and the icon uses the fifth cell of the
            // first row.
            final TextureRegion[][] frames = TextureRegion.split(RunnerGame.assetLoader.getTexture("health"), 128, 128);
            healthGroup = new Group();
            final Actor image = new Image(frames[0][4]);
            image.setSize(100.0f, 100.0f);
            image.setOrigin(Align.center);
            image.setPosition(RunnerGame.worldWidth - 70.0f, 603.0f, Align.right);
            final SequenceAction pulse = Actions.sequence();
            pulse.addAction(Actions.scaleBy(0.05f, 0.1f, 0.2f));
            pulse.addAction(Actions.scaleBy(-0.05f, -0.1f, 0.2f));
            image.addAction(Actions.forever(pulse));
            image.addListener(new ClickListener() {
                @Override
                public void clicked(final InputEvent event, final float x, final float y) {
                    game.registerRewardListener();
                    if (videoReady) {
                        game.showRewardAd(new GameServices.RewardListener() {
                            @Override
                            public void onReward(final String name, final int value) {
                                // A life count below 5 is filled to 5; otherwise one extra life is
                                // added. The group is then removed, and it is rebuilt by the next
                                // resume.
                                if (game.lives < 5) game.lives = 5;
                                else game.lives++;
                                game.saveLives();
                                videoReady = false;
                                game.registerRewardListener();
                                healthLabel.setText("" + game.lives);
                                healthGroup.remove();
                            }
                        });
                    }
                    else {
                        game.showToast(game.getLocalizedString("noVideoStr"));
                    }
                }
            });
            // The label matches the reward: with 2 lives it shows "+3", and with 5 or more lives
            // it shows "+1".
            int bonus = 1;
            if (game.lives < 5) {
                bonus = 5 - game.lives;
            }
            final GraphLabel bonusLabel = new GraphLabel(RunnerGame.arialBlackFont, "+" + bonus);
            bonusLabel.setScale(0.6f);
            bonusLabel.setPosition(image.getX(Align.center), image.getY(Align.center) + image.getHeight() * 0.1f, Align.center);
            bonusLabel.setTouchable(Touchable.disabled);
            final float badgeHeight = image.getHeight() * 0.4f;
            final Actor videoBadge = new Image(new TextureRegion(game.getTexture("shopWindow"), 371, 497, 100, 84));
            // For the 100-unit icon, the badge is 40 units high and 48 units wide, placed inside
            // the bottom-right corner.
            videoBadge.setSize(1.2f * badgeHeight, badgeHeight);
            videoBadge.setPosition(image.getX(Align.right), image.getY(Align.bottom), Align.bottomRight);
            videoBadge.setTouchable(Touchable.disabled);
            healthGroup.addActor(image);
            healthGroup.addActor(bonusLabel);
            healthGroup.addActor(videoBadge);
            stage.addActor(healthGroup);
        }
    }

    /**
     * Builds the health, gold and calendar widgets in that order. Each one adds its own actors to
     * the stage.
     */
    void buildHud() {
        this.buildHealthIcon();
        this.buildGoldPurchase();
        this.buildCalendar();
    }

    /**
     * Builds the hidden settings overlay, with a sound toggle, a music toggle, a language picker
     * and a close button. The settings button in buildButtons shows it, and the close button hides
     * it.
     */
    public final void buildSettingsWindow() {
        final Actor fadeBack = new Image(RunnerGame.assetLoader.getTexture("fadeback"));
        fadeBack.setSize(RunnerGame.worldWidth, 853.0f);
        fadeBack.setColor(1.0f, 1.0f, 1.0f, 0.2f);
        settingsGroup.addActor(fadeBack);
        // The window is 1.2 times the world centre y wide and 0.7 of that high. Icons are one
        // 4.8th of the window width.
        final float windowWidth = RunnerGame.worldCenterY * 1.2f;
        final Actor windowBack = new Image(new TextureRegion(this.getTexture("settingswindow"), 2, 2, 437, 308));
        windowBack.setSize(windowWidth, windowWidth * 0.7f);
        windowBack.setOrigin(Align.center);
        windowBack.setPosition(RunnerGame.halfWorldWidth, RunnerGame.worldCenterY, Align.center);
        final Actor closeButton = new Image(new TextureRegion(this.getTexture("settingswindow"), 276, 339, 91, 97));
        final float iconSize = windowWidth / 4.8f;
        final float closeSize = 0.9f * iconSize;
        closeButton.setSize(closeSize, closeSize);
        closeButton.setOrigin(Align.center);
        closeButton.setPosition(windowBack.getX(Align.right) * 0.995f, windowBack.getY(Align.top) * 0.98f, Align.right);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                // Settings are saved on close, and music is started or stopped only here, not when
                // the toggles are tapped. Music plays only when both sound and music are enabled.
                game.saveSettings();
                if (RunnerGame.soundEnabled && game.musicEnabled) {
                    game.loadMusicIfNeeded();
                    game.resumeMenuMusic();
                }
                else {
                    game.stopMenuMusic();
                }
                game.trackEvent("runnerball", "setlanguage" + game.getLanguage(), "setlanguage" + game.getLanguage());
                settingsGroup.setVisible(false);
                RunnerGame.playSoundByName("changescreen", 0.5f);
            }
        });
        settingsGroup.addActor(windowBack);
        settingsGroup.addActor(closeButton);
        final Actor soundButton = new Image(new TextureRegion(this.getTexture("settingswindow"), 168, 337, 102, 105));
        final Image soundOffMark = new Image(new TextureRegion(this.getTexture("settingswindow"), 4, 403, 44, 45));
        soundButton.setSize(iconSize, iconSize);
        soundButton.setOrigin(Align.center);
        soundButton.setPosition(windowBack.getX() + windowBack.getWidth() / 2.9f, windowBack.getY() + 1.9f * iconSize, Align.center);
        soundButton.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                // These toggles change only the flags and the red off-marks. The new values take
                // effect when the window closes.
                RunnerGame.soundEnabled = !RunnerGame.soundEnabled;
                soundOffMark.setVisible(!RunnerGame.soundEnabled);
            }
        });
        final float markSize = iconSize / 1.7f;
        soundOffMark.setSize(markSize, markSize);
        soundOffMark.setOrigin(Align.center);
        soundOffMark.setPosition(soundButton.getX() + soundButton.getWidth() - iconSize / 4.0f, soundButton.getY() + iconSize / 4.0f, Align.center);
        soundOffMark.setTouchable(Touchable.disabled);
        soundOffMark.setVisible(!RunnerGame.soundEnabled);
        settingsGroup.addActor(soundButton);
        settingsGroup.addActor(soundOffMark);
        final Actor musicButton = new Image(new TextureRegion(this.getTexture("settingswindow"), 65, 338, 102, 104));
        final Image musicOffMark = new Image(new TextureRegion(this.getTexture("settingswindow"), 4, 403, 44, 45));
        musicButton.setSize(iconSize, iconSize);
        musicButton.setOrigin(Align.center);
        musicButton.setPosition(windowBack.getX() + windowBack.getWidth() - windowBack.getWidth() / 2.9f, windowBack.getY() + 1.9f * iconSize, Align.center);
        musicButton.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                game.musicEnabled = !game.musicEnabled;
                musicOffMark.setVisible(!game.musicEnabled);
            }
        });
        musicOffMark.setSize(markSize, markSize);
        musicOffMark.setOrigin(Align.center);
        musicOffMark.setPosition(musicButton.getX() + musicButton.getWidth() - iconSize / 4.0f, musicButton.getY() + iconSize / 4.0f, Align.center);
        musicOffMark.setTouchable(Touchable.disabled);
        musicOffMark.setVisible(!game.musicEnabled);
        settingsGroup.addActor(musicButton);
        settingsGroup.addActor(musicOffMark);
        final Image languageFlag = new Image(settingsIcons[getSettingsIndex()]);
        languageFlag.setSize(1.2f * iconSize, 0.95f * iconSize);
        languageFlag.setOrigin(Align.center);
        languageFlag.setPosition(windowBack.getX() + windowBack.getWidth() / 2.0f, windowBack.getY() + 0.8f * iconSize, Align.center);
        settingsGroup.addActor(languageFlag);
        final Actor prevArrow = new Image(new TextureRegion(this.getTexture("settingswindow"), 1, 450, 41, 47));
        prevArrow.setSize(iconSize / 2.0f, iconSize / 2.0f);
        prevArrow.setPosition(windowBack.getX() + windowBack.getWidth() / 3.7f, languageFlag.getY(Align.center), Align.center);
        final Actor nextArrow = new Image(new TextureRegion(this.getTexture("settingswindow"), 43, 450, 41, 47));
        nextArrow.setSize(iconSize / 2.0f, iconSize / 2.0f);
        nextArrow.setPosition(windowBack.getX() + windowBack.getWidth() - windowBack.getWidth() / 3.7f, languageFlag.getY(Align.center), Align.center);
        prevArrow.setColor(0.0f, 0.0f, 0.0f, 0.7f);
        nextArrow.setColor(0.0f, 0.0f, 0.0f, 0.7f);
        settingsGroup.addActor(prevArrow);
        settingsGroup.addActor(nextArrow);
        final GraphLabel titleLabel = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("settingsStr"));
        titleLabel.setColor(new Color(-18));
        titleLabel.setScale(0.75f);
        titleLabel.setPosition(windowBack.getX() + windowBack.getWidth() / 2.0f, windowBack.getY(Align.top) - iconSize / 2.8f, Align.center);
        settingsGroup.addActor(titleLabel);
        final ClickListener previousLanguage = new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                // Moving back from language 0 wraps to the last flag (4 of 5). Moving forward from
                // 4 wraps to 0. This assumes getLanguage stays within the settingsIcons range.
                int language = getSettingsIndex() - 1;
                if (language < 0) {
                    language = settingsIcons.length - 1;
                }
                game.setLanguage(language);
                titleLabel.setText(game.getLocalizedString("settingsStr"));
                languageFlag.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(settingsIcons[language]));
                RunnerGame.playSoundByName("changescreen", 0.5f);
            }
        };
        final ClickListener nextLanguage = new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                int language = getSettingsIndex() + 1;
                if (language >= settingsIcons.length) {
                    language = 0;
                }
                game.setLanguage(language);
                titleLabel.setText(game.getLocalizedString("settingsStr"));
                languageFlag.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(settingsIcons[language]));
                RunnerGame.playSoundByName("changescreen", 0.5f);
            }
        };
        // Tapping the flag itself works like the next arrow.
        languageFlag.addListener(nextLanguage);
        nextArrow.addListener(nextLanguage);
        prevArrow.addListener(previousLanguage);
        // The group starts hidden. It is added to the stage in init before the counters and HUD
        // are built.
        settingsGroup.setVisible(false);
        stage.addActor(settingsGroup);
    }

    /**
     * Builds the stars, score and gold counters in the top row, with their backs and labels, plus
     * an add-gold button that pushes state 95437.
     */
    void buildCounters() {
        // Must come first: it creates heartIcon, whose centre y places the star and gold icons
        // below.
        this.addHealthHud(80.0f, 0.7f);
        final Actor starsIcon = new Image(new TextureRegion(RunnerGame.assetLoader.getTexture("guibuttons"), 770, 131, 126, 122));
        starsIcon.setSize(80.0f, 80.0f);
        // Icons sit at a quarter, a half and 1.2 times halfWorldWidth. Each back starts at its
        // icon's centre.
        starsIcon.setPosition(RunnerGame.halfWorldWidth / 4.0f, heartIcon.getY(Align.center), Align.center);
        final Actor starsBack = new Image(new TextureRegion(RunnerGame.assetLoader.getTexture("guibuttons"), 0, 130, 261, 64));
        starsBack.setSize(120.0f, 48.0f);
        starsBack.setPosition(starsIcon.getX(Align.center), starsIcon.getY(Align.center) - 4.0f, Align.left);
        final Actor scoreIcon = new Image(new TextureRegion(RunnerGame.assetLoader.getTexture("guibuttons"), 640, 129, 128, 127));
        scoreIcon.setSize(80.0f, 80.0f);
        scoreIcon.setPosition(RunnerGame.halfWorldWidth / 2.0f, starsIcon.getY(Align.center), Align.center);
        final Actor scoreBack = new Image(new TextureRegion(RunnerGame.assetLoader.getTexture("guibuttons"), 0, 130, 261, 64));
        scoreBack.setSize(200.0f, 48.0f);
        scoreBack.setPosition(scoreIcon.getX(Align.center), starsBack.getY(Align.center), Align.left);
        final Actor goldIcon = new Image(new TextureRegion(RunnerGame.assetLoader.getTexture("guibuttons"), 514, 129, 126, 126));
        goldIcon.setSize(72.0f, 72.0f);
        goldIcon.setPosition(RunnerGame.halfWorldWidth * 1.2f, heartIcon.getY(Align.center), Align.center);
        final Actor goldBack = new Image(new TextureRegion(RunnerGame.assetLoader.getTexture("guibuttons"), 0, 130, 261, 64));
        goldBack.setSize(208.0f, 48.0f);
        goldBack.setPosition(goldIcon.getX(Align.center), starsBack.getY(Align.center), Align.left);
        final Actor addGoldButton = new Image(new TextureRegion(RunnerGame.assetLoader.getTexture("guibuttons"), 385, 129, 126, 126));
        addGoldButton.setSize(56.0f, 56.0f);
        addGoldButton.setPosition(goldBack.getX(Align.right) - 6.0f, goldBack.getY(Align.center), Align.left);
        addGoldButton.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                handler.pushState(95437);
            }
        });
        (coinLabel = new GraphLabel(RunnerGame.arialBlackFont, "" + game.gold)).setScale(0.7f);
        // Labels are right-aligned 8-12 units inside their back's right edge, so longer numbers
        // grow toward the icon.
        coinLabel.setPosition(goldBack.getX(Align.right) - 12.0f, goldBack.getY(Align.center) + 3.1999998f, Align.right);
        coinLabel.setColor(1.0f, 1.0f, 1.0f, 0.9f);
        (scoreLabel = new GraphLabel(RunnerGame.arialBlackFont, "" + game.points)).setScale(0.7f);
        scoreLabel.setPosition(scoreBack.getX(Align.right) - 8.0f, scoreBack.getY(Align.center) + 3.1999998f, Align.right);
        scoreLabel.setColor(1.0f, 1.0f, 1.0f, 0.9f);
        (starsLabel = new GraphLabel(RunnerGame.arialBlackFont, "" + game.totalStars)).setScale(0.7f);
        starsLabel.setPosition(starsBack.getX(Align.right) - 8.0f, starsBack.getY(Align.center) + 3.1999998f, Align.right);
        starsLabel.setColor(1.0f, 1.0f, 1.0f, 0.9f);
        stage.addActor(starsBack);
        stage.addActor(scoreBack);
        stage.addActor(goldBack);
        stage.addActor(addGoldButton);
        stage.addActor(starsIcon);
        stage.addActor(scoreIcon);
        stage.addActor(goldIcon);
        stage.addActor(coinLabel);
        stage.addActor(scoreLabel);
        stage.addActor(starsLabel);

    }


    /**
     * Adds the background image stretched over the whole world and returns false, after asking the
     * app to exit, when the texture is missing.
     */
    public final boolean loadBackground() {

        // The height is 1024 divided by the screen scale; with a scale of 2 it is 512 pixels. The
        // region's y offset of texture height minus that value takes the bottom strip of the
        // texture.
        final int height = (int) (1024.0f / RunnerGame.screenScale);
        final Texture background = this.getTexture("levelsback");
        if (background == null) {
            Gdx.app.exit();
            return false;
        }
        final Actor image = new Image(new TextureRegion(background, 0, background.getHeight() - height, background.getWidth(), height));
        image.setSize(RunnerGame.worldWidth, 853.0f);
        image.setPosition(0.0f, 0.0f);
        this.stage.addActor(image);
        return true;
    }

    /**
     * Returns true only when the cross promo is actually shown. It is never shown on iOS or with
     * ads off, and it is skipped without counting while the player has no stars.
     */
    boolean showCrossPromo() {
        if (Gdx.app.getType() != Application.ApplicationType.iOS && game.adsEnabled) {
            if (game.totalStars == 0) return false;
            // The counter is decremented and saved on every eligible call. Starting from 3, the
            // first two calls return false and the third call tries the promo.
            --game.crossPromoShows;
            game.saveSettings();
            if (game.crossPromoShows > 0) return false;
            return game.crossPromo.showPromo(stage);
        }
        return false;
    }

    /**
     * Adds a new daily reward window to the stage. Its close listener calls resume, which
     * refreshes the whole menu.
     */
    void openDailyReward() {
        game.registerRewardListener();
        // An ad refresh is requested here only when no rewarded ad is ready yet.
        if (!game.isRewardedAdReady()) {
            game.refreshAd();
        }
        final DailyRewardGroup group = new DailyRewardGroup(game, new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                resume();
            }
        });
        this.stage.addActor(group);
    }

    @Override
    public void exit() {
        // Disposing the stage releases its batch, so this screen must not be drawn after exit.
        stage.dispose();
    }

    @Override
    public void render() {
        // Only drawing happens here. Actor animation advances in update through stage.act.
        stage.draw();
    }

    /**
     * Returns the current language index, which is used to pick the flag region in settingsIcons.
     */
    public final int getSettingsIndex() {
        return game.getLanguage();
    }

    /**
     * This listener keeps videoReady in step with the video ad. It is true once a reward is
     * ready and false after the reward is granted.
     */
    public final class VideoAdListener extends GameServices.RewardListener {

        @Override
        public void onRewardReady() {
            videoReady = true;
        }

        @Override
        public void onReward(final String name, final int value) {
            videoReady = false;
            game.registerRewardListener();
        }

    }

}
