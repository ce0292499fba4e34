/*
 * Runs one play session of the ball runner. The constructor and init build the stage, the HUD and
 * the touch controls, then startLevel loads levelIndex into playLayer and places the player. Each
 * update caps the frame time and reads input into jumpVelocity and pendingImpulse. It then steps
 * the level and handles bounces, pickups, water, the queued impulse, the camera, hits, falls and
 * checkpoints, in that order. Hits and falls cost hearts and lives and lead to a respawn at the
 * checkpoint, a slow-motion death, or failLevel and the game-over panel, which also ends a win
 * after a 3 s finish delay. Rewarded-video callbacks share many flags with update, which applies
 * deferred skin changes and level switches at the start of the next frame.
 */
package com.raldavik.mkenin.runner.states;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Align;
import com.raldavik.mkenin.runner.GameServices;
import com.raldavik.mkenin.runner.RunnerGame;
import com.raldavik.mkenin.runner.gamedev.GameWorld;
import com.raldavik.mkenin.runner.gamedev.LevelLoader;
import com.raldavik.mkenin.runner.gamedev.PlayLayer;
import com.raldavik.mkenin.runner.gamedev.SkyBackground;
import com.raldavik.mkenin.runner.gamedev.StarProgress;
import com.raldavik.mkenin.runner.entities.CoinEntity;
import com.raldavik.mkenin.runner.entities.EmptyEntity;
import com.raldavik.mkenin.runner.entities.Entity;
import com.raldavik.mkenin.runner.entities.Explosion;
import com.raldavik.mkenin.runner.entities.ExtraLifeEntity;
import com.raldavik.mkenin.runner.entities.FlippableSpriteEntity;
import com.raldavik.mkenin.runner.entities.FloatingText;
import com.raldavik.mkenin.runner.entities.MagnetEntity;
import com.raldavik.mkenin.runner.entities.MultiplierIcon;
import com.raldavik.mkenin.runner.entities.BallSpawn;
import com.raldavik.mkenin.runner.entities.SheetAnimatedEnemy;
import com.raldavik.mkenin.runner.entities.SmokeEffect;
import com.raldavik.mkenin.runner.entities.SparkleEffect;
import com.raldavik.mkenin.runner.entities.SpikedBall;
import com.raldavik.mkenin.runner.entities.Star;
import com.raldavik.mkenin.runner.graph.CountdownWindow;
import com.raldavik.mkenin.runner.graph.GameOverGroup;
import com.raldavik.mkenin.runner.graph.GoldReward;
import com.raldavik.mkenin.runner.graph.GraphActor;
import com.raldavik.mkenin.runner.graph.GraphLabel;
import com.raldavik.mkenin.runner.graph.HealthReward;
import com.raldavik.mkenin.runner.graph.LivesDialog;
import com.raldavik.mkenin.runner.graph.NewSkinDialog;
import com.raldavik.mkenin.runner.graph.PauseMenu;
import com.raldavik.mkenin.runner.graph.Tally;
import com.raldavik.mkenin.runner.handlers.InputHandler;
import com.raldavik.mkenin.runner.handlers.StateStack;

import java.util.concurrent.TimeUnit;

public class PlayState extends AbstractState {
	/**
	 * When true, render draws the localized loading label; set when moving to another level and
	 * cleared by resetRound.
	 */
	boolean loadingVisible;
	/**
	 * Set by callbacks that switch levels; the next update consumes it, runs resetRound and skips
	 * the rest of that frame.
	 */
	boolean respawnPending;
	com.badlogic.gdx.scenes.scene2d.ui.Image fadeOverlay;
	PauseMenu pauseMenu;
	boolean helpShown;
	/**
	 * Game-over and pause handlers check this before showing an interstitial; failLevel clears it
	 * and skin rewards or shown ads set it.
	 */
	boolean fullscreenShown;
	PauseMenu.MenuCallbacks pauseMenuListener;
	/**
	 * Cached skin-offer callbacks; spawnBallTake replaces them whenever the offered index changes.
	 */
	NewSkinDialog.SkinCallbacks ballTakeListener;
	GraphLabel timeLabel;
	/**
	 * Counts game-over Next presses that skipped the interstitial while minFullscreenSeconds was
	 * still positive; after two such skips the third press tries the ad.
	 */
	int skipCounter;
	int fullscreenCountdown;
	/**
	 * Play time still needed before onNext tries an interstitial; failLevel subtracts elapsedTime
	 * from it and a shown ad resets it to game.minSecondsToFullscreen.
	 */
	float minFullscreenSeconds;
	/**
	 * Decremented on every game-over Next; at 0 the state id 45792 is pushed and the count
	 * restarts at 5.
	 */
	int advancesBeforeSpin;
	/**
	 * Set by reward callbacks; update applies game.maskActive (active) or game.pendingSkinIndex
	 * (trial) to the ball at the start of the next frame and clears the flag.
	 */
	boolean activeSkinPending;
	boolean trialSkinPending;
	/**
	 * Five slots each; addHud, applyMagnet and applySpikes add one icon per active charge by
	 * index.
	 */
	com.badlogic.gdx.scenes.scene2d.ui.Image [] magnetIcons;
	com.badlogic.gdx.scenes.scene2d.ui.Image [] spikeIcons;
	com.badlogic.gdx.scenes.scene2d.ui.Image livesPanel;
	com.badlogic.gdx.scenes.scene2d.ui.Image heartIcon;
	GraphLabel liveCounterLabel;
	/**
	 * The flying gold or life window; it is never reset to null here, so showRewardGold and
	 * showRewardLive together open at most one window per PlayState.
	 */
	CountdownWindow rewardWindow;
	/**
	 * Set when an interstitial fails to show; the next update clears it and tries
	 * game.crossPromo.showPromo once.
	 */
	boolean fullscreenRetry;
	/**
	 * Cooldown after a jump; tryJump refuses while it is positive, so jumps are at least 0.2 s
	 * apart.
	 */
	float stunTimer;
	PlayLayer playLayer;
	/**
	 * Created by the first startLevel and given new step counts on later ones.
	 */
	StarProgress starProgress;
	ExtraLifeEntity extraLifeEntity;
	/**
	 * Slots 0 and 2 are built by createHelp for level 0; slot 1 stays null.
	 */
	com.badlogic.gdx.graphics.g2d.Sprite[] helpArrows;
	GraphActor [] helpLabels;
	com.badlogic.gdx.graphics.g2d.Sprite helpArrowMiddle;

	Stage stage;
	Tally tally;
	GraphActor helpLabelMiddle;
	String [] helpTexts;
	GraphActor loadingLabel;
	com.badlogic.gdx.audio.Sound jumpSound;
	/**
	 * Counts first-time wins made while no reward window exists; at 4 or more, startLevel offers
	 * the gold reward if a video is ready.
	 */
	int firstWinCount;
	/**
	 * Skin index already offered or earned; -1 after a skin reward pays out. failLevel offers a
	 * new skin only when game.lastMaskForStars() is above it.
	 */
	int offeredSkinIndex;
	SkyBackground skyBackground;
	/**
	 * Set after a flying reward pays out; the next offers use 3000 gold or 3 lives instead of 2000
	 * or 2.
	 */
	boolean premiumReward;
	/**
	 * Set by game-over Next when lives are low; the next startLevel counts down
	 * game.livesOfferCountdown and may show the two-lives offer.
	 */
	boolean lifeSkipPending;
	/**
	 * Set by reward callbacks that raise the fade overlay, so the next overlay tap does not
	 * restart the level; the tap clears it.
	 */
	boolean suspendRespawn;
	/**
	 * These three are set while loading when the level already holds a magnet, ball spike or trial
	 * mask, so placePlayer spawns no extra one.
	 */
	boolean magnetSeen;
	boolean ballSpikeSeen;
	boolean maskSeen;
	/**
	 * Stars counted by the level loader; passed to StarProgress as its second count.
	 */
	int starCount;
	boolean wasOnGrass;
	boolean fullscreenFlag;
	boolean extraLifeUsed;
	int lastSecondsShown;
	float elapsedTime;
	/**
	 * Deaths since the level last started fresh; the overlay tap reads it to choose a full restart
	 * or the life reward window.
	 */
	int deathCount;
	/**
	 * Index into heartFrames for the HUD heart: 4 is the full (extra) heart and 0 the empty one.
	 */
	int heartFrame;
	/**
	 * Seconds left between reaching the finish and the game-over panel; 0 during normal play, and
	 * input, hits and falls test it.
	 */
	float finishDelay;
	/**
	 * jumpVelocity and pendingImpulse collect the linear and angular change queued during one
	 * update by input, springs and balloons; applyJumpImpulse applies and zeroes them.
	 */
	Vector2 jumpVelocity;
	float pendingImpulse;
	/**
	 * Last checkpoint reached; respawns use it and fresh starts reset it to 0.
	 */
	int checkpointIndex;
	boolean contactsEnabled;
	/**
	 * While true the tap-to-continue overlay is up, the level does not step and the localized text
	 * sprite is drawn.
	 */
	boolean fadeVisible;
	/**
	 * True from failLevel until a restart or revive; stops level steps and the revive-timer
	 * countdown.
	 */
	boolean levelFailed;
	/**
	 * Used as the alpha of the level label in render; counts down while the level is not failed
	 * and is set to 4 on failure.
	 */
	float reviveTimer;
	boolean coinsPending;
	/**
	 * Death slow motion: slowMotionTimer runs 2 s while timeScale moves between 0.1 and 1 at
	 * timeScaleStep per second; both go to playLayer.render.
	 */
	float slowMotionTimer;
	float timeScale;
	float timeScaleStep;
	/**
	 * Set by ContinueListener.onRewardReady and cleared when it pays out.
	 */
	boolean videoReady;
	boolean maskPrompted;
	com.badlogic.gdx.scenes.scene2d.ui.Image triangleLeft;
	com.badlogic.gdx.scenes.scene2d.ui.Image triangleRight;
	com.badlogic.gdx.scenes.scene2d.ui.Image triangleJump;
	/**
	 * The player entity and its Box2D body, fetched again by placePlayer after each level load;
	 * body coordinates are multiplied by 100 to compare with level sizes.
	 */
	Body playerBody;
	SpikedBall runnerBody;
	boolean moving;
	/**
	 * Idle timer used in update to call runnerBody.onPress after about 1 s without movement input.
	 */
	float blinkTimer;
	TextureRegion[] heartFrames;
	boolean paused;
	com.badlogic.gdx.graphics.g2d.Sprite allTextRegion;
	GraphActor levelLabel;
	GameOverGroup gameOverGroup;
	GameOverGroup.GameOverListener gameOverListener;
	com.badlogic.gdx.scenes.scene2d.ui.Image pauseButton;
	float fixedStep;
	float cameraOffsetX;
	long lastSmokeMs;
	/**
	 * Zero-based level in play; the level label shows levelIndex + 1.
	 */
	int levelIndex;

	/**
	 * Sets plain state and the stage; textures, the HUD and the first level come later in init. It
	 * installs a ContinueListener as game.rewardListener and makes the stage the input processor.
	 */
	public PlayState(StateStack stateStack) {
		super(stateStack);
		loadingVisible = false;
		respawnPending = false;
		fullscreenShown = false;
		skipCounter = 0;
		advancesBeforeSpin = 3;
		activeSkinPending = false;
		trialSkinPending = false;
		fullscreenRetry = false;
		stunTimer = 0f;
		firstWinCount = 0;
		offeredSkinIndex = 0;
		premiumReward = false;
		lifeSkipPending = false;
		suspendRespawn = false;
		magnetSeen = false;
		ballSpikeSeen = false;
		maskSeen = false;
		starCount = 0;
		// The stage uses a FitViewport of world width by 853 units; all HUD positions below are in
		// these units.
		stage = new Stage(new com.badlogic.gdx.utils.viewport.FitViewport(RunnerGame.worldWidth, 853f));
		tally = new Tally();
		wasOnGrass = false;
		fullscreenFlag = false;
		extraLifeUsed = false;
		lastSecondsShown = 0;
		elapsedTime = 0f;
		rewardWindow = null;
		starProgress = null;
		extraLifeEntity = null;
		helpShown = false;
		deathCount = 0;
		heartFrame = 4;
		finishDelay = 0f;
		jumpVelocity = new Vector2();
		pendingImpulse = 0f;
		checkpointIndex = 0;
		contactsEnabled = true;
		fadeVisible = false;
		levelFailed = false;
		reviveTimer = 4f;
		coinsPending = false;
		slowMotionTimer = 0f;
		timeScale = 1f;
		timeScaleStep = -2f;
		videoReady = false;
		maskPrompted = false;
		moving = false;
		blinkTimer = 0f;
		fixedStep = 1f / 60f;
		cameraOffsetX = 0f;
		lastSmokeMs = 0L;
		playLayer = new PlayLayer(stateStack.getGame());
		fullscreenCountdown = -this.game.delayToFullscreen;
		minFullscreenSeconds = this.game.minSecondsToFullscreen;
		levelIndex = this.game.levelToPlay;
		this.game.rewardListener = new ContinueListener();
		this.game.registerRewardListener();
		this.game.freeSpin = true;
		if (!videoReady) {
			this.game.refreshAd();
		}
		com.badlogic.gdx.Gdx.input.setInputProcessor(stage);
	}

	/**
	 * Adds the fixed HUD actors to the stage again. Call this only after stage.clear() has cleared it,
	 * or actors will be added twice. One icon is added per charge in activeMagnets and
	 * activeSpikes, and both arrays hold 5 entries, so either count above 5 would index out of
	 * bounds.
	 */
	private void addHud() {
		stage.addActor(livesPanel);
		stage.addActor(heartIcon);
		stage.addActor(liveCounterLabel);
		stage.addActor(timeLabel);
		stage.addActor(pauseButton);
		if (game.activeMagnets > 0) {
			for (int i = 0; i < game.activeMagnets; i++) {
				stage.addActor(magnetIcons[i]);
			}
		}
		if (game.activeSpikes > 0) {
			for (int i = 0; i < game.activeSpikes; i++) {
				stage.addActor(spikeIcons[i]);
			}
		}
		addTriangleButtons();
		// A key listener is added on the stage on each call, next to the HUD that addHud rebuilds
		// after stage.clear().
		stage.addListener(new com.badlogic.gdx.scenes.scene2d.InputListener() {
			@Override
			public boolean keyDown(com.badlogic.gdx.scenes.scene2d.InputEvent event, int keycode) {
				// Both keys jump as the button does. The back key is ignored during the finish
				// delay, leaves the state once the level has failed, and toggles pause otherwise.
				if (keycode == Input.Keys.Z || keycode == Input.Keys.UP) {
					if (!paused && !fadeVisible && !levelFailed && slowMotionTimer <= 0f)
						tryJump();
				} else if (keycode == Input.Keys.BACK) {
					if (finishDelay > 0f) {
						return false;
					}
					if (levelFailed) {
						handler.popState();
					} else {
						setPaused(!paused);
					}
					// The sound plays for every handled back press, but not during the finish
					// delay, which returns early.
					RunnerGame.playSoundByName("changescreen", 0.5f);
				}
				return true;
			}
		});
	}

	/**
	 * Copies magnetCharges into activeMagnets before the increment, so a paid pickup activates the
	 * old count and grants one more for later; charges stop growing at 5. Example: 2 charges gives
	 * 2 active icons and 3 charges.
	 */
	private void applyMagnet(boolean increase) {
		game.activeMagnets = game.magnetCharges;
		if (game.magnetCharges < 5 && increase) {
			game.magnetCharges++;
		}
		for (int i = 0; i < game.activeMagnets; i++) {
			stage.addActor(magnetIcons[i]);
		}
	}

	/**
	 * Same pattern as applyMagnet, but charges stop at 3, and the ball shows its spikes at once.
	 */
	private void applySpikes(boolean increase) {
		game.activeSpikes = game.spikeCharges;
		runnerBody.showSpikes();
		if (game.spikeCharges < 3 && increase) {
			game.spikeCharges++;
		}
		for (int i = 0; i < game.activeSpikes; i++) {
			stage.addActor(spikeIcons[i]);
		}
	}

	/**
	 * Spawns smoke only on the frame where playLayer.isOnGrass() goes from false to true, not on
	 * every frame it stays true.
	 */
	private void checkGrassLanding() {
		if (!wasOnGrass && playLayer.isOnGrass()) {
			spawnSmoke(playLayer.getGroundNormal());
		}
		wasOnGrass = playLayer.isOnGrass();
	}

	/**
	 * Keeps the ball at least one tile from both level edges, then treats falling more than two
	 * tiles below levelBottomY as a death. Example: with tileSize 64 the ball's x is held at 0.64
	 * or more in body units.
	 */
	private void updateFailCheck() {
		float sideSpace = 1.0f;
		if (playerBody.getPosition().x * 100f - playLayer.tileSize * sideSpace < 0f) {
			playerBody.setTransform(playLayer.tileSize * sideSpace / 100f, playerBody.getPosition().y, playerBody.getAngle());
		} else if (playerBody.getPosition().x * 100f + playLayer.tileSize * sideSpace > playLayer.levelWidth) {
			playerBody.setTransform((playLayer.levelWidth - playLayer.tileSize * sideSpace) / 100f, playerBody.getPosition().y, playerBody.getAngle());
		}
		if (playerBody.getPosition().y * 100f < playLayer.levelBottomY - playLayer.tileSize * 2f) {
			// After the finish, falling out costs nothing and the finish delay runs on.
			if (finishDelay > 0f) {
				return;
			}
			// With unlockedAll a fall never takes the last life.
			if (!game.unlockedAll || game.lives > 1) {
				loseLife();
			}
			deathCount++;
			game.saveLives();
			// The icon shows the empty heart until the overlay is dismissed; setFadeVisible(false)
			// then redraws heartFrame, which is reset to 4 below.
			setHeartFrame(0);
			// With lives left, the ball respawns at the checkpoint behind the fade overlay with a
			// full heart and no queued impulse; with none, the game-over panel opens.
			if (game.lives > 0) {
				RunnerGame.playSoundByName("failround");
				setFadeVisible(true);
				game.showBanner();
				game.pauseGameMusic();
				heartFrame = 4;
				playLayer.respawn(runnerBody, checkpointIndex);
				pendingImpulse = 0f;
				jumpVelocity.y = 0f;
				jumpVelocity.x = 0f;
			} else {
				RunnerGame.playSoundByName("fail");
				game.pauseGameMusic();
				failLevel(false);
				reviveTimer = 4f;
			}
		}
	}

	/**
	 * Handles a hit reported by playLayer, only outside the finish delay: applies an impulse of
	 * minus 0.4 times getHitPoint(), takes heart frames, flashes the ball and clears the hit.
	 */
	private void updateHitCheck() {
		if (playLayer.isHit() && finishDelay == 0f) {
			playerBody.applyLinearImpulse(-(playLayer.getHitPoint().x * 0.4f), -(playLayer.getHitPoint().y * 0.4f),
					playerBody.getPosition().x, playerBody.getPosition().y, true);
			// When extraHeart is false, the first hit takes two frames instead of one. Frame 4
			// is the extra heart, so without that upgrade the hearts run 4 → 2 → 1 → 0.
			if (heartFrame == 4 && !game.extraHeart) {
				heartFrame--;
			}
			heartFrame--;
			// The icon is left alone once lives are 0 or heartFrame is negative, which keeps
			// heartFrames[frame] in range.
			if (game.lives > 0 && heartFrame >= 0) {
				setHeartFrame(heartFrame);
			}
			runnerBody.triggerFlash();
			playLayer.clearHit();
			// On the last heart the life is taken at once, but the respawn or game-over waits for
			// the 2 s slow motion that updateSlowMotion runs.
			if (heartFrame <= 0) {
				if (!game.unlockedAll || game.lives > 1) {
					loseLife();
				}
				game.saveLives();
				RunnerGame.playSoundByName("failround");
				timeScale = 1f;
				timeScaleStep = -2f;
				slowMotionTimer = 2f;
			} else {
				RunnerGame.playSoundByName("ups");
			}
		}
	}

	private void removeTriangleButtons() {
		triangleLeft.remove();
		triangleRight.remove();
		triangleJump.remove();
	}

	/**
	 * The pause button uses the first 128-pixel cell of the "pausePlay" texture and pauses on
	 * click.
	 */
	private void createPauseButton() {
		pauseButton = new com.badlogic.gdx.scenes.scene2d.ui.Image(
				new TextureRegion(RunnerGame.assetLoader.getTexture("pausePlay"), 0, 0, 128, 128));
		pauseButton.setSize(94.77778f, 96.67333f);
		pauseButton.setPosition(RunnerGame.worldWidth - 94.77778f, 758.2222f, Align.center);
		pauseButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				setPaused(true);
			}
		});
	}

	/**
	 * Starts levelIndex from scratch with a full heart; update calls it when respawnPending is set
	 * after Next or a skip has advanced levelIndex.
	 */
	private void resetRound() {
		heartFrame = 4;
		checkpointIndex = 0;
		deathCount = 0;
		startLevel();
		levelFailed = false;
		loadingVisible = false;
		game.showBanner();
		setHeartFrame(heartFrame);
	}

	/**
	 * Each frame adds 1.2 to the angular impulse while the angular velocity stays below 12. In the
	 * air, it also adds a small horizontal push, but only while the horizontal speed stays above
	 * -2.5. The sign conventions here are the reverse of moveRight.
	 */
	private void moveLeft() {
		moving = true;
		helpShown = false;
		if (playerBody.getAngularVelocity() < 12.0f) {
			pendingImpulse += 1.2f;
		}
		if (!playLayer.isOnGround() && playerBody.getLinearVelocity().x > -2.5f) {
			jumpVelocity.x += -0.07f;
		}
	}

	/**
	 * Negative angular velocity spins the ball clockwise, which rolls it to the right; the air
	 * push is capped at a horizontal speed of 2.5.
	 */
	private void moveRight() {
		moving = true;
		helpShown = false;
		if (playerBody.getAngularVelocity() > -12.0f) {
			pendingImpulse += -1.2f;
		}
		if (!playLayer.isOnGround() && playerBody.getLinearVelocity().x < 2.5f) {
			jumpVelocity.x += 0.07f;
		}
	}

	/**
	 * Jumps only with ground contact and an expired cooldown. It zeroes vertical speed so each
	 * jump starts alike, and queues a 2.65 upward impulse for applyJumpImpulse. The result becomes
	 * the jump button's touchDown return value.
	 */
	private boolean tryJump() {
		if (playLayer.isOnGround() && stunTimer <= 0f) {
			playerBody.setLinearVelocity(playerBody.getLinearVelocity().x, 0f);
			if (com.badlogic.gdx.Gdx.app.getType() != com.badlogic.gdx.Application.ApplicationType.Desktop) {
				jumpVelocity.y = 2.65f;
			} else {
				jumpVelocity.y = 2.65f;
			}
			moving = true;
			stunTimer = 0.2f;
			RunnerGame.playSound(jumpSound);
			return true;
		}
		return false;
	}

	/**
	 * Does nothing at 0 lives, so lives never go negative here.
	 */
	private void loseLife() {
		if (game.lives > 0) {
			game.lives--;
			game.saveLives();
			updateLivesLabel();
		}
	}

	/**
	 * Pausing hides the touch controls, pauses music and shows the pause menu; resuming restores
	 * music only if sound and music are on, adds the controls back and removes the menu.
	 */
	private void setPaused(boolean value) {
		if (value) {
			removeTriangleButtons();
			game.pauseGameMusic();
			game.showBanner();
			showPauseMenu();
		} else {
			if (RunnerGame.soundEnabled && game.musicEnabled) {
				game.loadMusicIfNeeded();
				game.resumeGameMusic();
			} else {
				game.stopGameMusic();
			}
			RunnerGame.playSoundByName("changescreen", 0.5f);
			game.hideBanner();
			addTriangleButtons();
			if (pauseMenu != null) {
				pauseMenu.remove();
			}
		}
		paused = value;
	}

	/**
	 * The overlay is the tap-to-continue screen used after deaths, rewards and level starts; it is
	 * built once with its click listener and added again on each show.
	 */
	private void setFadeVisible(boolean visible) {
		fadeVisible = visible;
		if (visible) {
			if (fadeOverlay == null) {
				fadeOverlay = new com.badlogic.gdx.scenes.scene2d.ui.Image(
						RunnerGame.assetLoader.getTexture("fadeback"));
				fadeOverlay.setSize(RunnerGame.worldWidth, 853f);
				fadeOverlay.setPosition(0f, 0f);
				fadeOverlay.setColor(1f, 1f, 1f, 0.1f);
				fadeOverlay.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
					@Override
					public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
						// A tap restarts the whole level only after a death, when no reward
						// callback asked to keep the position, the level allows full restarts, and
						// either no checkpoint was reached or ignoreAfterNewPoint is false.
						if (deathCount > 0 && !suspendRespawn && playLayer.fullRestart
								&& (checkpointIndex == 0 || !playLayer.ignoreAfterNewPoint)) {
							startLevel();
						}
						suspendRespawn = false;
						// With one life or fewer after more than two deaths, the life reward
						// window is offered unless it is already on this stage.
						if (game.lives <= 1 && deathCount > 2) {
							if (rewardWindow == null || rewardWindow.getStage() != stage) {
								showRewardLive();
							}
						}
						setFadeVisible(false);
						fadeOverlay.remove();
					}
				});
			} else {
				// Removed and added again so the overlay sits above every actor added since its
				// last show.
				fadeOverlay.remove();
			}
			// Clears any pending hit so it is not applied when play resumes.
			playLayer.clearHit();
			stage.addActor(fadeOverlay);
		} else {
			// Hiding redraws the heart icon, which may still show the empty frame from a death,
			// and resumes music if enabled.
			setHeartFrame(heartFrame);
			game.hideBanner();
			if (RunnerGame.soundEnabled && game.musicEnabled) {
				game.loadMusicIfNeeded();
				game.resumeGameMusic();
			}
		}
	}

	/**
	 * Opens the game-over panel. The Next option is offered only if a next level exists and lives
	 * remain. A positive skinIndex adds a new-skin offer for that index.
	 */
	private void showGameOver(final int skinIndex) {
		if (gameOverListener == null) {
			createGameOverListener();
		}
		int nextIndex = levelIndex + 1;
		// The skin offer is attached only for a positive index; index 0 means no offer.
		GameOverGroup.Callback rewardCallback = skinIndex > 0
				? new GameOverGroup.Callback() {
					@Override
					public void onComplete() {
						spawnBallTake(skinIndex);
					}
				}
				: null;
		gameOverGroup = new GameOverGroup(game, tally, gameOverListener,
				nextIndex < game.getLevelCount() && game.lives > 0, rewardCallback);
		stage.addActor(gameOverGroup);
	}

	/**
	 * Offers 2 lives; claiming starts a rewarded video whose own listener adds the lives and
	 * tracks the event.
	 */
	private void showLivesOffer() {
		LivesDialog dialog = new LivesDialog(game, 2,
				new LivesDialog.ClaimListener() {
					@Override
					public void onClaim() {
						game.showRewardAd(new GameServices.RewardListener() {
							@Override
							public void onReward(String name, int value) {
								game.trackEvent("runnerball2", "take_TWO_live", "take_TWO_live");
								addLives(2);
							}
						});
					}
				});
		stage.addActor(dialog);
		game.trackEvent("runnerball2", "show_take_TWO_live", "show_take_TWO_live");
	}

	private void spawnBallTake(int ballIndex) {
		// The stored listener is reused only for the same index, so the dialog's buttons always
		// act on ballIndex.
		if (ballTakeListener == null || ((BallTakeListener) ballTakeListener).ballIndex != ballIndex) {
			createBallTakeListener(ballIndex);
		}
		NewSkinDialog dialog = new NewSkinDialog(game, ballIndex, ballTakeListener);
		stage.addActor(dialog);
		com.badlogic.gdx.Gdx.input.setInputProcessor(stage);
	}

	private void addTriangleButtons() {
		stage.addActor(triangleLeft);
		stage.addActor(triangleRight);
		stage.addActor(triangleJump);
	}

	/**
	 * The left and right triangles carry empty ClickListeners so updateInput can poll isPressed()
	 * each frame for steady rolling; the jump triangle acts once in touchDown. updateInput reads
	 * listener 0, so these must stay the first listener on each.
	 */
	private void createTriangleButtons() {
		triangleLeft = new com.badlogic.gdx.scenes.scene2d.ui.Image(
				RunnerGame.assetLoader.getTexture("triangle"));
		triangleLeft.setPosition(133.73627f, 97.48571f, Align.center);
		triangleLeft.setSize(268.08572f, 243.71428f);
		triangleLeft.setOrigin(Align.center);
		triangleLeft.setRotation(90.0f);
		triangleRight = new com.badlogic.gdx.scenes.scene2d.ui.Image(
				RunnerGame.assetLoader.getTexture("triangle"));
		triangleRight.setPosition(397.45056f, 97.48571f, Align.center);
		triangleRight.setSize(268.08572f, 243.71428f);
		triangleRight.setOrigin(Align.center);
		triangleRight.setRotation(-90.0f);
		triangleJump = new com.badlogic.gdx.scenes.scene2d.ui.Image(
				RunnerGame.assetLoader.getTexture("triangle"));
		triangleJump.setPosition(RunnerGame.worldWidth - 243.71428f - 70.0f, 84.039406f, Align.center);
		triangleJump.setSize(292.45715f, 292.45715f);
		triangleJump.setOrigin(Align.center);
		triangleLeft.setColor(1f, 1f, 1f, 0.3f);
		triangleRight.setColor(1f, 1f, 1f, 0.3f);
		triangleJump.setColor(1f, 1f, 1f, 0.3f);
		triangleJump.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			@Override
			public boolean touchDown(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
				if (paused || fadeVisible || levelFailed || slowMotionTimer > 0f) {
					return false;
				}
				return tryJump();
			}
		});
		triangleLeft.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
		});
		triangleRight.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
		});
	}

	/**
	 * Records the current level with score 0, no stars and time 1.0, then advances; respawnPending
	 * makes the next update run resetRound, with the loading label shown meanwhile.
	 */
	private void skipLevel() {
		game.pauseGameMusic();
		game.showBanner();
		game.recordLevelResult(levelIndex, 0, (byte) 0, 1.0f);
		game.trackEvent("runnerball2", "skip_level", "skip_level_" + levelIndex);
		levelIndex++;
		respawnPending = true;
		game.registerRewardListener();
		loadingVisible = true;
	}

	/**
	 * Shared by every reward that grants lives; saves at once and refreshes the label.
	 */
	final void addLives(int lives) {
		RunnerGame.playSoundByName("extralive");
		game.lives += lives;
		game.saveLives();
		updateLivesLabel();
	}

	/**
	 * timeScale falls from 1 to 0.1 at 2 per second, about 0.45 s, then climbs back, bouncing
	 * between these limits. When the 2 s end, the ball respawns behind the overlay if lives
	 * remain, else the game-over panel opens; the life was already taken in updateHitCheck.
	 */
	private void updateSlowMotion(float delta) {
		slowMotionTimer -= delta;
		timeScale = timeScale + timeScaleStep * delta;
		if (timeScale < 0.1f) {
			timeScale = 0.1f;
			timeScaleStep = 2f;
		} else if (timeScale > 1f) {
			timeScale = 1f;
			timeScaleStep = -2f;
		}
		if (slowMotionTimer <= 0f) {
			heartFrame = 4;
			deathCount++;
			if (game.lives > 0) {
				setFadeVisible(true);
				game.showBanner();
				playLayer.respawn(runnerBody, checkpointIndex);
				game.pauseGameMusic();
			} else {
				game.pauseGameMusic();
				RunnerGame.playSoundByName("fail");
				game.registerRewardListener();
				failLevel(false);
				reviveTimer = 4f;
			}
			slowMotionTimer = 0f;
		}
	}

	/**
	 * From 100 lives up the label shrinks from 0.6 to 0.5 so more digits fit the panel.
	 */
	private void updateLivesLabel() {
		if (game.lives < 100) {
			liveCounterLabel.setScale(0.6f);
		} else {
			liveCounterLabel.setScale(0.5f);
		}
		liveCounterLabel.setText("" + game.lives);
	}

	private void showPauseMenu() {
		if (pauseMenuListener == null) {
			createPauseMenuListener();
		}
		// The skip option needs a ready video and a level after this one.
		boolean skipVisible = game.isRewardedAdReady()
				&& levelIndex + 1 < game.getLevelCount();
		pauseMenu = new PauseMenu(game, pauseMenuListener, skipVisible);
		stage.addActor(pauseMenu);
		com.badlogic.gdx.Gdx.input.setInputProcessor(stage);
	}

	/**
	 * Follows the ball but stops at the level bottom and both side edges, and rounds to whole
	 * units. Example: with a half width of 240 and the ball at x 100, the camera x becomes 240;
	 * the sky scrolls with the result.
	 */
	void updateCamera(float delta) {
		float cameraOffsetY = 1f;
		float py = playerBody.getPosition().y * 100f;
		float cy = RunnerGame.worldCenterY;
		float snappedY = (py - cy * cameraOffsetY <= playLayer.levelBottomY)
				? (playLayer.levelBottomY + cy * cameraOffsetY)
				: (playerBody.getPosition().y * 100f);
		float px = playerBody.getPosition().x * 100f;
		float hw = RunnerGame.halfWorldWidth;
		float snappedX;
		if (px - hw * cameraOffsetY <= 0f) {
			snappedX = hw * cameraOffsetY;
		} else if (hw * cameraOffsetY + px >= playLayer.levelWidth) {
			snappedX = playLayer.levelWidth - hw * cameraOffsetY;
		} else {
			snappedX = px;
		}
		float cameraX = (int) snappedX;
		worldCamera.position.set(cameraX, (int) snappedY, 0f);
		worldCamera.update();
		if (skyBackground != null) {
			skyBackground.scroll(delta, cameraX);
		}
	}

	/**
	 * Reached when the finish delay runs out: opens the game-over panel with a possible skin offer
	 * and sets finishDelay to 0 so a later restart gets input and hits again.
	 */
	public void restartAfterFail() {
		game.pauseGameMusic();
		failLevel(true);
		reviveTimer = 4f;
		finishDelay = 0f;
	}

	@Override
	public void exit() {
		game.stopGameMusic();
		playLayer.dispose();
		// Input goes back to a new InputHandler before the stage, which was the input processor,
		// is disposed.
		game.setInputHandler(new InputHandler(guiCamera));
		stage.dispose();
		game.saveLives();
		RunnerGame.assetLoader.disposeTemp();
	}

	/**
	 * Takes whole seconds and returns mm:ss, or hh:mm:ss from one hour up. Example: 3725 gives
	 * 01:02:05 and 125 gives 02:05.
	 */
	public String formatTime(long time) {
		String result;
		if (TimeUnit.SECONDS.toHours(time) > 0) {
			result = String.format("%02d:%02d:%02d", TimeUnit.SECONDS.toHours(time),
					TimeUnit.SECONDS.toMinutes(time)
							- TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(time)),
					TimeUnit.SECONDS.toSeconds(time)
							- TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(time)));
		} else {
			result = String.format("%02d:%02d", TimeUnit.SECONDS.toMinutes(time)
							- TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(time)),
					TimeUnit.SECONDS.toSeconds(time)
							- TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(time)));
		}
		return result;
	}

	/**
	 * The right triangle calls moveRight and the left triangle calls moveLeft, as do the right and
	 * left arrow keys.
	 */
	public void updateInput() {
		// During the finish delay moving keeps its last value and no input is read.
		if (finishDelay > 0f) {
			return;
		}
		// Reset each frame so the idle timer in update sees only this frame's input.
		moving = false;
		if (paused || fadeVisible || levelFailed || slowMotionTimer > 0f) {
			return;
		}
		// The key wins over the triangle, so one direction is never applied twice in a frame.
		if (com.badlogic.gdx.Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
			moveRight();
		} else if (((com.badlogic.gdx.scenes.scene2d.utils.ClickListener) triangleRight.getListeners().get(0)).isPressed()) {
			moveRight();
		}
		if (com.badlogic.gdx.Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
			moveLeft();
		} else if (((com.badlogic.gdx.scenes.scene2d.utils.ClickListener) triangleLeft.getListeners().get(0)).isPressed()) {
			moveLeft();
		}
	}

	/**
	 * Loads textures and builds the HUD once, then starts the first level. heartFrames is the
	 * first row of the 128-pixel "health" sheet, with slot 4 replaced by the first heartDiv frame;
	 * the heart upgrade later swaps in the second heartDiv frame.
	 */
	@Override
	public void init() {
		skyBackground = new SkyBackground();
		createTriangleButtons();
		heartFrames = TextureRegion.split(
				RunnerGame.assetLoader.getTexture("health"), 128, 128)[0];
		heartFrames[4] = new TextureRegion(game.getTexture("heartDiv"), 0, 0, 128,
				128);
		// Language 0 takes the row at y 128 of the "allText" sheet; any other language takes the
		// row at y 0.
		if (game.getLanguage() == 0) {
			allTextRegion = new com.badlogic.gdx.graphics.g2d.Sprite(
					RunnerGame.assetLoader.getTexture("allText"), 0, 128, 384, 128);
		} else {
			allTextRegion = new com.badlogic.gdx.graphics.g2d.Sprite(
					RunnerGame.assetLoader.getTexture("allText"), 0, 0, 384, 128);
		}
		// The text sprite is three times as wide as high, both from half of worldCenterY; with
		// worldCenterY 400 it is 600 by 200.
		float textWidth = RunnerGame.worldCenterY / 2f;
		textWidth *= 3f;
		float textHeight = RunnerGame.worldCenterY / 2f;
		allTextRegion.setSize(textWidth, textHeight);
		allTextRegion.setCenter(RunnerGame.halfWorldWidth, guiCamera.position.y);
		createPauseButton();
		livesPanel = new com.badlogic.gdx.scenes.scene2d.ui.Image(
				RunnerGame.assetLoader.getTexture("gameliverect"));
		livesPanel.setSize(181.9449f, 153.54001f);
		livesPanel.setPosition(10f, 689.45996f);
		heartIcon = new com.badlogic.gdx.scenes.scene2d.ui.Image(heartFrames[4]);
		heartIcon.setSize(89.0532f, 89.0532f);
		heartIcon.setPosition(livesPanel.getX() + livesPanel.getWidth() * 0.4f,
				livesPanel.getY() + livesPanel.getHeight() * 0.48f, Align.center);
		liveCounterLabel = new GraphLabel(RunnerGame.arialBlackFont, "" + game.lives);
		liveCounterLabel.setScale(0.6f);
		liveCounterLabel.setPosition(livesPanel.getX() + livesPanel.getWidth() * 0.815f,
				livesPanel.getY() + livesPanel.getHeight() * 0.28f, Align.center);
		// Icons run to the right of the lives panel in steps of 1.1 icon widths, magnets on the
		// top row and spikes lower.
		magnetIcons = new com.badlogic.gdx.scenes.scene2d.ui.Image[5];
		for (int i = 0; i < magnetIcons.length; i++) {
			magnetIcons[i] = new com.badlogic.gdx.scenes.scene2d.ui.Image(
					RunnerGame.assetLoader.getTexture("magnet"));
			magnetIcons[i].setSize(61.416004f, 61.416004f);
			magnetIcons[i].setPosition(
					livesPanel.getX() + livesPanel.getWidth()
							- 24.566402f
							+ i * 61.416004f * 1.1f,
					livesPanel.getY() + livesPanel.getHeight() - 6.1416006f, Align.topLeft);
		}
		spikeIcons = new com.badlogic.gdx.scenes.scene2d.ui.Image[5];
		for (int j = 0; j < spikeIcons.length; j++) {
			spikeIcons[j] = new com.badlogic.gdx.scenes.scene2d.ui.Image(
					RunnerGame.assetLoader.getTexture("spikeIcon"));
			spikeIcons[j].setSize(61.416004f, 61.416004f);
			spikeIcons[j].setPosition(
					livesPanel.getX() + livesPanel.getWidth() + 12.283201f + j * 61.416004f * 1.1f,
					livesPanel.getY() + livesPanel.getHeight() * 0.5f - 6.1416006f, Align.topLeft);
		}
		createHudLabels();
		jumpSound = RunnerGame.assetLoader.getSound("jump");
		startLevel();
	}

	@Override
	public void pause() {
		if (!levelFailed && !paused) {
			setFadeVisible(true);
			game.showBanner();
		}
		game.pauseGameMusic();
	}

	@Override
	public void resume() {
		updateLivesLabel();
		com.badlogic.gdx.Gdx.input.setInputProcessor(stage);
		game.rewardListener = new ContinueListener();
		game.registerRewardListener();
	}

	@Override
	public void render() {
		com.badlogic.gdx.Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (skyBackground != null) {
			batch.setProjectionMatrix(guiCamera.combined);
			batch.begin();
			skyBackground.draw(batch);
			batch.end();
		}
		drawWorld();
		batch.setProjectionMatrix(guiCamera.combined);
		batch.begin();
		drawHud(batch);
		if (!fadeVisible && !levelFailed && !paused && finishDelay == 0f) {
			if (helpShown) {
				for (com.badlogic.gdx.graphics.g2d.Sprite arrow : helpArrows) {
					if (arrow != null) {
						arrow.draw(batch);
					}
				}
				for (GraphActor label : helpLabels) {
					if (label != null) {
						label.draw(batch);
					}
				}
			}
		} else if (!paused) {
			if (fadeVisible) {
				allTextRegion.draw(batch);
			}
		} else {
			levelLabel.draw(batch);
		}
		// starProgress is built by startLevel, which init runs before any frame.
		starProgress.draw(batch);
		if (reviveTimer > 0.0f) {
			levelLabel.drawWithAlpha(batch, reviveTimer);
		}
		if (loadingVisible) {
			loadingLabel.draw(batch);
		}
		batch.end();
		stage.draw();
	}

	@Override
	public void update(float delta) {
		float clamp = 0.05f;
		if (delta > clamp) {
			delta = clamp;
		}
		if (stunTimer > 0f) {
			stunTimer -= delta;
		}
		stage.act(delta);
		if (activeSkinPending) {
			activeSkinPending = false;
			runnerBody.setSkin(game.maskActive);
		}
		if (trialSkinPending) {
			trialSkinPending = false;
			runnerBody.setSkin(game.pendingSkinIndex);
		}
		starProgress.animate(delta);
		if (!levelFailed) {
			reviveTimer -= delta;
		}
		// resetRound rebuilds the stage and the level, so the rest of this frame is skipped.
		if (respawnPending) {
			respawnPending = false;
			resetRound();
			return;
		}
		if (fullscreenRetry) {
			fullscreenRetry = false;
			if (game.crossPromo.showPromo(stage)) {
				minFullscreenSeconds = game.minSecondsToFullscreen;
			}
		}
		updateInput();
		if (runnerBody != null) {
			// Movement calls onRelease and clears the timer; when idle, the timer starts at 1 s
			// and onPress runs when it runs out, then it starts again.
			if (moving) {
				runnerBody.onRelease();
				blinkTimer = 0f;
			} else if (blinkTimer <= 0f) {
				blinkTimer = 1f;
			} else if ((blinkTimer -= delta) <= 0f) {
				runnerBody.onPress();
			}
		}
		if (!fadeVisible && !levelFailed && !paused) {
			playLayer.update(delta);
			// During slow motion only the level steps; player logic, hits and falls wait until
			// updateSlowMotion ends it.
			if (slowMotionTimer > 0f) {
				updateSlowMotion(delta);
				return;
			}
			// The finish delay counts down to the game-over panel; elapsedTime stops during it.
			if (finishDelay > 0f) {
				finishDelay -= delta;
				if (finishDelay <= 0f) {
					restartAfterFail();
					return;
				}
			} else {
				elapsedTime += delta;
			}
			// Order matters: bounces and pickups queue impulses before applyJumpImpulse uses them,
			// and the camera follows the moved ball.
			handleBounces();
			handleCollected();
			updateWater();
			applyJumpImpulse();
			updateCamera(delta);
			if (runnerBody != null) {
				runnerBody.update(delta);
			}
			checkGrassLanding();
			updateHitCheck();
			updateFailCheck();
			stepPhysicsEvents();
		}
	}

	/**
	 * Applies the queued linear impulse at the ball's center and adds pendingImpulse straight to
	 * the angular velocity. Upward speed is capped at 10.82, scaled for springs above 5.5: a 2×
	 * spring gives 11, so the cap is 21.64. All three queued values are zeroed after.
	 */
	void applyJumpImpulse() {
		if (jumpVelocity.y != 0.0f || pendingImpulse != 0.0f || jumpVelocity.x != 0.0f) {
			playerBody.applyLinearImpulse(jumpVelocity.x, jumpVelocity.y, playerBody.getPosition().x, playerBody.getPosition().y, true);
			float direction = playerBody.getAngularVelocity() + pendingImpulse;
			playerBody.setAngularVelocity(direction);
			float ballVy = playerBody.getLinearVelocity().y;
			float maxVy = 10.82f;
			if (jumpVelocity.y > 5.5f) {
				maxVy = (maxVy * (jumpVelocity.y / 5.5f));
			}
			if (ballVy > maxVy) {
				playerBody.setLinearVelocity(playerBody.getLinearVelocity().x, maxVy);
			}
			jumpVelocity.x = 0.0f;
			pendingImpulse = 0.0f;
			jumpVelocity.y = 0.0f;
		}
	}

	/**
	 * At most one puff per 500 ms of wall time. The normal is scaled in place to tileSize / 1.3,
	 * and the puff sits that far from the ball opposite to it, rotated by its angle to straight
	 * up; a negative frontLayer puts it on the last layer.
	 */
	void spawnSmoke(Vector2 viewSize) {
		if (System.currentTimeMillis() - lastSmokeMs > 500L) {
			float rotation = viewSize.scl(playLayer.tileSize / 1.3f)
					.angleDeg(new Vector2(0f, 1f));
			if (playLayer.frontLayer < 0) {
				playLayer.addEntityToLast(new SmokeEffect(playerBody.getPosition().x * 100f - viewSize.x,
						playerBody.getPosition().y * 100f - viewSize.y, 45f, 30f, rotation));
			} else {
				playLayer.addEntityAt(
						new SmokeEffect(playerBody.getPosition().x * 100f
								- viewSize.x,
								playerBody.getPosition().y * 100f - viewSize.y, 45f, 30f, rotation),
						playLayer.frontLayer);
			}
			lastSmokeMs = System.currentTimeMillis();
		}
	}

	/**
	 * collectedStars() returns the stars collected. At 600 s or more the score is
	 * stars × 10. Below that, the score is (600 − time) × stars, weighted 0.8 for 1 star, 1 for 2,
	 * and 1.2 otherwise. For example, at 100 s with 3 stars: 500 × 3 × 1.2 = 1800. With 0 stars
	 * the score is always 0.
	 */
	int computeScore() {
		int seconds = (int) elapsedTime;
		int result;
		byte stars = collectedStars();
		if (seconds >= 600) {
			result = collectedStars() * 10;
		} else {
			float remaining = 600f - elapsedTime;
			if (stars == 1) {
				result = (int) (remaining * collectedStars() * 0.8f);
			} else if (stars == 2) {
				result = (int) (remaining * collectedStars());
			} else {
				result = (int) (remaining * collectedStars() * 1.2f);
			}
		}
		return result;
	}

	/**
	 * Processes the bodies playLayer queued as bounce contacts. A spring sets the scale and
	 * direction for the player's bounce, 1 normally and -0.5 when flipped, but only for player
	 * entries after it in the array. The player gets one bounce of 5.5 × scale × direction per
	 * step; other bodies get a small upward impulse.
	 */
	void handleBounces() {
		com.badlogic.gdx.utils.Array hitBodies = playLayer.getPendingBodies();
		if (hitBodies.size > 0) {
			boolean ballHit = false;
			float springScale = 1f;
			float springDirection = 1f;
			for (int i = 0; i < hitBodies.size; i++) {
				Body current = (Body) hitBodies.get(i);
				// getClass() == matches only this exact class, not subclasses.
				if (current.getUserData() != null && current.getUserData().getClass() == FlippableSpriteEntity.class) {
					((FlippableSpriteEntity) current.getUserData()).disposeAnimation();
					RunnerGame.playSoundByName("jumpspring");
					springScale = ((FlippableSpriteEntity) current.getUserData()).getScale();
					springDirection = ((FlippableSpriteEntity) current.getUserData()).flipped
							? -0.5f : 1f;
				} else {
					// The runner's anchor body counts as the player body.
					if (current == runnerBody.anchorBody) {
						current = playerBody;
					}
					if (current == playerBody) {
						if (!ballHit) {
							current.setLinearVelocity(current.getLinearVelocity().x, 0.0f);
							jumpVelocity.y = 5.5f * springScale * springDirection;
							ballHit = true;
						}
					} else if (current.getUserData() != null && current.getUserData().getClass() == SheetAnimatedEnemy.class) {
						current.applyLinearImpulse(0.0f, 0.4f, playerBody.getPosition().x, playerBody.getPosition().y, true);
					} else if (current.getUserData() != null && current.getUserData().getClass() == EmptyEntity.class) {
						current.applyLinearImpulse(0.0f, 0.2f, playerBody.getPosition().x, playerBody.getPosition().y, true);
					} else {
						current.applyLinearImpulse(0.0f, 0.4f, playerBody.getPosition().x, playerBody.getPosition().y, true);
					}
				}
			}
			// Cleared so each contact bounces once.
			hitBodies.clear();
		}
	}

	/**
	 * Fetches the new player after a level load and spawns pickups near it: a magnet when none is
	 * active or placed, a ball spike from level index 6 under the same rules, and a trial mask
	 * when the level has none. Early levels get false as the last argument and other offsets: the
	 * magnet goes at x + 1.8, y + 0 for index below 2, else x + 1.3, y + 1.3.
	 */
	void placePlayer() {
		runnerBody = playLayer.getPlayer();
		playerBody = runnerBody.body;
		if (game.activeMagnets <= 0 && !magnetSeen) {
			float extraOffset = 0f;
			float extraPush = 0f;
			boolean advanceMagnet;
			if (levelIndex < 2) {
				advanceMagnet = false;
				extraOffset = 0.5f;
				extraPush = -1.3f;
			} else {
				advanceMagnet = true;
			}
			playLayer.spawnMagnet(-1, playerBody.getPosition().x + 1.3f + extraOffset,
					playerBody.getPosition().y + 1.3f + extraPush, playLayer.frontLayer, advanceMagnet);
		}
		if (game.activeSpikes <= 0 && levelIndex > 5 && !ballSpikeSeen) {
			float spikeOffset = 0f;
			float spikePush = -1.3f;
			boolean advanceSpike;
			if (levelIndex < 7) {
				advanceSpike = false;
				spikeOffset = 0.5f;
			} else {
				advanceSpike = true;
				spikePush = 0f;
			}
			playLayer.spawnBallSpike(-1, playerBody.getPosition().x + 2.5f + spikeOffset,
					playerBody.getPosition().y + 1.0f + spikePush, playLayer.frontLayer, advanceSpike);
		}
		// Spikes show only while a spike charge is active.
		if (game.activeSpikes > 0) {
			runnerBody.showSpikes();
		} else {
			runnerBody.hideSpikes();
		}
		if (!maskSeen) {
			playLayer.spawnMask(-2, playerBody.getPosition().x - 0.5f,
					playerBody.getPosition().y + 1.0f, playLayer.frontLayer);
		}
	}

	void createHudLabels() {
		levelLabel = new GraphActor(RunnerGame.arialBlackFont, "");
		levelLabel.setScale(0.7f);
		levelLabel.setPositionAligned(RunnerGame.halfWorldWidth, 823f, Align.center);
		levelLabel.setColorRgba(1.0f, 1.0f, 1.0f, 1.0f);
		timeLabel = new GraphLabel(RunnerGame.arialBlackFont, "00:00");
		timeLabel.setScale(0.6f);
		// The time label sits 20 units below the lives panel, so livesPanel must exist first; init
		// builds it before this call.
		timeLabel.setPosition(20f, livesPanel.getY() - 20f, Align.left);
		timeLabel.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		loadingLabel = new GraphActor(RunnerGame.senseiFont,
				game.getLocalizedString("loadingStr"));
		loadingLabel.setScale(1.2f);
		loadingLabel.setPositionAligned(RunnerGame.halfWorldWidth, 50f, Align.center);
		loadingLabel.setColorRgba(0.9f, 0.9f, 0.0f, 0.9f);
	}

	/**
	 * Builds only slots 0 (roll) and 2 (jump); slot 1 stays null, which render skips. Arrows are
	 * placed from the triangle buttons, so those must exist first, and help shows only on level
	 * index 0.
	 */
	void createHelp() {
		RunnerGame.assetLoader.loadTexture("helpArrow.png", "helpArrow");
		helpArrows = new com.badlogic.gdx.graphics.g2d.Sprite[3];
		helpLabels = new GraphActor[3];
		helpTexts = new String[3];
		helpTexts[0] = game.getLocalizedString("moveStr");
		helpTexts[2] = game.getLocalizedString("jumpStr");
		for (int i = 0; i < helpArrows.length; i++) {
			if (i != 1) {
				helpArrows[i] = new com.badlogic.gdx.graphics.g2d.Sprite(
						RunnerGame.assetLoader.getTexture("helpArrow"));
				helpArrows[i].setSize(256f, 76f);
				helpArrows[i].setColor(1f, 1f, 1f, 0.9f);
				helpLabels[i] = new GraphActor(RunnerGame.arialBlackFont, helpTexts[i]);
				helpLabels[i].setScale(0.7f);
				helpLabels[i].setColorRgba(1f, 1f, 1f, 0.9f);
			}
		}
		helpArrows[0].setRotation(-90f);
		helpArrows[0].setPosition(triangleRight.getX() + 50f, triangleRight.getY() + triangleRight.getHeight() + 100f);
		helpArrows[2].setRotation(-70f);
		helpArrows[2].setPosition(triangleJump.getX() - 160f, triangleJump.getY() + triangleJump.getHeight());
		helpArrows[2].flip(false, true);
		helpLabels[0].setPositionAligned(
				helpArrows[0].getX(),
				helpArrows[0].getY() + helpArrows[0].getWidth() - 50f, Align.center);
		helpLabels[2].setPositionAligned(
				helpArrows[2].getX() + 150f,
				helpArrows[2].getY() + helpArrows[2].getWidth() - 50f, Align.center);
		helpArrowMiddle = helpArrows[1];
		helpLabelMiddle = helpLabels[1];
		if (levelIndex == 0) {
			helpShown = true;
		}
	}

	/**
	 * Loads levelIndex, counting stars and noting pre-placed pickups through the type listener,
	 * places the player, rebuilds the HUD on a cleared stage and raises the overlay so play starts
	 * on a tap. It then may open the two-lives offer or the heart upgrade, and separately the gold
	 * reward.
	 */
	void startLevel() {
		starCount = 0;
		magnetSeen = false;
		ballSpikeSeen = false;
		maskSeen = false;
		// Each level start uses up one active charge and never goes below 0; 2 active magnets
		// become 1.
		game.activeSpikes = game.activeSpikes > 0 ? game.activeSpikes - 1 : 0;
		game.activeMagnets = game.activeMagnets > 0 ? game.activeMagnets - 1 : 0;
		playLayer.loadLevel(levelIndex, batch,
				new LevelLoader.TypeListener() {
					@Override
					public void onType(String s) {
						if (s.equals("star")) {
							starCount++;
						} else if (s.equals("magnet")) {
							magnetSeen = true;
						} else if (s.equals("ballspike")) {
							ballSpikeSeen = true;
						} else if (s.equals("trymask")) {
							maskSeen = true;
						}
					}
				});
		levelLabel.setText(game.getLocalizedString("levelStr") + " " + (levelIndex + 1));
		placePlayer();
		updateCamera(0f);
		timeLabel.setText("00:00");
		if (starProgress == null) {
			starProgress = new StarProgress(
					RunnerGame.halfWorldWidth + RunnerGame.halfWorldWidth / 3f,
					793f, 350f, 40f, playLayer.getStarTotal(), starCount);
		} else {
			starProgress.setSteps(playLayer.getStarTotal(), starCount);
		}
		// Clearing removes every actor, open dialogs and the overlay included, before addHud adds
		// the HUD back.
		stage.clear();
		tally.reset();
		addHud();
		setFadeVisible(true);
		suspendRespawn = false;
		extraLifeUsed = false;
		fullscreenFlag = false;
		// Baseline for failLevel's skin-offer check.
		offeredSkinIndex = game.lastMaskForStars();
		game.inGame = true;
		helpShown = false;
		coinsPending = false;
		lastSecondsShown = 0;
		elapsedTime = 0f;
		if (levelIndex == 0) {
			createHelp();
		}
		boolean skipCoinSkin = false;
		// Every third pending lives offer shows the dialog and resets the countdown to 3; a shown
		// offer holds back the heart upgrade this time.
		if (lifeSkipPending) {
			lifeSkipPending = false;
			game.livesOfferCountdown--;
			if (game.livesOfferCountdown <= 0) {
				game.livesOfferCountdown = 3;
				showLivesOffer();
				skipCoinSkin = true;
			} else {
				skipCoinSkin = false;
			}
		}
		// Without the extra heart and from level index 3, every fourth start opens the heart
		// upgrade.
		if (!game.extraHeart && levelIndex > 2 && !skipCoinSkin) {
			game.heartOfferCountdown--;
			if (game.heartOfferCountdown <= 0) {
				game.heartOfferCountdown = 4;
				showHeartUpgrade();
			}
		}
		if (firstWinCount >= 4 && game.isRewardedAdReady()) {
			firstWinCount = 0;
			showRewardGold();
		}
		game.newFullscreenIfTakeSkin = false;
	}

	/**
	 * Scores a win: the stars and time score go into the tally, tally gold is added to the game,
	 * the result is stored and a 3 s finish delay starts, after which the game-over panel opens.
	 * The touch controls and pause button are removed for the delay.
	 */
	void finishLevel() {
		tally.stars = collectedStars();
		tally.score += computeScore();
		game.addGold(tally.gold);
		RunnerGame.playSoundByName("checkpoint");
		offeredSkinIndex = game.lastMaskForStars();
		// First-time wins count only while no reward window has been created.
		if (game.getLevelScore(levelIndex) <= 0 && rewardWindow == null) {
			firstWinCount++;
		}
		// Math.max keeps a stored win score at 1 or more even when the tally is 0.
		game.recordLevelResult(levelIndex, Math.max(1, tally.score), tally.stars, elapsedTime);
		game.trackEvent("runnerball2", "level_win", "level_win_" + levelIndex);
		finishDelay = 3f;
		pauseButton.remove();
		removeTriangleButtons();
		runnerBody.startCountdown(8.0f);
		game.registerRewardListener();
	}

	/**
	 * Opens the game-over panel for a loss (revive false) and for the end of a win, which
	 * restartAfterFail passes as true. Play time counts against minFullscreenSeconds only on the
	 * first call per failure. A skin is offered only with revive set, when lastMaskForStars() is
	 * above offeredSkinIndex and is not the skin on trial.
	 */
	void failLevel(boolean revive) {
		game.inGame = false;
		if (!levelFailed) {
			minFullscreenSeconds -= elapsedTime;
		}
		fullscreenShown = false;
		int offeredSkin = 0;
		if (revive) {
			int currentSkin = game.lastMaskForStars();
			if (offeredSkinIndex < currentSkin && currentSkin != game.pendingSkinIndex) {
				offeredSkin = currentSkin;
			}
		}
		showGameOver(offeredSkin);
		levelFailed = true;
		game.showBanner();
	}

	/**
	 * Creates the window only while rewardWindow is null; a click runs RewardGoldListener with the
	 * amount.
	 */
	public void showRewardGold() {
		if (rewardWindow == null) {
			int amount = premiumReward ? 3000 : 2000;
			rewardWindow = new GoldReward(game,
					new Vector2(RunnerGame.worldWidth - 110f, 553f),
					130f, 60, amount, new RewardGoldListener(this, amount));
			stage.addActor(rewardWindow);
			game.trackEvent("runnerball2", "show_reward_fly_gold", "show_reward_fly_gold");
		}
	}

	/**
	 * Formats only when the whole second changes, so no new string is built each frame.
	 */
	void updateTimeLabel() {
		int seconds = (int) elapsedTime;
		if (lastSecondsShown != seconds) {
			lastSecondsShown = seconds;
			timeLabel.setText(formatTime(seconds));
		}
	}

	public void showRewardLive() {
		// Same rules as showRewardGold; the window pays lives through RewardLiveListener.
		if (rewardWindow == null) {
			int amount = premiumReward ? 3 : 2;
			rewardWindow = new HealthReward(game,
					new Vector2(RunnerGame.worldWidth - 110f, 553f),
					130f, 60, amount, new RewardLiveListener(this, amount));
			stage.addActor(rewardWindow);
			game.trackEvent("runnerball2", "show_reward_fly_live", "show_reward_fly_live");
		}
	}

	/**
	 * Builds a modal popup with a dim layer, window, heart images, close button and action button.
	 * With game.freeDivHeart set, the action grants the extra heart at once and clears that flag;
	 * otherwise it plays a rewarded video and grants it on reward, or shows the no-video toast.
	 * The popup closes on that tap either way.
	 */
	void showHeartUpgrade() {
		game.trackEvent("runnerball2", "heart_div_show", "heart_div_show");
		final com.badlogic.gdx.scenes.scene2d.Group popup = new com.badlogic.gdx.scenes.scene2d.Group();

		com.badlogic.gdx.graphics.Texture dim = RunnerGame.assetLoader.getTexture("fadeback");
		com.badlogic.gdx.scenes.scene2d.ui.Image dimActor = new com.badlogic.gdx.scenes.scene2d.ui.Image(dim);
		dimActor.setSize(RunnerGame.worldWidth, 853f);
		dimActor.setColor(1f, 1f, 1f, 0.4f);
		popup.addActor(dimActor);

		com.badlogic.gdx.graphics.Texture window = game.getTexture("take2liveWindow");
		TextureRegion windowRegion = new TextureRegion(window, 0, 0, 332, 234);
		com.badlogic.gdx.scenes.scene2d.ui.Image windowActor = new com.badlogic.gdx.scenes.scene2d.ui.Image(windowRegion);
		windowActor.setSize(648.27997f, 426.5f);
		windowActor.setPosition(RunnerGame.halfWorldWidth, RunnerGame.worldCenterY + 21.325f, Align.center);
		popup.addActor(windowActor);

		com.badlogic.gdx.graphics.Texture heart = game.getTexture("heartDiv");
		TextureRegion heartRegion = new TextureRegion(heart, 0, 0, 128, 128);
		com.badlogic.gdx.scenes.scene2d.ui.Image heartActor = new com.badlogic.gdx.scenes.scene2d.ui.Image(heartRegion);
		heartActor.setSize(193.86363f, 193.86363f);
		heartActor.setPosition(windowActor.getX(Align.left) + 64.827995f, windowActor.getY(Align.center) + 29.855f, Align.left);
		popup.addActor(heartActor);

		com.badlogic.gdx.graphics.Texture heartBg = game.getTexture("heartDiv");
		TextureRegion heartBgFrame = new TextureRegion(heartBg, 256, 0, 128, 128);
		com.badlogic.gdx.scenes.scene2d.ui.Image heartBgActor = new com.badlogic.gdx.scenes.scene2d.ui.Image(heartBgFrame);
		heartBgActor.setSize(96.931816f, 96.931816f);
		heartBgActor.setPosition(windowActor.getX(Align.center), heartActor.getY(Align.center), Align.center);
		popup.addActor(heartBgActor);

		com.badlogic.gdx.graphics.Texture heartMini = game.getTexture("heartDiv");
		TextureRegion heartMiniFrame = new TextureRegion(heartMini, 128, 0, 128, 128);
		com.badlogic.gdx.scenes.scene2d.ui.Image heartMiniActor = new com.badlogic.gdx.scenes.scene2d.ui.Image(heartMiniFrame);
		heartMiniActor.setSize(193.86363f, 193.86363f);
		heartMiniActor.setPosition(windowActor.getX(Align.right) - 64.827995f, heartActor.getY(Align.center), Align.right);
		popup.addActor(heartMiniActor);

		com.badlogic.gdx.graphics.Texture xBtn = game.getTexture("take2liveWindow");
		TextureRegion xBtnFrame = new TextureRegion(xBtn, 413, 56, 91, 97);
		com.badlogic.gdx.scenes.scene2d.ui.Image xBtnActor = new com.badlogic.gdx.scenes.scene2d.ui.Image(xBtnFrame);
		xBtnActor.setSize(129.65599f, 129.65599f);
		xBtnActor.setOrigin(Align.center);
		xBtnActor.setPosition(windowActor.getX(Align.right) * 0.996f, windowActor.getY(Align.top) * 0.995f, Align.right);
		xBtnActor.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				popup.remove();
				RunnerGame.playSoundByName("changescreen", 0.5f);
			}
		});
		popup.addActor(xBtnActor);

		com.badlogic.gdx.graphics.Texture freeBtn = game.getTexture("take2liveWindow");
		TextureRegion freeBtnFrame = new TextureRegion(freeBtn, 334, 0, 178, 53);
		com.badlogic.gdx.scenes.scene2d.ui.Image freeBtnActor = new com.badlogic.gdx.scenes.scene2d.ui.Image(freeBtnFrame);
		freeBtnActor.setSize(286.608f, 85.3f);
		freeBtnActor.setPosition(windowActor.getX(Align.center), windowActor.getY(Align.bottom) + windowActor.getHeight() * 0.2f, Align.center);
		freeBtnActor.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				if (game.freeDivHeart) {
					game.trackEvent("runnerball2", "heart_div_take_free", "heart_div_take_free");
					game.extraHeart = true;
					heartFrames[4] = new TextureRegion(game.getTexture("heartDiv"), 128, 0, 128, 128);
					// Slot 4 is the full-heart frame, so the icon is redrawn only while the heart
					// is full.
					if (heartFrame == 4) {
						setHeartFrame(heartFrame);
					}
					RunnerGame.playSoundByName("star");
					game.freeDivHeart = false;
					game.saveSettings();
				} else if (game.isRewardedAdReady()) {
					game.showRewardAd(new GameServices.RewardListener() {
						@Override
						public void onReward(String name, int value) {
							game.trackEvent("runnerball2", "heart_div_take", "heart_div_take");
							heartFrames[4] = new TextureRegion(game.getTexture("heartDiv"), 128, 0, 128, 128);
							if (heartFrame == 4) {
								setHeartFrame(heartFrame);
							}
							game.extraHeart = true;
						}
					});
				} else {
					game.showToast(game.getLocalizedString("noVideoStr"));
				}
				popup.remove();
			}
		});
		popup.addActor(freeBtnActor);

		com.badlogic.gdx.graphics.Texture skipBtn = game.getTexture("take2liveWindow");
		TextureRegion skipBtnFrame = new TextureRegion(skipBtn, 334, 56, 64, 46);
		com.badlogic.gdx.scenes.scene2d.ui.Image skipBtnActor = new com.badlogic.gdx.scenes.scene2d.ui.Image(skipBtnFrame);
		skipBtnActor.setSize(61.416008f, 51.180004f);
		skipBtnActor.setPosition(freeBtnActor.getX(Align.left) + freeBtnActor.getWidth() * 0.05f,
				freeBtnActor.getY(Align.center) + freeBtnActor.getHeight() * 0.04f, Align.left);
		com.badlogic.gdx.scenes.scene2d.Touchable disabled = com.badlogic.gdx.scenes.scene2d.Touchable.disabled;
		// The icon and label ignore touches so taps reach the action button beneath them.
		skipBtnActor.setTouchable(disabled);
		popup.addActor(skipBtnActor);

		GraphLabel watchLabel = new GraphLabel(RunnerGame.arialBlackFont,
				game.getLocalizedString("watchStr"));
		watchLabel.setScale(0.6f);
		watchLabel.setPosition(skipBtnActor.getX(Align.right) + 5f,
				freeBtnActor.getY(Align.center) + freeBtnActor.getHeight() * 0.05f, Align.left);
		watchLabel.setTouchable(disabled);
		popup.addActor(watchLabel);

		// For the free upgrade the video icon is hidden and the label is centered on the button.
		if (game.freeDivHeart) {
			skipBtnActor.setVisible(false);
			watchLabel.setText(game.getLocalizedString("useSkinStr"));
			watchLabel.setPosition(freeBtnActor.getX(Align.center),
					freeBtnActor.getY(Align.center) + freeBtnActor.getHeight() * 0.05f, Align.center);
			watchLabel.setScale(0.65f);
		}

		GraphLabel upgradeLabel = new GraphLabel(RunnerGame.arialBlackFont,
				game.getLocalizedString("upgradeStr"));
		upgradeLabel.setScale(0.75f);
		upgradeLabel.setPosition(windowActor.getX(Align.center), windowActor.getY(Align.top) - 46.915f, Align.center);
		popup.addActor(upgradeLabel);

		stage.addActor(popup);
		com.badlogic.gdx.Gdx.input.setInputProcessor(stage);
		game.trackEvent("runnerball2", "show_take_TWO_live", "show_take_TWO_live");
	}

	/**
	 * Handles each pickup playLayer reports, switching on the exact class of the body's user data.
	 * A negative layer adds no effects, but points and gold still count; coins give 25 gold and 5
	 * points, and stars advance the star bar and give 5 points.
	 */
	private void handleCollected() {
		playLayer.collectPickups(new GameWorld.BodyPickupListener() {
			@Override
			public void onPickup(Body body, int layer) {
				if (body.getUserData() != null && body.getUserData().getClass() == CoinEntity.class) {
					if (layer >= 0) {
						playLayer.addEntityAt(new SparkleEffect(body.getPosition().x * 100f, body.getPosition().y * 100f,
								50f, 50f, 0f), layer);
						FloatingText text = new FloatingText(RunnerGame.arialBlackFont, "+" + 25);
						text.setScale(0.6f);
						text.setPosition(body.getPosition().x * 100f, body.getPosition().y * 100f);
						text.startAfter(0.5f);
						text.setRiseSpeed(60f);
						text.setTint(com.badlogic.gdx.graphics.Color.GOLD);
						playLayer.addEntityAt(text, layer);
					}
					tally.gold += 25;
					tally.score += 5;
					RunnerGame.playSoundByName("moneta");
				} else if (body.getUserData() != null && body.getUserData().getClass() == Star.class) {
					starProgress.advanceFixed();
					if (layer >= 0) {
						playLayer.addEntityAt(new SparkleEffect(body.getPosition().x * 100f, body.getPosition().y * 100f,
								50f, 50f, 0f), layer);
					}
					tally.score += 5;
					RunnerGame.playSoundByName("moneta");
				} else if (body.getUserData() != null && body.getUserData().getClass() == ExtraLifeEntity.class) {
					// Extra lives are ignored with unlockedAll; the body is deactivated so it is
					// not collected again, and a life with a button needs a rewarded video.
					if (!game.unlockedAll) {
						ExtraLifeEntity lifeEntity = (ExtraLifeEntity) body.getUserData();
						lifeEntity.getBody().setActive(false);
						if (lifeEntity.hasButton()) {
							if (game.isRewardedAdReady()) {
								game.showRewardAd(new GameServices.RewardListener() {
									@Override
									public void onReward(String name, int value) {
										addLives(1);
										game.trackEvent("runnerball2", "take_live", "take_live");
										extraLifeEntity = null;
										registerRewardListener();
										suspendRespawn = true;
										setFadeVisible(true);
										game.showBanner();
									}
								});
							} else {
								game.showToast(game.getLocalizedString("noVideoStr"));
							}
						} else {
							addLives(1);
						}
					}
				} else if (body.getUserData() != null && body.getUserData().getClass() == MagnetEntity.class) {
					final MagnetEntity magnet = (MagnetEntity) body.getUserData();
					// Paid magnets need a video, and applyMagnet(true) then also adds a charge;
					// free ones only activate the current charges.
					if (magnet.isPaid()) {
						if (game.isRewardedAdReady()) {
							game.showRewardAd(new GameServices.RewardListener() {
								@Override
								public void onReward(String name, int value) {
									game.trackEvent("runnerball2", "take_magnet", "take_magnet");
									game.trackEvent("runnerball2", "take_magnet_" + game.magnetCharges,
											"take_magnet_" + game.magnetCharges);
									applyMagnet(magnet.isPaid());
									suspendRespawn = true;
									setFadeVisible(true);
									game.showBanner();
									registerRewardListener();
								}
							});
						} else {
							game.showToast(game.getLocalizedString("noVideoStr"));
						}
					} else {
						game.trackEvent("runnerball2", "take_magnet_free", "take_magnet_free");
						applyMagnet(magnet.isPaid());
					}
				} else if (body.getUserData() != null && body.getUserData().getClass() == MultiplierIcon.class) {
					final MultiplierIcon spike = (MultiplierIcon) body.getUserData();
					if (spike.isPaid()) {
						if (game.isRewardedAdReady()) {
							game.showRewardAd(new GameServices.RewardListener() {
								@Override
								public void onReward(String name, int value) {
									game.trackEvent("runnerball2", "take_spike", "take_spike");
									game.trackEvent("runnerball2", "take_spike_" + game.spikeCharges,
											"take_spike_" + game.spikeCharges);
									applySpikes(spike.isPaid());
									suspendRespawn = true;
									setFadeVisible(true);
									game.showBanner();
									registerRewardListener();
								}
							});
						} else {
							game.showToast(game.getLocalizedString("noVideoStr"));
						}
					} else {
						game.trackEvent("runnerball2", "take_spike_free", "take_spike_free");
						applySpikes(spike.isPaid());
					}
				} else if (body.getUserData() != null && body.getUserData().getClass() == BallSpawn.class) {
					// A trial mask stores its index as game.pendingSkinIndex and sets
					// trialSkinPending so update reskins the ball; it does not become the active
					// skin.
					final BallSpawn mask = (BallSpawn) body.getUserData();
					if (game.isRewardedAdReady()) {
						game.showRewardAd(new GameServices.RewardListener() {
							@Override
							public void onReward(String name, int value) {
								game.trackEvent("runnerball2", "try_mask_game", "try_mask_game");
								game.pendingSkinIndex = mask.getBallIndex();
								game.saveSettings();
								offeredSkinIndex = -1;
								trialSkinPending = true;
								suspendRespawn = true;
								setFadeVisible(true);
								game.showBanner();
								registerRewardListener();
							}
						});
					} else {
						game.showToast(game.getLocalizedString("noVideoStr"));
					}
				} else if (body.getUserData() != null) {
					// Any other class with user data is handled as a poppable Entity: an unpopped
					// one on a layer gives 15 points, advances the star bar and explodes, and
					// runnerBody.reset() runs either way.
					Entity entity = (Entity) body.getUserData();
					if (layer >= 0 && !entity.popped) {
						tally.score += 15;
						RunnerGame.playSoundByName("balloon");
						starProgress.advance();
						playLayer.addEntityAt(new Explosion(body.getPosition().x * 100f, body.getPosition().y * 100f,
								64f, 64f), layer);
						float bodyX = body.getPosition().x;
						float bodyY = body.getPosition().y;
						Vector2 offset = playerBody.getPosition().sub(bodyX, bodyY);
						// a nearby balloon pushes the ball away from it
						if (offset.len() < 1f) {
							// The push replaces any queued linear impulse; a balloon of scale 1
							// gives 1.5 along the offset.
							Vector2 push = offset.nor().scl(entity.scale * 1.5f);
							jumpVelocity.x = push.x;
							jumpVelocity.y = push.y;
						}
					}
					runnerBody.reset();
				}
			}
		});
	}

	private void updateWater() {
		playLayer.updateWater(playerBody);
	}

	private void createGameOverListener() {
		gameOverListener = new GameOverGroup.GameOverListener() {
			@Override
			public void onHome() {
				if (!fullscreenShown) {
					game.showInterstitialAd("full");
				} else {
					game.newFullscreenIfTakeSkin = true;
				}
				game.showBanner();
				handler.popState();
				RunnerGame.playSoundByName("changescreen", 0.5f);
			}

			@Override
			public void onNext() {
				levelIndex++;
				respawnPending = true;
				game.registerRewardListener();
				if (game.lives < 4 && videoReady && !game.unlockedAll) {
					lifeSkipPending = true;
				} else {
					loadingVisible = true;
				}
				int restarts = --advancesBeforeSpin;
				// With no ad shown yet and ads on, up to two presses skip while
				// minFullscreenSeconds is positive, then an interstitial is tried. A shown ad
				// resets the counters and pushes state 45792 once advancesBeforeSpin is 0; a
				// failed one sets fullscreenRetry.
				if (!fullscreenShown && game.adsEnabled) {
					if (!(minFullscreenSeconds <= 0f)) {
						if (skipCounter <= 1) {
							skipCounter++;
							return;
						}
					}
					if (game.showInterstitialAd("full")) {
						skipCounter = 0;
						fullscreenCountdown = 0;
						minFullscreenSeconds = game.minSecondsToFullscreen;
						game.newFullscreenIfTakeSkin = false;
						fullscreenShown = true;
						if (advancesBeforeSpin <= 0) {
							game.showStartScreen = false;
							advancesBeforeSpin = 5;
							handler.pushState(45792);
						}
					} else {
						fullscreenRetry = true;
						skipCounter++;
					}
				} else if (restarts <= 0) {
					if (minFullscreenSeconds <= 0f) {
						game.showStartScreen = true;
						minFullscreenSeconds = game.minSecondsToFullscreen;
					} else {
						game.showStartScreen = false;
					}
					advancesBeforeSpin = 5;
					handler.pushState(45792);
				}
			}

			@Override
			public void onRestart() {
				if (!fullscreenShown) {
					if (game.showInterstitialAd("full")) {
						minFullscreenSeconds = game.minSecondsToFullscreen;
					} else {
						fullscreenRetry = true;
					}
				}
				game.pauseGameMusic();
				heartFrame = 4;
				checkpointIndex = 0;
				deathCount = 0;
				startLevel();
				levelFailed = false;
				game.showBanner();
				setHeartFrame(heartFrame);
			}

			@Override
			public void onRescue() {
				if (game.isRewardedAdReady()) {
					gameOverGroup.remove();
					maskPrompted = false;
					extraLifeUsed = false;
					game.showRewardAd();
				} else {
					game.showToast(game.getLocalizedString("noVideoStr"));
				}
			}

			@Override
			public void onSkip() {
				if (game.isRewardedAdReady()) {
					gameOverGroup.remove();
					game.showRewardAd(new GameServices.RewardListener() {
						@Override
						public void onReward(String name, int value) {
							game.lives = 1;
							game.saveLives();
							skipLevel();
						}
					});
				} else {
					game.showToast(game.getLocalizedString("noVideoStr"));
				}
			}
		};
	}

	private void createBallTakeListener(int ballIndex) {
		ballTakeListener = new BallTakeListener(this, ballIndex);
	}

	private void createPauseMenuListener() {
		pauseMenuListener = new PauseMenu.MenuCallbacks() {
			@Override
			public void onHome() {
				handler.popState();
				RunnerGame.playSoundByName("changescreen", 0.5f);
				if (!fullscreenShown || !game.skipSecondFullscreen) {
					game.showInterstitialAd("full");
				}
				game.showBanner();
			}

			@Override
			public void onRestart() {
				setPaused(false);
				if (game.lives > 0) {
					if (!fullscreenShown || !game.skipSecondFullscreen) {
						if (game.showInterstitialAd("full")) {
							minFullscreenSeconds = game.minSecondsToFullscreen;
							fullscreenShown = false;
						} else {
							fullscreenRetry = true;
						}
					}
					game.pauseGameMusic();
					heartFrame = 4;
					checkpointIndex = 0;
					deathCount = 0;
					startLevel();
					setHeartFrame(heartFrame);
				}
			}

			@Override
			public void onSkip() {
				setPaused(false);
				game.pauseGameMusic();
				if (game.lives > 0) {
					game.showRewardAd(new GameServices.RewardListener() {
						@Override
						public void onReward(String name, int value) {
							skipLevel();
						}
					});
				}
			}

			@Override
			public void onClose() {
				setPaused(false);
			}
		};
	}

	private void drawWorld() {
		playLayer.render(batch, worldCamera, runnerBody, slowMotionTimer, timeScale);
	}

	/**
	 * frame must be 0 to 4, the heartFrames range; updateHitCheck guards against negative values.
	 */
	private void setHeartFrame(int frame) {
		heartIcon.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(
				heartFrames[frame]));
	}

	/**
	 * Checkpoint contacts move checkpointIndex for respawns. The finish runs finishLevel once,
	 * since finishDelay becomes 3 and stays non-zero until restartAfterFail, after which
	 * levelFailed is set.
	 */
	private void stepPhysicsEvents() {
		playLayer.checkPoints(playerBody, checkpointIndex, new GameWorld.CheckpointListener() {
			@Override
			public void onFinish() {
				if (!levelFailed && finishDelay == 0f && contactsEnabled) {
					finishLevel();
				}
			}

			@Override
			public void onCheckpoint(int index) {
				checkpointIndex = index;
			}
		});
	}

	@Override
	public void resize(int width, int height) {
		updateCamera(0.0F);
	}

	public void registerRewardListener() {
		game.registerRewardListener();
	}

	/**
	 * Returns the stars collected, stored in a byte.
	 */
	byte collectedStars() {
		return (byte) starProgress.getStarCount();
	}

	/**
	 * Only refreshes the time label; the HUD images are stage actors drawn at the end of render.
	 */
	void drawHud(com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
		updateTimeLabel();
	}

	/**
	 * Default reward listener installed on the game. It pays, in order of priority, an extra-life
	 * pickup, a prompted mask, two lives while lives remain, or a revive at 0 lives.
	 */
	class ContinueListener extends GameServices.RewardListener {
		@Override
		public void onReward(String name, int value) {
			// The video is used up, so videoReady waits for the next onRewardReady.
			videoReady = false;
			game.hideBanner();
			if (extraLifeEntity != null) {
				addLives(1);
				game.trackEvent("runnerball2", "take_live", "take_live");
				extraLifeEntity = null;
				registerRewardListener();
			} else if (game.lives > 0) {
				if (maskPrompted) {
					game.maskActive = offeredSkinIndex;
					game.pendingSkinIndex = -1;
					game.resetMaskStars(offeredSkinIndex);
					game.saveSettings();
					offeredSkinIndex = -1;
					maskPrompted = false;
					activeSkinPending = true;
					game.trackEvent("runnerball2", "take_mask_game", "take_mask_game");
				} else {
					if (!extraLifeUsed) {
						game.trackEvent("runnerball2", "take_TWO_live", "take_TWO_live");
						addLives(2);
					}
				}
			} else {
				// At 0 lives it adds one life and restores a full heart. If the loading label is
				// up after a failure and a next level exists, it skips to that level; otherwise it
				// clears levelFailed and respawns at the checkpoint, or places the player if no
				// body exists yet.
				setFadeVisible(true);
				heartFrame = 4;
				game.lives++;
				updateLivesLabel();
				game.saveLives();
				setHeartFrame(4);
				game.pauseGameMusic();
				game.showBanner();
				if (loadingVisible && levelFailed) {
					if (game.lives > 0 && levelIndex + 1 < game.getLevelCount()) {
						if (levelIndex < game.getLevelCount()) {
							game.recordLevelResult(levelIndex, 0, (byte) 0, 1.0f);
							game.trackEvent("runnerball2", "skip_level", "skip_level_" + levelIndex);
							levelIndex++;
							setPaused(false);
							respawnPending = true;
							game.registerRewardListener();
						}
					}
				} else {
					setFadeVisible(true);
					levelFailed = false;
					setPaused(false);
					game.showBanner();
					game.trackEvent("runnerball2", "rescue_ball", "rescue_ball_" + levelIndex);
					if (playerBody != null) {
						playLayer.respawn(runnerBody, checkpointIndex);
					} else {
						placePlayer();
					}
				}
			}
		}

		@Override
		public void onRewardReady() {
			videoReady = true;
		}
	}
}
