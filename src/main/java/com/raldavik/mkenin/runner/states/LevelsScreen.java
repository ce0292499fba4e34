/*
 * Runs the level-select screen: it lays out level tiles in pages of 18, decides which tiles are
 * locked from star counts and per-level progress, and starts a level or opens dialogs in response
 * to touches. init builds the sprites once, buildTiles recreates the tile array whenever progress
 * may have changed, update drives touch handling, the lives timer and tile animations, and render
 * draws whatever the shared visibility flags allow. A level is chosen in handleTouch and only
 * pushed on the following update, so selectedLevel carries that choice between calls.
 * Rewarded-video callbacks arrive through VideoAdListener and either unlock the tapped locked tile
 * or refill lives, depending on pendingLevel.
 */
package com.raldavik.mkenin.runner.states;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.raldavik.mkenin.runner.GameServices;
import com.raldavik.mkenin.runner.RunnerGame;
import com.raldavik.mkenin.runner.entities.MovingSprite;
import com.raldavik.mkenin.runner.graph.GraphActor;
import com.raldavik.mkenin.runner.graph.RateDialog;
import com.raldavik.mkenin.runner.handlers.ButtonState;
import com.raldavik.mkenin.runner.handlers.InputHandler;
import com.raldavik.mkenin.runner.handlers.StateStack;

import java.util.List;

public class LevelsScreen extends AbstractState {
    /**
     * Sprites for the fixed header icons, the page locks and the dialogs; the dialog sprites are
     * created only when their dialog is built, so render touches them only behind the matching
     * shown flag.
     */
    Sprite backButton, backgroundSprite, lockRightSprite, lockLeftSprite, videoIcon,ballIcon,
            starIcon,goldIcon,levelPanelButton,shopCloseButton,rateButton,buyGoldButton,restoreButton,levelPanel,fadeBackground,
            watchPanel,watchButton,premiumButton,rateCancelButton,ratingIcon;
    /**
     * One tile image for each star count from 0 to 3, indexed directly by getLevelStars in
     * buildTiles.
     */
    TextureRegion[] levelRegions;
    TextureRegion lockedLevelRegion;
    GraphActor livesLabel,goldLabel,watchLabel,premiumLabel,adCostLabel,loadingText,statusLabel,starsLabel,ratingLabel;
    GraphActor[] panelTexts, shopTexts, watchTexts,rateTexts;
    /**
     * Covers every level, not just one page; render and handleTouch pick the slice for
     * currentPage.
     */
    LevelsScreen.LevelTile[] levelTiles;
    RateDialog rateDialog;

    /**
     * The viewport is 853 units high, the same height used for the background and fade sprites, so
     * the stage content lines up with the batch drawing.
     */
    Stage stage = new Stage(new com.badlogic.gdx.utils.viewport.FitViewport(RunnerGame.worldWidth, 853.0f));

    /**
     * Set by VideoAdListener.onRewardReady and cleared once a lives reward is granted; it decides
     * whether a reward ad is shown or a toast is raised.
     */
    boolean adReady;
    /**
     * Index of the locked tile tapped before opening the watch dialog; 0 means the dialog was
     * opened for lives, so a reward refills lives instead of unlocking a level.
     */
    int pendingLevel=0;
    /**
     * Stays -1 until a tile is tapped; the next update consumes it, pushes the game state and
     * resets it.
     */
    int selectedLevel = -1;
    boolean loadingVisible = false;

    long unlockTime = 0;
    /**
     * Seconds left before the rate dialog opens; 0 means nothing is scheduled.
     */
    float rateDialogDelay = 0.0f;
    boolean rateDialogShown=false, watchDialogShown=false, shopDialogShown=false,panelShown=false;
    boolean initialized = false;
    /**
     * Set when a level is launched from here, so resume can tell it is returning from a level that
     * may have used the last life.
     */
    public boolean levelStarting=false;

    /**
     * currentPage starts from game.levelsPage so the screen reopens on the page last played;
     * pageCount is recomputed by buildTiles.
     */
    int tilesPerPage=18,currentPage, pageCount=1;
    /**
     * Index 0 is the previous-page arrow on the left, index 1 the next-page arrow on the right.
     */
    Sprite[] pageArrows = new Sprite[2];
    /**
     * Restores the saved page, installs the reward listener and input handler, and asks for an ad
     * because adReady has just been set to false.
     */
    public LevelsScreen(StateStack stateStack) {
        super(stateStack);
        currentPage = game.levelsPage;
        levelRegions = new TextureRegion[4];
        adReady = false;
        game.rewardListener = new VideoAdListener();
        game.setInputHandler(new InputHandler(guiCamera));
        game.registerRewardListener();
        if (!adReady)
            game.refreshAd();
        // With everything unlocked the static starsPerPage becomes 0, which makes getPageCost
        // non-positive for every page.
        if (game.unlockedAll)
            RunnerGame.starsPerPage = 0;
        game.showBanner();

    }
    @Override
    public void init () {

        // Only the bottom strip of the background texture is used: the region starts bareHeight
        // rows above its lower edge, so a larger screenScale takes a shorter strip stretched over
        // the same world size.
        int bareHeight = (int)(1024/RunnerGame.screenScale);
        Texture texture = getTexture("levelsback");
        backgroundSprite = new Sprite(new TextureRegion(texture, 0,texture.getHeight()-bareHeight, texture.getWidth(),bareHeight));
        backgroundSprite.setSize(RunnerGame.worldWidth,853.0f);

        fadeBackground = new Sprite(RunnerGame.assetLoader.getTexture("fadeback"));
        fadeBackground.setSize(RunnerGame.worldWidth,853.0f);

        // levelsButtons is a strip of 128-pixel cells: cell 0 is the left arrow, cell 1 the right
        // arrow and cell 2 the back button.
        backButton = new Sprite(RunnerGame.assetLoader.getTexture("levelsButtons"),2*128,0,128,128);
        backButton.setSize(94.77778f,94.77778f);
        backButton.setPosition(20,833-backButton.getHeight());

        texture = RunnerGame.assetLoader.getTexture("OneLevelMaket");
        for (int k = 0;k<levelRegions.length;k++)
            levelRegions[k] = new TextureRegion(texture,k*204, 0, 203, 286);

        lockedLevelRegion = new TextureRegion(texture, 822, 0, 202, 286);
        buildBallIcon();

        livesLabel = new GraphActor(RunnerGame.arialBlackFont, "x"+game.lives);
        livesLabel.setScale(0.9f);
        // Labels sit 5 units to the right of their icon and are vertically centred on it; the same
        // pattern is repeated for gold, rating and stars.
        livesLabel.setPositionAligned(ballIcon.getX()+ballIcon.getWidth()+5, ballIcon.getY()+ballIcon.getHeight()/2, Align.left);
        livesLabel.setColorRgba(1,1,1,0.9f);

        statusLabel = new GraphActor(RunnerGame.senseiFont, "");
        statusLabel.setScale(0.7f);
        // The lives timer text is right-aligned 10 units left of the ball icon so it grows
        // leftwards.
        statusLabel.setPositionAligned(ballIcon.getX()-10, ballIcon.getY()+ballIcon.getHeight()/2, Align.right);
        statusLabel.setTint(Color.LIGHT_GRAY);

        starIcon = new Sprite(RunnerGame.assetLoader.getTexture("starIcon"));
        starIcon.setSize(65,65);
        starIcon.setCenter(RunnerGame.halfWorldWidth/4,803);

        ratingIcon = new Sprite(RunnerGame.assetLoader.getTexture("ratingicon"));
        ratingIcon.setSize(60,60);
        ratingIcon.setCenter(RunnerGame.halfWorldWidth/1.7f,803);

        goldIcon = new Sprite(RunnerGame.assetLoader.getTexture("goldicon"));
        goldIcon.setSize(60,60);
        goldIcon.setCenter(RunnerGame.halfWorldWidth,803);

        goldLabel = new GraphActor(RunnerGame.arialBlackFont, ""+game.gold);
        goldLabel.setScale(0.8f);
        goldLabel.setPositionAligned(goldIcon.getX()+goldIcon.getWidth()+5, goldIcon.getY()+goldIcon.getHeight()/2, Align.left);
        goldLabel.setColorRgba(1,1,1,0.9f);

        ratingLabel = new GraphActor(RunnerGame.arialBlackFont, ""+game.points);
        ratingLabel.setScale(0.8f);
        ratingLabel.setPositionAligned(ratingIcon.getX()+ratingIcon.getWidth()+5, ratingIcon.getY()+ratingIcon.getHeight()/2, Align.left);
        ratingLabel.setColorRgba(1,1,1,0.9f);

        starsLabel = new GraphActor(RunnerGame.arialBlackFont, ""+game.totalStars);
        starsLabel.setScale(0.8f);
        starsLabel.setPositionAligned(starIcon.getX()+starIcon.getWidth()+5, starIcon.getY()+starIcon.getHeight()/2, Align.left);
        starsLabel.setColorRgba(1,1,1,0.9f);

        pageArrows[0] = new Sprite(RunnerGame.assetLoader.getTexture("levelsButtons"),0,0,128,128);
        pageArrows[0].setSize(94.77778f,94.77778f);
        // The two arrows are centred one button width in from the left and right edges at the
        // vertical centre of the world.
        pageArrows[0].setCenter(pageArrows[0].getWidth(),RunnerGame.worldCenterY);

        pageArrows[1] = new Sprite(RunnerGame.assetLoader.getTexture("levelsButtons"),128,0,128,128);
        pageArrows[1].setSize(94.77778f,94.77778f);
        pageArrows[1].setCenter(RunnerGame.worldWidth-pageArrows[0].getWidth(),RunnerGame.worldCenterY);

        loadingText = new GraphActor(RunnerGame.senseiFont, game.getLocalizedString("loadingStr"));
        loadingText.setScale(1.2f);
        loadingText.setPositionAligned(RunnerGame.halfWorldWidth, 50, Align.center);
        loadingText.setColorRgba(0.9f,0.9f,0,0.9f);

        texture = RunnerGame.assetLoader.getTexture("lock");
        lockLeftSprite = new Sprite(texture, 0, 0, 198, 256);
        // scaleX is the width of one lock half when the full texture height is scaled to the arrow
        // button height, then widened by 1.3; the fixed height 123.211105 is also 1.3 button
        // heights.
        float scaleY = texture.getHeight()/94.77778f;
        float scaleX = texture.getWidth()/2/scaleY;
        scaleX *= 1.3f;

        lockLeftSprite.rotate(-20);
        lockLeftSprite.setSize(scaleX, 123.211105f);
        // Both lock halves share the same centre beside the right arrow; render draws one before
        // and one after the arrow so the arrow appears between them.
        lockLeftSprite.setCenter(pageArrows[1].getX()+scaleX*0.35f, pageArrows[1].getY()-49.284443f);

        lockRightSprite = new Sprite(texture, 198, 0, 198, 256);
        lockRightSprite.rotate(-20);
        lockRightSprite.setSize(scaleX, 123.211105f);
        lockRightSprite.setCenter(pageArrows[1].getX()+scaleX*0.35f, pageArrows[1].getY()-49.284443f);

        videoIcon = new Sprite(RunnerGame.assetLoader.getTexture("gameOverMaket"), 561, 268, 180, 173);
        videoIcon.rotate(-22);
        videoIcon.setSize(65,65);
        videoIcon.setCenter(pageArrows[1].getX()+scaleX*0.22f, pageArrows[1].getY() - 71.46244f);

        adCostLabel = new GraphActor(RunnerGame.senseiFont, "60");
        adCostLabel.setRotation(-20);
        adCostLabel.setScale(0.45f);
        adCostLabel.setPositionAligned(pageArrows[1].getX()+scaleX*0.05f,pageArrows[1].getY()-46.82022f, Align.center);
        adCostLabel.setTint(Color.BLACK);

        // The cost label must exist before updateAdCost writes to it, and buildTiles comes last
        // because it reads the current page costs.
        updateAdCost();
        buildTiles();
    }
    @Override
    public void resume() {
        loadingVisible = false;
        selectedLevel = -1;
        buildBallIcon();
        buildTiles();
        levelPanel = null;
        updateAdCost();
        game.showBanner();
        game.rewardListener = new VideoAdListener();
        game.extraHeart = false;
        game.heartOfferCountdown = 0;
        livesLabel.setText("x"+game.lives);
        starsLabel.setText(""+game.totalStars);
        ratingLabel.setText(""+game.points);
        goldLabel.setText(""+game.gold);
        // If the level just played used up the last life, the player gets one free life when no ad
        // is ready, and otherwise is offered the watch dialog.
        if (!game.unlockedAll && levelStarting && game.lives == 0) {
            game.registerRewardListener();
            if (!adReady) {
                game.lives = 1;
                game.saveLives();
            } else {
                showWatchDialog(game.getTexts("noLiveText"));
            }
        }
        game.setInputHandler(new InputHandler(guiCamera));
        game.registerRewardListener();
        if (!adReady)
            game.refreshAd();
        maybeShowRateDialog();
    }

    /**
     * Receives reward-video callbacks; which branch runs depends on pendingLevel at the time the
     * reward arrives.
     */
    class VideoAdListener extends GameServices.RewardListener {

        @Override
        public void onReward(String rewardType, int rewardAmount) {
            // pendingLevel 0 always takes the lives branch, including for a locked tile at index
            // 0.
            if (pendingLevel > 0) {
                // A tile's lock comes from hasLevelTime of the tile before it in buildTiles, so
                // the result is recorded for index pendingLevel-1 and the tiles are rebuilt to
                // reflect it.
                game.recordLevelResult(pendingLevel-1,0,(byte)0,1);
                game.trackEvent("runnerball2","unlock_level","unlock_level"+pendingLevel);
                buildTiles();
            } else {
                game.lives = 5;
                // Clearing the timestamp and unlockTime together stops the lives timer from
                // continuing after the refill.
                unlockTime = game.livesTimestamp = 0;
                statusLabel.setText("");
                livesLabel.setText("x" + game.lives);
                game.saveLives();
                adReady = false;
            }

        }

        @Override
        public void onRewardReady() {
            adReady=true;
        }
    }

    @Override
    public void render () {
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // backgroundSprite is only set by init, so nothing but the stage is drawn before init has
        // run.
        if (backgroundSprite != null) {
            batch.setProjectionMatrix(guiCamera.combined);
            batch.begin();
            backgroundSprite.draw(batch);
            backButton.draw(batch);
            ballIcon.draw(batch);
            ratingIcon.draw(batch);
            goldIcon.draw(batch);
            livesLabel.draw(batch);
            statusLabel.draw(batch);
            ratingLabel.draw(batch);
            goldLabel.draw(batch);
            // The star counter is hidden until at least one star has been earned.
            if (game.totalStars>0) {
                starIcon.draw(batch);
                starsLabel.draw(batch);
            }

            // Draws tiles currentPage*18 up to the page end, stopping early on a short last page.
            for (int level = currentPage*tilesPerPage;level<tilesPerPage*(currentPage+1) && level<levelTiles.length;level++)  {
                levelTiles[level].draw(batch);
            }
            if (currentPage>0)
                pageArrows[0].draw(batch);
            // The right arrow exists only before the last page, and the lock and video cost
            // overlay appear only while that page still has a positive star cost.
            if (currentPage<pageCount-1) {
                int cost = getCurrentPageCost();
                if (cost>0)
                    lockRightSprite.draw(batch);
                pageArrows[1].draw(batch);
                if (cost>0) {
                    lockLeftSprite.draw(batch);
                    videoIcon.draw(batch);
                    adCostLabel.draw(batch);
                }
            }

            if (watchDialogShown) {
                fadeBackground.draw(batch);
                watchPanel.draw(batch);
                watchButton.draw(batch);
                watchLabel.draw(batch);
                premiumButton.draw(batch);
                premiumLabel.draw(batch);

                for (GraphActor a : watchTexts) {
                    a.draw(batch);
                }
            }

            if (panelShown) {
                fadeBackground.draw(batch);
                if (levelPanel!=null)
                    levelPanel.draw(batch);
                if (levelPanelButton!=null)
                    levelPanelButton.draw(batch);
                if (panelTexts!=null) for (GraphActor a : panelTexts) {
                    if (a!=null)
                        a.draw(batch);
                }
            }

            if (rateDialogShown) {
                fadeBackground.draw(batch);

                rateCancelButton.draw(batch);
                rateButton.draw(batch);

                if (rateTexts!=null) for (GraphActor a : rateTexts) {
                    a.draw(batch);
                }
            }

            if (shopDialogShown) {
                fadeBackground.draw(batch);

                shopCloseButton.draw(batch);
                buyGoldButton.draw(batch);
                restoreButton.draw(batch);

                if (shopTexts!=null) for (GraphActor a : shopTexts) {
                    a.draw(batch);
                }
            }
            if (loadingVisible)
                loadingText.draw(batch);
            batch.end();
        }
        stage.draw();
    }

    @Override
    public void update (float deltaTime) {
        // Skips all work until init has built the sprites.
        if (backgroundSprite != null) {
            stage.act(deltaTime);
            // The delay counts down only while positive, so openRateDialog runs exactly once per
            // scheduling.
            if (rateDialogDelay>0 && (rateDialogDelay -= deltaTime)<=0)
                openRateDialog();

            // A tile chosen on the previous update is handled first, so the frame in between can
            // show loadingText; returning here stops touches from being read during the switch.
            if (selectedLevel>-1) {
                selectedLevel = -1;
                handler.pushState(32354);
                RunnerGame.playSoundByName("changescreen",0.5f);
                return;
            }
            handleTouch();

            // The first update only sets the flag, so tile size and label animations start on the
            // second update.
            if (initialized) {
                for (LevelTile tile : levelTiles)
                    tile.update(deltaTime);
            } else
                initialized = true;

            // The timer runs only below five lives; when updateLives returns true the count
            // changed and the label is refreshed.
            if (game.lives<5) {
                if (game.updateLives(deltaTime))
                    livesLabel.setText("x"+game.lives);

                // The timer text is cleared as soon as the count reaches five, including on the
                // step that reached it.
                if (game.lives < 5)
                    statusLabel.setText(game.getLivesTimerText());
                else
                    statusLabel.setText("");
            }
        }
    }
    void onPurchaseDone(com.badlogic.gdx.pay.Transaction info) {
        // A purchase disables ads, refills lives to five and makes every page free. Tiles are
        // rebuilt before starsPerPage is cleared, so locks from unpaid page costs stay on the
        // rebuilt tiles until the next rebuild.
        game.adsEnabled = false;
        game.lives = 5;
        game.hideBanner();
        buildTiles();
        RunnerGame.starsPerPage = 0;
        game.saveSettings();
    }

    void maybeShowRateDialog() {
        // Runs at most once across sessions because endGameMessage is set and saved before the
        // dialog is scheduled; it needs the tutorial to be seen and more than 20 stars.
        if (!game.endGameMessage && game.tutorialShown && game.totalStars>20) {
            game.endGameMessage = true;
            game.saveSettings();
            game.trackEvent("runnerball", "showRateWindow", "showRateWindow");
            // The dialog itself opens from update after one second of elapsed time.
            rateDialogDelay = 1.0f;
        }
    }
    /**
     * Builds the header ball icon from the pending skin if one is set, otherwise from the active
     * one.
     */
    void buildBallIcon() {
        String skinTex="ballspresent";
        int ballImg = game.maskActive;
        if (game.pendingSkinIndex>=0)
            ballImg = game.pendingSkinIndex;
        int cols = 8;

        // Indexes above 13 come from a second sheet, restarting at 0; for example 17 becomes 3 on
        // ballspresentStar.
        if (ballImg>13) {
            skinTex = "ballspresentStar";
            ballImg-=14;
        }

        int rows = ballImg/cols;
        // Each sheet is a grid of 128-pixel cells, 8 per row: index 3 gives column 3, row 0, so
        // the region starts at x 384, y 0.
        ballIcon = new Sprite(RunnerGame.assetLoader.getTexture(skinTex),(ballImg-rows*cols)*128, rows*128, 128, 128);
        ballIcon.setSize(70, 70);
        ballIcon.setCenter(RunnerGame.worldWidth-210,803);
    }
    void buildTiles() {
        // Tiles are rebuilt from scratch, so every call restarts their grow-in animations and
        // drops any old locks.
        levelTiles = new LevelTile[game.getLevelCount()];
        // One layout of 18 positions in 6 columns is computed and reused for every page, indexed
        // by the tile's slot t within its page.
        GridLayout layout = computeGridLayout(tilesPerPage, tilesPerPage/3, 1.3f, 0.8f);
        Color startColor = Color.WHITE;
        Color endColor = new Color(-52);

        // Page count is rounded up. With 40 levels and 18 per page: 2 full pages, last = 4, so
        // pageCount becomes 3 and the last page holds 4 tiles.
        pageCount = (game.getLevelCount() / tilesPerPage);
        int last = game.getLevelCount()-tilesPerPage*pageCount;
        if (last>0)
            pageCount++;
        boolean shouldUnlock = true;
        int level = 0;
        for (int k=0;k<pageCount;k++) {
            int count = tilesPerPage;
            if (last>0 && k==pageCount-1)
                count = last;

            // A page whose predecessor still has a positive star cost starts locked, whatever the
            // last tile of the previous page reported.
            if (k>0 && getPageCost(k-1)>0)
                shouldUnlock = false;

            // level keeps counting across pages, so it is the global tile index while t is the
            // slot on the current page.
            for (int t=0;t<count;t++,level++) {
                levelTiles[level] = new LevelTile();
                // unlockedAll overrides both the star cost and the per-level progress lock.
                if (!shouldUnlock && !game.unlockedAll)
                    levelTiles[level].levelActor = new MovingSprite(lockedLevelRegion);
                 else
                    levelTiles[level].levelActor = new MovingSprite(levelRegions[game.getLevelStars(level)]);

                // Tiles start at zero size and MovingSprite grows them to 90% of the layout width
                // and the full layout height over 0.2 seconds.
                levelTiles[level].levelActor.setSize(0,0);
                if (!shouldUnlock && !game.unlockedAll) {
                    levelTiles[level].levelActor.animateSize(layout.tileWidth*0.9f,layout.tileHeight,0.2f);
                } else {
                    levelTiles[level].levelActor.animateSize(layout.tileWidth*0.9f,layout.tileHeight, 0.2f);
                }
                levelTiles[level].levelActor.setCenter(layout.positions[t].x,layout.positions[t].y);

                if (!shouldUnlock && !game.unlockedAll) {
                    // Locked tiles get no labels, so LevelTile.update has nothing to scale for
                    // them.
                    levelTiles[level].locked = true;
                } else {
                    // Level numbers are shown 1-based; labels start at scale 0 and grow in
                    // LevelTile.update.
                    levelTiles[level].topLabel = new GraphActor(RunnerGame.arialBlackFont, String.valueOf(level + 1));
                    levelTiles[level].topLabel.setTint(startColor);
                    levelTiles[level].topLabel.setScale(0.0f);
                    levelTiles[level].topLabel.setPositionAligned(layout.positions[t].x,layout.positions[t].y+layout.tileHeight/8, Align.center);
                    // A score line is added only for levels with a positive score.
                    if (game.getLevelScore(level)>0) {
                        levelTiles[level].bottomLabel = new GraphActor(RunnerGame.railwayFont, String.valueOf(game.getLevelScore(level)));
                        levelTiles[level].bottomLabel.setTint(Color.BLACK);
                        levelTiles[level].bottomLabel.setScale(0.0f);
                        levelTiles[level].bottomLabel.setPositionAligned(layout.positions[t].x,layout.positions[t].y-layout.tileHeight/1.05f, Align.center);
                    }
                }
                // The next tile is unlocked only if this tile reports hasLevelTime. This is
                // evaluated after the current tile is built, so it always affects the following
                // index.
                shouldUnlock = game.hasLevelTime(level);
            }
        }
    }
    /**
     * Holds the drawable parts of one tile; any of them may be null and is then skipped by draw
     * and update.
     */
    static class LevelTile {
        MovingSprite levelActor, lockSprite, badgeSprite;
        GraphActor topLabel,bottomLabel;
        public boolean locked=false;

        void draw(com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
            if (levelActor!=null)
                levelActor.draw(batch);
            if (topLabel!=null)
                topLabel.draw(batch);
            if (bottomLabel!=null)
                bottomLabel.draw(batch);
            if (lockSprite != null)
                lockSprite.draw(batch);
            if (badgeSprite!=null)
                badgeSprite.draw(batch);
        }
        /**
         * Labels grow at 4.8 units of scale per second up to 1.1 for the number and 0.45 for the
         * score, about 0.23 and 0.09 seconds, and are recentred on the tile each step because the
         * tile is still changing size.
         */
        void update(float delta) {
            if (levelActor!=null) {
                levelActor.update(delta);
            }
            if (lockSprite!=null)
                lockSprite.update(delta);
            if (badgeSprite!=null)
                badgeSprite.update(delta);
            if (topLabel!=null && topLabel.getScale()<1.1f) {
                float scale = topLabel.getScale()+delta*4.8f;
                if (scale>=1.1f)
                    scale=1.1f;
                topLabel.setScale(scale);
                // levelActor is read without a null check here, which holds because buildTiles
                // gives every tile a levelActor before any label.
                topLabel.setPositionAligned(levelActor.getCenterX(),levelActor.getCenterY()+levelActor.getHeight()/4.5f,Align.center);
                topLabel.updateTransform();
            }
            if (bottomLabel!=null && bottomLabel.getScale()<0.45f) {
                float scale = bottomLabel.getScale()+delta*4.8f;
                if (scale>=0.45f)
                    scale=0.45f;
                bottomLabel.setScale(scale);
                bottomLabel.setPositionAligned(levelActor.getCenterX(),levelActor.getCenterY()-levelActor.getHeight()/3,Align.center);
                bottomLabel.updateTransform();
            }
        }
    }

    static class GridLayout {
        Vector2[] positions;
        float tileWidth, tileHeight;
        float startX, startY;
        float columnGap, rowGap;
    }

    /**
     * Spreads objectCount positions over a grid, filled left to right and top to bottom, inside a
     * 743-unit band below the header.
     */
    GridLayout computeGridLayout(int objectCount, int columnCount, float heightScale, float widthRatio) {
        GridLayout layout = new GridLayout();
        // Rows are rounded up, so 18 objects in 6 columns give 3 rows and 19 would give 4.
        int rows = (int)Math.ceil(objectCount/(float)columnCount);
        // With 3 rows and heightScale 1.3: tileHeight = 743 / 5.2 * 1.3 = 185.75, and with
        // widthRatio 0.8 tileWidth = 148.6.
        layout.tileHeight = 743f / (rows + 2.2f) * heightScale;
        layout.tileWidth = layout.tileHeight * widthRatio;
        // Column spacing divides the width left after a 200-unit margin on each side, and the
        // first column sits half a gap in from the left margin.
        layout.columnGap = (RunnerGame.worldWidth-400)/(float)columnCount;
        // With 3 rows: rowGap = 247.67 - 55 = 192.67, and startY = 853 - 96.33 - 110 = 646.67,
        // leaving room for the header.
        layout.rowGap = 743f / (float)rows - 55;
        layout.startX = layout.columnGap/2 + 200;
        layout.startY = 853f - layout.rowGap / 2 - 110;
        layout.positions = new Vector2[objectCount];

        int col = 0;
        int row = 0;

        for (int t=0;t<objectCount;t++) {
            // Slot t lands at column t % columnCount and row t / columnCount; slot 7 with 6
            // columns is column 1, row 1.
            layout.positions[t] = new Vector2(layout.startX+col*layout.columnGap, layout.startY-row*layout.rowGap);
            col++;
            if (col>=columnCount) {
                row++;
                col = 0;
            }
        }
        return layout;
    }
    /**
     * Shows the notice offered when moving to a page that still needs stars; its sprites and texts
     * are built only when levelPanel is null.
     */
    void showPanel() {
        if (levelPanel==null) {
            levelPanel = new Sprite(RunnerGame.assetLoader.getTexture("panel"));
            levelPanelButton = new Sprite(RunnerGame.assetLoader.getTexture("panelButton"));
            levelPanel.setSize(795.9342f, 597.1f);
            levelPanel.setCenter(RunnerGame.halfWorldWidth, RunnerGame.worldCenterY*1.1f);
            levelPanelButton.setSize(332.66998f, 85.299995f);
            levelPanelButton.setCenter(RunnerGame.halfWorldWidth, RunnerGame.worldCenterY*1.1f-226.898f+42.649998f);

            List<String> texts = game.getTexts("needStarsText");
            // Slot 0 holds the OK label for the button, so the localized lines occupy slots 1
            // onward.
            panelTexts = new GraphActor[texts.size()+1];
            panelTexts[0] = new GraphActor(RunnerGame.arialBlackFont,"OK");
            panelTexts[0].setScale(0.65f);
            panelTexts[0].setPositionAligned(levelPanelButton.getX()+levelPanelButton.getWidth()/2, levelPanelButton.getY()+levelPanelButton.getHeight()*0.55f, Align.center);

            for (int k=1;k<panelTexts.length;k++) {
                panelTexts[k] = new GraphActor(RunnerGame.arialBlackFont,texts.get(k-1));
                panelTexts[k].setScale(0.8f);
                // Lines start at 65% of the panel height and step down by 10% each.
                panelTexts[k].setPositionAligned(levelPanel.getX()+levelPanel.getWidth()/2, levelPanel.getY()+levelPanel.getHeight()*(0.65f-(k - 1) *0.1f), Align.center);
            }
        }
        panelShown = true;
    }
    /**
     * Rebuilt on every call so it can show either the no-lives or the unlock-level texts.
     */
    void showWatchDialog(List<String> texts) {
        // Resetting here makes a reward refill lives by default; handleTouch sets pendingLevel
        // after this call when the dialog is for a locked tile.
        pendingLevel = 0;
        watchPanel = new Sprite(RunnerGame.assetLoader.getTexture("panel"));
        watchButton = new Sprite(RunnerGame.assetLoader.getTexture("panelButton"));
        premiumButton = new Sprite(RunnerGame.assetLoader.getTexture("panelButton"));
        watchPanel.setSize(909.6392f, 682.4f);
        watchPanel.setCenter(RunnerGame.halfWorldWidth, RunnerGame.worldCenterY*1.1f);
        watchButton.setSize(341.2f, 97.48572f);
        // The two buttons sit side by side, offset by 0.55 of a button width either side of the
        // centre.
        watchButton.setCenter(RunnerGame.halfWorldWidth-watchButton.getWidth()*0.55f, RunnerGame.worldCenterY*1.1f-286.608f+48.74286f);
        premiumButton.setSize(341.2f, 97.48572f);
        premiumButton.setCenter(RunnerGame.halfWorldWidth+premiumButton.getWidth()*0.55f, RunnerGame.worldCenterY*1.1f-286.608f+48.74286f);

        watchLabel = new GraphActor(RunnerGame.arialBlackFont,game.getLocalizedString("watchStr"));
        watchLabel.setScale(0.7f);
        watchLabel.setPositionAligned(watchButton.getX()+watchButton.getWidth()/2,watchButton.getY()+watchButton.getHeight()*0.55f, Align.center);

        premiumLabel = new GraphActor(RunnerGame.arialBlackFont,game.getLocalizedString("premiumStr"));
        premiumLabel.setScale(0.7f);
        premiumLabel.setPositionAligned(premiumButton.getX()+premiumButton.getWidth()/2, premiumButton.getY()+premiumButton.getHeight()*0.55f, Align.center);

        watchTexts = new GraphActor[texts.size()-0];
        for (int k=0;k<watchTexts.length;k++) {
            watchTexts[k] = new GraphActor(RunnerGame.arialBlackFont,texts.get(k));
            watchTexts[k].setScale(0.8f);
            // Text lines start at 70% of the panel height and step down by 8% each.
            watchTexts[k].setPositionAligned(watchPanel.getX()+watchPanel.getWidth()/2, watchPanel.getY()+watchPanel.getHeight()*(0.7f-k*0.08f), Align.center);
        }
        game.registerRewardListener();
        watchDialogShown = true;
    }

    void openRateDialog() {
        rateDialog = new RateDialog(game, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.setInputHandler(new InputHandler(guiCamera));
            }
        });
        // Input goes to the stage while the dialog is open; the click listener gives input back to
        // a new InputHandler.
        Gdx.input.setInputProcessor(stage);
        stage.addActor(rateDialog);
    }
    /**
     * Rewrites the cost label only for a positive cost; otherwise the old text stays, but render
     * does not draw it then.
     */
    void updateAdCost() {
        int cost = getCurrentPageCost();
        if (cost>0)
            adCostLabel.setText(""+cost);
    }
    /**
     * Handles one frame of input; a pending selection blocks all input until update consumes it.
     */
    public void handleTouch() {
        if (selectedLevel>=0)
            return;

        // The first branch closes one open dialog, checked in the order watch, shop, panel, rate,
        // and leaves the screen only when none is open.
        if (ButtonState.isAnyPressed(3)) {
            if (watchDialogShown)
                watchDialogShown = false;
            else if (shopDialogShown)
                shopDialogShown = false;
            else if (panelShown)
                panelShown = false;
            else if (rateDialogShown)
                rateDialogShown = false;
            else {
                handler.popState();
                RunnerGame.playSoundByName("changescreen", 0.5f);
            }
            return;
        }

        // Each newly pressed pointer is tested in turn; an open dialog takes the touch and
        // returns, so nothing behind it reacts.
        for (int t=0;t<ButtonState.getPointerCount();t++) {
            if (ButtonState.isNewlyPressed(t, 4)) {
                Vector2 touchPos = ButtonState.getPointer(t);

                if (watchDialogShown) {
                    // A touch inside the dialog panel but on neither button leaves it open; a
                    // touch outside the panel closes it.
                    if (watchButton.getBoundingRectangle().contains(touchPos)) {
                        game.registerRewardListener();
                        if (adReady)
                            game.showRewardAd();
                        else
                            game.showToast(game.getLocalizedString("noVideoStr"));
                        watchDialogShown = false;
                    } else if (premiumButton.getBoundingRectangle().contains(touchPos)) {
                        watchDialogShown = false;
                        handler.pushState(95437);
                    } else if (!watchPanel.getBoundingRectangle().contains(touchPos)) {
                        watchDialogShown = false;
                    }
                    return;
                }

                if (rateDialogShown) {
                    // The store page opened depends on the platform type; on other platforms the
                    // dialog just closes.
                    if (rateButton.getBoundingRectangle().contains(touchPos)) {
                        if (Gdx.app.getType() == Application.ApplicationType.iOS)
                            Gdx.net.openURI("https://appstore.example/app/id0000000000");
                        else if (Gdx.app.getType() == Application.ApplicationType.Android)
                            Gdx.net.openURI("https://playstore.example/apps/details?id=com.example.game");
                        rateDialogShown=false;
                    } else if (!rateCancelButton.getBoundingRectangle().contains(touchPos)) {
                        rateDialogShown=false;
                    }
                    return;
                }
                if (panelShown) {
                    // The panel ignores every touch except its OK button.
                    if (levelPanelButton.getBoundingRectangle().contains(touchPos))
                        panelShown=false;
                    return;
                }

                if (shopDialogShown) {
                    if (buyGoldButton.getBoundingRectangle().contains(touchPos)) {
                        // Buying registers a listener for the ad-removal product, while restore
                        // replaces the general purchase listener; both end in onPurchaseDone.
                        game.addPurchaseListener(RunnerGame.disableAdsId, new RunnerGame.PurchaseListener() {
                            @Override
                            public void onPurchase(com.badlogic.gdx.pay.Transaction info) {
                                onPurchaseDone(info);
                            }
                        });
                        shopDialogShown=false;
                    } else if (restoreButton.getBoundingRectangle().contains(touchPos)) {
                        game.setPurchaseListener(new RunnerGame.PurchaseListener() {
                            @Override
                            public void onPurchase(com.badlogic.gdx.pay.Transaction info) {
                                onPurchaseDone(info);
                            }
                        });
                        shopDialogShown=false;
                    } else if (!shopCloseButton.getBoundingRectangle().contains(touchPos)) {
                        shopDialogShown=false;
                    }
                    return;
                }

                // Both arrows are tested in the same pass; they sit on opposite sides, so one
                // touch cannot hit both.
                if (currentPage>0) {
                    if (pageArrows[0].getBoundingRectangle().contains(touchPos)) {
                        currentPage--;
                        updateAdCost();
                    }
                }
                if (currentPage<pageCount-1) {
                    if (pageArrows[1].getBoundingRectangle().contains(touchPos)) {
                        // The notice is shown when the next page still needs stars and the last
                        // level of the current page has a score, but the page still advances.
                        if (getCurrentPageCost()>0 && game.getLevelScore((currentPage+1)*tilesPerPage-1)>0 && !game.unlockedAll) {
                            showPanel();
                        }
                        currentPage++;
                        updateAdCost();
                    }
                }
                if (goldIcon.getBoundingRectangle().contains(touchPos)) {
                    game.trackEvent("runner","ShowGoldShop","ShowGoldShop");
                    handler.pushState(95437);
                    return;
                }
                if (ballIcon.getBoundingRectangle().contains(touchPos)) {
                    // Tapping the ball offers lives only when fewer than five remain and not
                    // everything is unlocked.
                    if (!game.unlockedAll && game.lives<5)
                        showWatchDialog(game.getTexts("noLiveText"));
                    return;
                }

                if (backButton.getBoundingRectangle().contains(touchPos)) {
                    handler.popState();
                    RunnerGame.playSoundByName("changescreen", 0.5f);
                    // The state is popped, so no further pointer is checked against this screen.
                    return;
                }
                // With no lives left, any touch that reaches here opens the no-lives dialog
                // instead of testing tiles.
                if (game.lives>0) {
                    for (int level = currentPage*tilesPerPage;level<tilesPerPage*(currentPage+1) && level<levelTiles.length;level++) {
                        LevelTile tile = levelTiles[level];
                        // The scan stops at the first locked tile on the page: a touch on it opens
                        // the unlock offer, and tiles after it are not tested.
                        if (tile.locked && !game.unlockedAll) {
                            if (tile.levelActor.getBoundingRectangle().contains(touchPos)) {
                                game.registerRewardListener();
                                showWatchDialog(game.getTexts("adTextOpenLevel"));
                                // Set after showWatchDialog, which resets pendingLevel to 0.
                                pendingLevel = level;
                                return;
                            }
                            break;
                        }
                        if (tile.levelActor.getBoundingRectangle().contains(touchPos)) {
                            game.stopMenuMusic();
                            // The chosen level and the page are saved, so that coming back reopens
                            // the same page through levelsPage.
                            game.levelToPlay = level;
                            game.levelsPage = currentPage;
                            game.saveSettings();
                            // These flags show the loading text now and let update push the game
                            // state on the next call.
                            levelStarting=true;
                            loadingVisible = true;
                            selectedLevel = level;
                            break;
                        }
                    }
                } else {
                    showWatchDialog(game.getTexts("noLiveText"));
                    return;
                }
            }
        }

    }
    @Override
    public void exit () {
        stage.dispose();
    }

    /**
     * Uses currentPage, so callers must change the page before calling it to get the new page's
     * cost.
     */
    int getCurrentPageCost() {
        return getPageCost(currentPage);
    }
    int getPageCost(int page) {
        // Cost in stars to pass beyond the given page: (page+1) * starsPerPage minus the stars
        // already earned. With starsPerPage 20 and 25 stars, page 1 costs 40 - 25 = 15. Zero or a
        // negative result means the page is free, and setting starsPerPage to 0 makes every page
        // free.
        return (page+1)*RunnerGame.starsPerPage - game.totalStars;
    }
}
