/*
 * Runs a libGDX ball-runner game. It loads saved settings and progress from Preferences and from
 * two binary local files, queues textures, sounds and fonts, sets up cameras and a viewport, and
 * then hands each frame to a StateStack for update and render. It holds the shared player state
 * that screens read and change: lives, gold, points, stars, masks and styles. Most methods that
 * change that state save it at once. Ads, leaderboards, analytics and sign-in go through a
 * nullable GameServices, and in-app purchases go through a gdx-pay PurchaseManager whose
 * BillingObserver routes transactions to listeners.
 */
package com.raldavik.mkenin.runner;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.raldavik.mkenin.runner.handlers.AssetCache;
import com.raldavik.mkenin.runner.handlers.ButtonState;
import com.raldavik.mkenin.runner.handlers.CrossPromo;
import com.raldavik.mkenin.runner.handlers.InputHandler;
import com.raldavik.mkenin.runner.handlers.StateStack;
import com.raldavik.mkenin.runner.handlers.TextLoader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Application listener for the whole game. Many fields are public or static so that screens and
 * handlers can read and change them directly.
 */
public class RunnerGame implements ApplicationListener {
	Viewport viewport;
	/**
	 * Long side divided by short side of the screen, so it is at least 1 once create or resize has
	 * run. It stays 0.5 until then.
	 */
	public static float screenScale = 0.5f;
	/**
	 * World height is fixed at 853 units and width is screenScale * 853. For example, 1920x1080
	 * gives 1.7778 * 853 ≈ 1516.4. The value is -1 until create runs.
	 */
	public static float worldWidth = -1;
	public static float halfWorldWidth = 0;
	public static float worldCenterY = 0;
	/**
	 * Store product identifiers. handlePurchase compares transaction identifiers with these by
	 * exact equality, and initBilling may replace goldPackPrefix with a full identifier.
	 */
	static public String  specialPackId = "com.runner.specialpack";
	static public String  disableAdsId = "com.ads.runner.disable";
	static public String  disableAdsSimpleId = "com.ads.runner.disable.simple";
	static public String goldPackPrefix = "com.gold.runner.";
	public PurchaseManager billing;
	static public boolean isGameRunning;
	/**
	 * Static so that BillingObserver can reach it. Restored transactions are delivered to whatever
	 * listener is stored here when they arrive.
	 */
	static public PurchaseListener purchaseListener;
	protected SpriteBatch spriteBatch;
	protected OrthographicCamera worldCamera;
	protected OrthographicCamera uiCamera;
	public static AssetCache assetLoader;
	public static BitmapFont senseiFont;
	public static BitmapFont arialBlackFont;
	public static BitmapFont railwayFont;
	final public static String productIds[] = {
		"50000" 
	};
	StateStack gameLoop;
	public CrossPromo crossPromo;
	/**
	 * Static so that the static playSound helpers can check it without an instance. loadSettings
	 * and saveSettings keep it in Preferences.
	 */
	public static boolean soundEnabled = false;
	public static int starsPerPage = 50;	
	public boolean firstRun = true;
	public int crossPromoShows = 2;
	public boolean showStartScreen = true;
	public boolean freeSpin = false;
	public boolean freeDivHeart = true;
	public boolean freeRewardX2 = true;
	public boolean extraHeart = false;
	public int heartOfferCountdown = 1;
	public int livesOfferCountdown = 1;
	public boolean firstRunToLevel0 = true;
	public boolean showSkinsFirst = true;
	public boolean skipFullscreen0and1 = true;
	public boolean skipFullscreenOnGameOver = false;
	public boolean skipSecondFullscreen = false;
	public boolean firstShowMasks = true;
	public int fullscreenSkipWin = 0;
	public int fullscreenAfterDead = -1;
	public int delayToFullscreen = 2;
	public int minSecondsToFullscreen = 90;
	public boolean showFullscreenShopQuit = true;
	public boolean showFullscreenWithSkin = false;
	public boolean newFullscreenTypeShow = true;
	public boolean newFullscreenIfTakeSkin = true;
	public boolean useNewMenu = true;
	public int magnetCharges = 2;
	public int activeMagnets = 0;
	public int spikeCharges = 1;
	public int activeSpikes = 0;
	public boolean tutorialShown = false;
	public boolean inGame = false;
	/**
	 * Star threshold needed for each mask, compared with totalStars by lastMaskForStars. Unlocking
	 * writes 0 or a caller-given value into an entry. Entries of 1000 are out of reach for the
	 * star totals the levels normally give.
	 */
	public int maskStars[] = {0, 3, 6, 9, 12, 15, 18, 21, 24, 27, 30, 33, 36, 39, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000};
	/**
	 * Gold price of each style. An entry of 0 or less marks the style as unlocked (see unlockStyle
	 * and loadStyleGolds).
	 */
	public int goldForStyle[] = {0, 1000, 2000, 3000, 4000, 5000, 6000, 7000};
	public int goldBonusPerStyle = 500;
	public boolean getSkinVideo = true;
	public boolean dontLogin = false;
	public boolean pendingLogin = false;
	/**
	 * Map from product id to listener. The same map object is handed to BillingObserver in
	 * initBilling, so listeners added later by addPurchaseListener are visible to the observer.
	 */
	Map<String,PurchaseListener> listeners = new HashMap<String, PurchaseListener>();
	public String lastMessage = null;
	public boolean endGameMessage = false;
	public boolean musicEnabled = false;
	private int levelType = 0;
	public boolean adsEnabled = true;
	public boolean unlockedAll = false;
	public int levelToPlay = 0;
	public int levelsPage = 0;
	TextLoader textTable;
	InputHandler inputHandler;
	Music menuMusic;
	Music gameMusic;
	/**
	 * True only when services were given to the constructor, and cleared if music loading fails in
	 * create. Every music method checks it before touching menuMusic or gameMusic.
	 */
	boolean audioReady = false;
	public int lives = 5;
	public int totalStars = 0;
	public int gold = 0;
	public int daysPlayed = 0;
	/**
	 * lastDayClaim and daysPlayed are compared in loadSettings to decide whether a new day
	 * advances the day counter.
	 */
	public int lastDayClaim = -1;
	public int lastDayConnect = -1;
	public int todayDayOfYear = -1;
	public int randomSkinPrice = 10000;
	public int goldForAds = 1000;
	public int maskActive = 0;
	public int pendingSkinIndex = -1;
	public int styleActive = 0;
	public int trialStyle = -1;
	/**
	 * Milliseconds needed to regenerate one life. The field starts at 10 minutes, but loadSettings
	 * replaces it with the saved value or with 5 minutes when no value is saved.
	 */
	public long livesRegenMs = 600000;
	/**
	 * Zero means no regeneration timer is running. Otherwise it holds the epoch milliseconds from
	 * which the next life is counted.
	 */
	public long livesTimestamp = 0;
	GameServices services;
	public boolean vibrateOn = true;
	public int points = 0;
	public int levelCount = 24;
	/**
	 * The three per-level arrays are allocated in the constructor with levelCount entries and are
	 * indexed by level number without bounds checks.
	 */
	private byte[] levelStars;
	private int[] levelScores;
	private float[] levelTimes;
	float totalLevelTime = 0;
	int languageId = 0;
	float elapsedTime = 0;
	long lastRemainingSeconds = 0;
	String livesTimerText = "";
	public GameServices.RewardListener rewardListener = null;

	/**
	 * Without services the game uses 60 levels and no music, and with services it uses 24.
	 * levelCount must be settled before the arrays are sized here, because the arrays never grow.
	 */
	public RunnerGame(GameServices services) {
		if (services == null) {
			levelCount = 60;
		}
		
		levelStars = new byte[levelCount];
		levelScores = new int[levelCount];
		levelTimes = new float[levelCount];


		if (services != null) {
			this.services = services;
			audioReady = true;
		}
	}
	
	/**
	 * A stored time of 0 means the level was never completed with a recorded time.
	 */
	public boolean hasLevelTime(int level) {
		return levelTimes[level] > 0;
	}
	
	public static void playSound(Sound soundFile) {
		if (soundEnabled && soundFile != null) {
			soundFile.play();
		}
	}
	
	public static void playSound(Sound soundFile, float volume) {
		if (soundEnabled && soundFile != null) {
			soundFile.play(volume);
		}
	}
	
	/**
	 * The sound-enabled check comes before the asset lookup so that nothing is looked up while
	 * sound is off.
	 */
	public static void playSoundByName(String name) {
		if (soundEnabled) {
			playSound(assetLoader.getSound(name));
		}
	}
	
	public static void playSoundByName(String name, float volume) {
		if (soundEnabled) {
			playSound(assetLoader.getSound(name), volume);
		}
	}
	
	/**
	 * Keeps the best result per level. The score keeps the highest value, the time keeps the
	 * lowest nonzero value, and the stars keep the highest value. points and totalStars are
	 * running sums: the old best is subtracted before the new one is added. For example, a level
	 * previously at 300 scored 450 adds 150 to points. Both level files are then rewritten and the
	 * total is submitted through reportScore.
	 */
	public void recordLevelResult(int level, int score, byte stars, float time) {
		if (score > levelScores[level]) {
			points -= levelScores[level];
			levelScores[level] = score;
			points += levelScores[level];
		}
		// A stored 0 means no time was recorded, so the first completion is always stored even
		// though any real time is larger than 0.
		if (levelTimes[level] == 0 || time < levelTimes[level]) {
			levelTimes[level] = time;
		}
		if (stars > levelStars[level]) {
			totalStars -= levelStars[level];
			levelStars[level] = stars;
			totalStars += levelStars[level];
		}
		
		reportScore("", points);
		saveLevelResults();
		saveLevelTimes();
	}

	/**
	 * File layout is an int count followed by, for each level, one byte of stars and one int
	 * score. At most levelCount entries are read, so a longer file is cut off. Each entry is added
	 * to points and totalStars, so this must run only once per session. On a read error the
	 * entries read so far are kept.
	 */
	void loadLevelResults() {
		DataInputStream din = null;
	    try {
	        FileHandle file = Gdx.files.local("ballLevels.stn");
	        if (file.exists()) {
	            din = new DataInputStream(file.read());
				int sz = din.readInt();
				for (int i = 0; i < sz && i < levelCount; i++) {
					levelStars[i] = din.readByte();
					levelScores[i] = din.readInt();
					points += levelScores[i];
					totalStars += levelStars[i];
				}
	        }
		} catch (Exception e) {
	        e.printStackTrace();
	   	} finally {
			if (din != null) {
				try {
					din.close();
				} catch (IOException e) {}
			}
		}
	}
	
	/**
	 * File layout is an int count followed by one float per level. Each time is also added to
	 * totalLevelTime.
	 */
	void loadLevelTimes() {
		DataInputStream din = null;
	    try {
	        FileHandle file = Gdx.files.local("ballLevelsTime.stn");
	        if (file.exists()) {
	            din = new DataInputStream(file.read());
				int sz = din.readInt();
				for (int i = 0; i < sz && i < levelCount; i++) {
					levelTimes[i] = din.readFloat();
					totalLevelTime += levelTimes[i];
				}
	        }
		} catch (Exception e) {
	        e.printStackTrace();
	   	} finally {
			if (din != null) {
				try {
					din.close();
				} catch (IOException e) {}
			}
		}
	}
	
	/**
	 * Makes the handler receive all libGDX input and catches the back key, so the handler sees
	 * back presses instead of the platform acting on them.
	 */
	public void setInputHandler(InputHandler inputHandler) {
		this.inputHandler = inputHandler;
		Gdx.input.setInputProcessor(inputHandler);
		Gdx.input.setCatchBackKey(true);
		
		ButtonState.setAllPressed(4, false);
	}

	public void reportError(Exception exception) {
		if (services != null) {
			services.logException(exception);
		}
	}

	/**
	 * Unlike the resume and stop methods, this one tolerates a null gameMusic.
	 */
	public void pauseGameMusic() {
		if (audioReady) {
			if (gameMusic != null && soundEnabled && musicEnabled) {
				if (gameMusic.isPlaying()) {
					gameMusic.pause();
				}
			}
		}
	}

	/**
	 * Needs gameMusic to be non-null whenever audio is ready and both sound flags are on. After
	 * disposeMusic, loadMusicIfNeeded must run first.
	 */
	public void resumeGameMusic() {
		if (audioReady) {
			if (soundEnabled && musicEnabled) {
				if (!gameMusic.isPlaying()) {
					gameMusic.play();
				}
			}
		}
	}
	
	public void resumeMenuMusic() {
		if (audioReady) {
			if (soundEnabled && musicEnabled) {
				if (!menuMusic.isPlaying()) {
					menuMusic.play();
				}
			}
		}
	}

	public int getLevelCount() {
		return levelCount;
	}

	/**
	 * The listener is stored before the purchase starts, so BillingObserver.handlePurchase can
	 * find it when the transaction returns. A second call with the same id replaces the earlier
	 * listener.
	 */
	public void addPurchaseListener(String sku, PurchaseListener listener) {
		listeners.put(sku, listener);
		billing.purchase(sku);

	}

	/**
	 * A saved total replaces the sum built from the level file, masks and styles only when it is
	 * positive. A missing or zero value keeps the computed sum.
	 */
	void loadPoints() {
		Preferences prefs = Gdx.app.getPreferences("settingsBall2");
		int savedPoints = prefs.getInteger("allpoints", 0);
		if (savedPoints > 0) {
			points = savedPoints;
		}
	}

	/**
	 * Must run before loadAssets, which picks textures by maskActive and styleActive, and before
	 * anything uses textTable. A language saved earlier takes priority over the device language.
	 */
	void loadSettings() {
		Preferences prefs = Gdx.app.getPreferences("settingsBall2");
		
		if (prefs.contains("languageNew")) {
			languageId = prefs.getInteger("languageNew", 1);
		} else {
			// choose language by device locale
			String lang = getDeviceLanguage();
			if (lang.startsWith("") || lang.startsWith("")) {
				languageId = 0;
			} else if (lang.startsWith("") || lang.startsWith("")) {
				languageId = 2;
			} else if (lang.startsWith("") || lang.startsWith("")) {
				languageId = 3;
			} else if (lang.startsWith("") || lang.startsWith("")) {
				languageId = 4;
			} else {
				languageId = 1;
			}
		}
		
		crossPromoShows = prefs.getInteger("showStartCrossPromo", 2);
		
		soundEnabled = prefs.getBoolean("sound", true);
		musicEnabled = prefs.getBoolean("music", true);
		levelType = prefs.getInteger("levelType", 0);
		levelsPage = prefs.getInteger("screenctive", 0);
		maskActive = prefs.getInteger("maskactive", 0);
		styleActive = prefs.getInteger("styleActive", 0);
		endGameMessage = prefs.getBoolean("endgamemessage2", false);
		adsEnabled = prefs.getBoolean("adsDisable", true);
		dontLogin = prefs.getBoolean("dontlogin", false);
		lives = prefs.getInteger("numLives", 5);
		livesTimestamp = prefs.getLong("timetolive", 0);
		firstRun = prefs.getBoolean("firstRunGame", true);
		firstRunToLevel0 = prefs.getBoolean("firstrunto0level", true);
		showSkinsFirst = prefs.getBoolean("firstshowaviableskins", true);
		skipFullscreen0and1 = prefs.getBoolean("skipfullscreen0and1", false);
		fullscreenSkipWin = prefs.getInteger("fullscreenskipwin", 0);
		fullscreenAfterDead = prefs.getInteger("fullscreenafterdead", -1);
		delayToFullscreen = prefs.getInteger("delaytofullscreen", 2); 
		minSecondsToFullscreen = prefs.getInteger("minSecondsTofullscreen", 90);
		showFullscreenShopQuit = prefs.getBoolean("showFullScreenShopQuit", true);
		showFullscreenWithSkin = prefs.getBoolean("showFullScreenWithSkin", true);
		firstShowMasks = prefs.getBoolean("firstShowMasks", true);
		skipFullscreenOnGameOver = prefs.getBoolean("skipfullscreenifgameover", false);
		skipSecondFullscreen = prefs.getBoolean("skipSecondFullscreen", true);
		newFullscreenTypeShow = prefs.getBoolean("newFullscreenTypeShow", true);
		newFullscreenIfTakeSkin = prefs.getBoolean("newFullscreenIfTakeSkin", true);
		useNewMenu = prefs.getBoolean("useNewMenu", true);
		livesRegenMs = prefs.getLong("needTime", 1000 * 60 * 5);
		getSkinVideo = prefs.getBoolean("getSkinVideo", true);
		unlockedAll = prefs.getBoolean("unlockedAll", false);
		freeDivHeart = prefs.getBoolean("freeDivHeart", true);
		freeRewardX2 = prefs.getBoolean("freeRewardX2", true);

		// Built after languageId is settled, because the loader is created for one language.
		textTable = new TextLoader((byte) languageId);

		gold = prefs.getInteger("gold", 0);
		goldForAds = prefs.getInteger("goldsForAds", 1000);
		daysPlayed = prefs.getInteger("numDaysPlayed", 0);
		lastDayConnect = prefs.getInteger("lastDayConnect", -1);
		lastDayClaim = prefs.getInteger("lastDayClaim", -1);
		// Stored values below 30 are raised to 90, not to 30. For example, a saved 20 becomes 90,
		// while 45 is kept.
		if (minSecondsToFullscreen < 30) {
			minSecondsToFullscreen = 30 * 3 ;
		}
		// The ad reward never starts below 1000 gold. grantAdReward then raises it in steps of
		// 200.
		if (goldForAds < 1000) {
			goldForAds = 1000;
		}

		// On a new day of the year (any change, including the wrap at year end), daysPlayed
		// advances only if the last claim matches the current count. For example, daysPlayed 3 and
		// lastDayClaim 3 give 4, while lastDayClaim 2 leaves it at 3. The daily values are then
		// saved.
		todayDayOfYear = new GregorianCalendar().get(Calendar.DAY_OF_YEAR);
		if (lastDayConnect != todayDayOfYear) {
			if (lastDayClaim == daysPlayed) {
				daysPlayed++;
			}
			saveDailyStats();
		}
		
		// Mask and style unlocks add their bonuses to points here. loadPoints may later replace
		// points with the saved total.
		loadMaskStars();
		loadStyleGolds();
	}

	/**
	 * Only saved values of 1 or less are accepted, so larger stored values leave the default
	 * threshold in place. Each mask above index 0 whose value is 0 adds the same bonus that
	 * unlockMask gives: 2000 for indexes above 13, otherwise index * 100. For example, mask 5 adds
	 * 500 and mask 15 adds 2000.
	 */
	void loadMaskStars() {
		Preferences prefs = Gdx.app.getPreferences("settingsBall2");
		for (int i = 0; i < maskStars.length; i++) {
			if (prefs.contains("starsForMask" + i)) {
				int stars = prefs.getInteger("starsForMask" + i);
				if (stars <= 1) {
					maskStars[i] = stars;
					if (i > 0) {
						if (i > 13) {
							if (maskStars[i] == 0) {
								points += 2000;
							}
						} else {
							if (maskStars[i] == 0) {
								points += i * 100;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Only saved prices of 0 or less are accepted, and they mark the style as unlocked. Each
	 * unlocked style above index 0 adds goldBonusPerStyle (500) to points.
	 */
	void loadStyleGolds() {
		Preferences prefs = Gdx.app.getPreferences("settingsBall2");
		for (int i = 0; i < goldForStyle.length; i++) {
			if (prefs.contains("goldForStyle" + i)) {
				int goldsLeft = prefs.getInteger("goldForStyle" + i);
				if (goldsLeft <= 0) {
					goldForStyle[i] = goldsLeft;
					if (i > 0) {
						points += goldBonusPerStyle;
					}
				}
			}
		}
	}

	/**
	 * Sets the static listener and then asks billing to restore earlier purchases.
	 * BillingObserver.handleRestore passes each restored transaction to this listener.
	 */
	public void setPurchaseListener(PurchaseListener listener) {
		purchaseListener = listener;
		billing.purchaseRestore();
	}

	/**
	 * The reward grows by 200 after each grant until it reaches 2000. Starting at 1000, successive
	 * grants pay 1000, 1200, 1400, 1600, 1800, then 2000 every time. Gold and the next reward are
	 * both saved.
	 */
	public void grantAdReward() {
		gold += goldForAds;
		if (goldForAds < 2000) {
			goldForAds += 200;
		}
		saveGold();
	}

	public void savePoints() {
		Preferences prefs = Gdx.app.getPreferences("settingsBall2");
		prefs.putInteger("allpoints", points);
		prefs.flush();
	}

	public void saveDailyStats() {
		Preferences prefs = Gdx.app.getPreferences("settingsBall2");
		prefs.putInteger("numDaysPlayed", daysPlayed);
		prefs.putInteger("lastDayConnect", lastDayConnect);
		prefs.putInteger("lastDayClaim", lastDayClaim);
		prefs.flush();
	}


	/**
	 * Also saves goldForAds, so the growing ad reward survives restarts.
	 */
	public void saveGold() {
		Preferences prefs = Gdx.app.getPreferences("settingsBall2");
		prefs.putInteger("gold", gold);
		prefs.putInteger("goldsForAds", goldForAds);
		prefs.flush();
	}

	/**
	 * Rewrites the whole file with the full array length and stars/score pairs, in the same order
	 * that loadLevelResults reads them.
	 */
	void saveLevelResults() {
		DataOutputStream out = null;
	    try {
	        FileHandle file = Gdx.files.local("ballLevels.stn");
	        out = new DataOutputStream(file.write(false));
			out.writeInt(levelStars.length);
			int i = 0;
			for (byte stars: levelStars) {
				out.writeByte(stars);
				out.writeInt(levelScores[i++]);
			}
		} catch (Exception e) {
	        e.printStackTrace();
	   	} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {}
			}
		}
	}
	
	/**
	 * Rewrites the whole file with the array length followed by every time, including zeros for
	 * levels without a time.
	 */
	void saveLevelTimes() {
		DataOutputStream out = null;
	    try {
	        FileHandle file = Gdx.files.local("ballLevelsTime.stn");
	        out = new DataOutputStream(file.write(false));
			out.writeInt(levelTimes.length);
			for (float time: levelTimes) {
				out.writeFloat(time);
			}
		} catch (Exception e) {
	        e.printStackTrace();
	   	} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {}
			}
		}
	}
	
	public void saveLives() {
		Preferences prefs = Gdx.app.getPreferences("settingsBall2");
		putLives(prefs);
		prefs.flush();
	}

	/**
	 * Starts the regeneration timer if lives are below 5 and no timer is running, so the saved
	 * timestamp is never 0 while lives are missing. It does not flush, so callers must call flush.
	 */
	public void putLives(Preferences prefs) {
		prefs.putInteger("numLives", lives);
		if (lives < 5 && livesTimestamp == 0) {
			livesTimestamp = System.currentTimeMillis();
		}
		prefs.putLong("timetolive", livesTimestamp);
	}

	public void saveFlags() {
		Preferences prefs = Gdx.app.getPreferences("settingsBall2");
		putFlags(prefs);
		prefs.flush();
	}

	/**
	 * Writes the ad-timing and first-run flags without flushing. Both saveFlags and saveSettings
	 * use it.
	 */
	void putFlags(Preferences prefs) {
		prefs.putBoolean("firstrunto0level", firstRunToLevel0);
		prefs.putBoolean("firstshowaviableskins", showSkinsFirst);
		prefs.putBoolean("skipfullscreen0and1", skipFullscreen0and1);
		prefs.putInteger("fullscreenskipwin", fullscreenSkipWin);
		prefs.putInteger("fullscreenafterdead", fullscreenAfterDead);
		prefs.putInteger("delaytofullscreen", delayToFullscreen);
		prefs.putBoolean("skipfullscreenifgameover", skipFullscreenOnGameOver);
		prefs.putBoolean("skipSecondFullscreen", skipSecondFullscreen);
		prefs.putBoolean("useNewMenu", useNewMenu);
		prefs.putLong("needTime", livesRegenMs);
		prefs.putBoolean("getSkinVideo", getSkinVideo);
		prefs.putInteger("minSecondsTofullscreen", minSecondsToFullscreen);
		prefs.putBoolean("showFullScreenShopQuit", showFullscreenShopQuit);
		prefs.putBoolean("showFullScreenWithSkin", showFullscreenWithSkin);
		prefs.putBoolean("newFullscreenTypeShow", newFullscreenTypeShow);
		prefs.putBoolean("newFullscreenIfTakeSkin", newFullscreenIfTakeSkin);
	}

	@Override
	public void create() {
		loadSettings();
		loadAssets();

		// Uses the long side over the short side, so the result is the same in portrait and
		// landscape. For example, 1080x1920 and 1920x1080 both give 1.7778.
		if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight()) {
			screenScale = (float) Gdx.graphics.getWidth()
					/ (float) Gdx.graphics.getHeight();
		} else {
			screenScale = (float) Gdx.graphics.getHeight()
					/ (float) Gdx.graphics.getWidth();
		}
		worldWidth = screenScale * 853;
		halfWorldWidth = worldWidth / 2;
		// Half of the fixed 853-unit world height.
		worldCenterY = 426.5f;
		spriteBatch = new SpriteBatch();
		worldCamera = new OrthographicCamera();
		uiCamera = new OrthographicCamera();

		worldCamera.setToOrtho(false, worldWidth, 853);
		uiCamera.setToOrtho(false, worldWidth, 853);

		// The world width is cut to a whole number before it is passed in, so the viewport can be
		// up to one unit narrower than the cameras.
		viewport = new FitViewport((int) worldWidth * 1f, 853,
				worldCamera);
		viewport.apply();
		// If either track fails to load, audio is turned off for the session and the error is
		// reported.
		if (audioReady) {
			try {
				menuMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/menuMusic.mp3"));
				menuMusic.setLooping(true);
				menuMusic.setVolume(0.3f);
				gameMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/gameMusic.mp3"));
				gameMusic.setLooping(true);
				gameMusic.setVolume(0.3f);
			} catch (Exception ex) {
				reportError(ex);
				audioReady = false;
			}
		}
		loadLevelResults();
		loadLevelTimes();
		loadPoints();

		gameLoop = new StateStack(this);
		
		if (services != null) {
			services.initAds(adsEnabled);
		}
	}

	public void saveSettings() {
		Preferences prefs = Gdx.app.getPreferences("settingsBall2");
		prefs.putInteger("languageNew", languageId);
		prefs.putBoolean("sound", soundEnabled);
		prefs.putBoolean("music", musicEnabled);
		prefs.putInteger("showStartCrossPromo", crossPromoShows);
		prefs.putInteger("levelType", levelType);
		prefs.putBoolean("adsDisable", adsEnabled);
		prefs.putInteger("screenctive", levelsPage);
		prefs.putBoolean("endgamemessage2", endGameMessage);
		prefs.putInteger("maskactive", maskActive);
		prefs.putBoolean("dontlogin", dontLogin);
		prefs.putBoolean("firstRunGame", firstRun);
		prefs.putBoolean("firstShowMasks", firstShowMasks);
		prefs.putBoolean("unlockedAll", unlockedAll);
		prefs.putInteger("styleActive", styleActive);
		prefs.putBoolean("freeDivHeart", freeDivHeart);
		prefs.putBoolean("freeRewardX2", freeRewardX2);
		putFlags(prefs);
		putLives(prefs);

		prefs.flush();
	}

	/**
	 * Only landscape sizes (width greater than height) are handled, and portrait sizes are
	 * ignored. worldWidth only grows. For example, after 1280x720 sets about 1516.4, a later
	 * 1024x768 gives 1.333 * 853 ≈ 1137, which is smaller, so 1516.4 is kept. Both cameras are
	 * recentred on the middle of the world. gameLoop must already exist, so this relies on create
	 * having run.
	 */
	@Override
	public void resize(int width, int height) {
		prepareResize();
		if (width > height) {
			screenScale = (float) width / (float) height;
			if (screenScale * 853 > worldWidth) {
				worldWidth = screenScale * 853;
				halfWorldWidth = worldWidth / 2;
				worldCenterY = 426.5f;
			}
			
			worldCamera.setToOrtho(false, worldWidth * 1f, 853);
			worldCamera.position.set(worldWidth / 2, 426.5f, 0);
			worldCamera.update();

			uiCamera.setToOrtho(false, worldWidth, 853);
			uiCamera.position.set(worldWidth / 2, 426.5f, 0);
			uiCamera.update();

			viewport.update(width * 1, height * 1, true);
			viewport.apply();
			gameLoop.resize(width, height);
		}
	}

	/**
	 * Writes every mask entry, including the default thresholds, under keys made from
	 * "starsForMask" plus the index.
	 */
	void saveMaskStars() {
		Preferences prefs = Gdx.app.getPreferences("settingsBall2");
		for (int i = 0; i < maskStars.length; i++) {
			prefs.putInteger("starsForMask" + i, maskStars[i]);
		}
		prefs.flush();
	}

	public void addGold(int amount) {
		gold += amount;
		saveGold();
	}

	void saveStyleGolds() {
		Preferences prefs = Gdx.app.getPreferences("settingsBall2");
		for (int i = 0; i < goldForStyle.length; i++) {
			prefs.putInteger("goldForStyle" + i, goldForStyle[i]);
		}
		prefs.flush();
	}

	/**
	 * Moves the actor 30 units left and back over 2 * duration, so it ends where it started. When
	 * rotate is true, a rotation of +12 and then -12 degrees runs at the same time as a separate
	 * action.
	 */
	public void wobbleActor(Actor actor, float duration, boolean rotate) {
		if (rotate) {
			SequenceAction seq2 = Actions.sequence();
			seq2.addAction(Actions.rotateBy(12, duration));
			seq2.addAction(Actions.rotateBy(-12, duration));
			actor.addAction((Actions.parallel(seq2)));
		}

		SequenceAction seq = Actions.sequence();
		seq.addAction(Actions.moveBy(-30, 0, duration));
		seq.addAction(Actions.moveBy(30, 0, duration));
		actor.addAction((Actions.parallel(seq)));
	}

	/**
	 * Changes the language for the current session only. saveSettings must be called to keep it.
	 */
	public void setLanguage(int languageId) {
		this.languageId = languageId;
		textTable = new TextLoader((byte) languageId);

	}

	/**
	 * The batch is disposed in its own try block, so a failure there does not skip the assets. In
	 * the second block the first failure skips the disposals that follow it.
	 */
	@Override
	public void dispose() {
		try {
			spriteBatch.dispose();
		} catch (Exception e) {
			reportError(e);
		}
		try {
			assetLoader.disposeAll();
			disposeMusic();
			senseiFont.dispose();
			arialBlackFont.dispose();
			railwayFont.dispose();
			
		} catch (Exception e) {
			reportError(e);
		}

	}

	/**
	 * Moves the actor down and up twice by the same amount, for no net movement. With once false,
	 * the sequence repeats until the actor's actions are cleared.
	 */
	public void shakeActor(Actor target, float amount, boolean once,
			float time) {
		SequenceAction seq = Actions.sequence();
		seq.addAction(Actions.moveBy(0, -amount, time));
		seq.addAction(Actions.moveBy(0, amount, time));
		seq.addAction(Actions.moveBy(0, -amount, time));
		seq.addAction(Actions.moveBy(0, amount, time));

		if (once) {
			target.addAction((Actions.parallel(seq)));
		} else {
			target.addAction((Actions.forever(seq)));
		}
	}

	/**
	 * Shrinks and restores the vertical scale twice by 0.02, for no net change over 4 * duration.
	 */
	public void pulseActor(Actor actor, float duration) {
		SequenceAction seq = Actions.sequence();
		seq.addAction(Actions.scaleBy(0, -0.02f, duration));
		seq.addAction(Actions.scaleBy(0, 0.02f, duration));
		seq.addAction(Actions.scaleBy(0, -0.02f, duration));
		seq.addAction(Actions.scaleBy(0, 0.02f, duration));
		actor.addAction((Actions.parallel(seq)));
	}

	/**
	 * With a place it asks services.requestInterstitial, and without one it asks
	 * services.showInterstitial. The event is tracked only when the call reports success. The
	 * method returns false whenever ads are off or there are no services.
	 */
	public boolean showInterstitialAd(String place) {
		if (adsEnabled && services != null) {
			boolean done = false;
			if (place != null) {
				done = services.requestInterstitial(place);	
			} else {
				done = services.showInterstitial();
			}
			if (done) {
				trackEvent("runnerball2", "showFullScreen", "showFullScreen");
			}
			return done;
		}
		return false;
	}

	/**
	 * gdx-pay observer. Restored transactions go to the static RunnerGame.purchaseListener, new
	 * purchases go to the listener registered for their identifier, and errors and cancels are
	 * only logged.
	 */
	public static class BillingObserver implements PurchaseObserver {
		Map<String,PurchaseListener> listeners;
		/**
		 * Writes the static purchaseListener field, so building an observer replaces the listener
		 * used for restores.
		 */
		public BillingObserver(PurchaseListener purchaseListener,
				Map<String, PurchaseListener> listeners2) {
			RunnerGame.purchaseListener = purchaseListener;
			listeners = listeners2;
		}

		@Override
		public void handleInstall() {
			Gdx.app.log("billing", "handleInstall");
		}


		@Override
		public void handleRestore(Transaction[] purchase) {
			// A null array is ignored. Without a listener, restored transactions are dropped.
			if (purchase == null) return;
			for (Transaction trans: purchase) {
				if (purchaseListener != null) {
					purchaseListener.onPurchase(trans);
				}
			}
		}

		@Override
		public void handleRestoreError(Throwable e) {
			Gdx.app.log("billing", "handleRestoreError");
		}

		@Override
		public void handlePurchaseError(Throwable e) {
			Gdx.app.log("billing", "handlePurchaseError");
		}

		@Override
		public void handleInstallError(Throwable e) {
			Gdx.app.log("billing", "handleInstallError");
		}

		@Override
		public void handlePurchaseCanceled() {
			Gdx.app.log("billing", "handlePurchaseCanceled");
		}

		@Override
		public void handlePurchase(Transaction purchase) {
			// Purchases with no registered listener are ignored. The listener stays in the map
			// after use.
			if (listeners.containsKey(purchase.getIdentifier())) {
				listeners.get(purchase.getIdentifier()).onPurchase(purchase);
			}
		}
	}

	/**
	 * Maps a product id to its effect and saves the result. The ad-free products turn ads off, and
	 * the larger ones also unlock everything. The special pack adds 100000 gold, and the gold pack
	 * adds 50000. The gold pack is matched against goldPackPrefix, which initBilling sets to the
	 * full identifier outside iOS. The method returns false for every input.
	 */
	public  boolean handlePurchase(Transaction transaction) {
		if (transaction.getIdentifier().equals(disableAdsSimpleId)) {
			adsEnabled = false;
			refreshAd();
			saveSettings();
		} else if (transaction.getIdentifier().equals(disableAdsId)) {
			adsEnabled = false;
			unlockedAll = true;
			refreshAd();
			saveSettings();
		} else if (transaction.getIdentifier().equals(specialPackId)) {
			adsEnabled = false;
			unlockedAll = true;
			gold += 100000;
			refreshAd();
			saveGold();
			saveSettings();
		} else if (transaction.getIdentifier().equals(goldPackPrefix)) {
			gold += 50000;
			saveGold();
		}
		return false;
	}

	public void showLeaderboard(String leaderboard) {
		if (services != null) {
			services.showLeaderboard(leaderboard);
		}
	}

	/**
	 * Each full regeneration period since livesTimestamp adds one life and moves the timestamp
	 * forward by one period, so the leftover time carries over. Lives are capped at 5, and the
	 * timer is cleared when they reach 5. For example, with 300000 ms per life and 650000 ms
	 * elapsed, 2 lives are added, 50000 ms remain, and the wait is 250 s, shown as "04:10". An
	 * elapsed time exactly equal to the period does not count yet, because the comparison is
	 * strict.
	 */
	public boolean updateLives(float delta) {
		if (lives < 5 && livesTimestamp == 0) {
			livesTimestamp = System.currentTimeMillis();
			saveLives();
		}
		boolean livesUpdated = false;
		if (livesTimestamp > 0) {
			if (lives < 5) {
				long elapsedMillis = System.currentTimeMillis() - livesTimestamp;
				while (elapsedMillis > livesRegenMs) {
					elapsedMillis -= livesRegenMs;
					livesTimestamp += livesRegenMs;
					lives++;
					livesUpdated = true;
					
					if (lives >= 5) {
						lives = 5;
						livesUpdated = true;
						break;	
					}
				}
				
				if (livesUpdated) {
					if (lives == 5) {
						livesTimestamp = 0;
					}
					saveLives();
				}
				
				if (lives < 5) {
					if (lastRemainingSeconds == 0
					|| (elapsedMillis - lastRemainingSeconds) > 1000) {
						// Converts the remaining wait into whole minutes and seconds for an mm:ss
						// string. For example, 125000 ms gives 125 s, which is 2 min 5 s, shown as
						// "02:05".
						long timeToWaitMillis = livesRegenMs - elapsedMillis;
						long seconds = timeToWaitMillis / 1000;
						long minutes = seconds / 60;
						long actualSeconds = seconds - minutes * 60;

						livesTimerText = "";
						if (minutes < 10) {
							livesTimerText += "0" + minutes + ":";
						} else {
							livesTimerText += minutes + ":";
						}
						if (actualSeconds < 10) {
							livesTimerText += "0" + actualSeconds;
						} else {
							livesTimerText += actualSeconds;
						}
						lastRemainingSeconds = seconds;
					}
				}
			} else {
				// With full lives the timer and the text throttle are reset, so a later loss of a
				// life starts a new countdown.
				lastRemainingSeconds = 0;
				livesTimestamp = 0;
			}
		}
		return livesUpdated;
	}

	/**
	 * Clears the pending flag before handing the callback to services and switching accounts.
	 */
	public void signIn(GameServices.SignInCallback callback) {
		pendingLogin = false;
		if (services != null) {
			services.setSignInCallback(callback);
			services.switchAccount();
		}
	}

	/**
	 * Needs gameMusic to be non-null whenever audio is ready. After disposeMusic,
	 * loadMusicIfNeeded must run first.
	 */
	public void stopGameMusic() {
		if (audioReady) {
			if (gameMusic.isPlaying()) {
				gameMusic.stop();
			}
		}
	}

	public void stopMenuMusic() {
		if (audioReady) {
			if (menuMusic.isPlaying()) {
				menuMusic.stop();
			}
		}
	}

	/**
	 * Saves points locally before submitting, so the total is kept even without services.
	 */
	public void reportScore(String scoreId, int score) {
		savePoints();

		if (services != null) {
			services.submitScore(scoreId, score);
		}
	}

	/**
	 * Returns an empty string when there are no services.
	 */
	public String getDeviceLanguage() {
		if (services != null) {
			return services.getLanguage();
		} else {
			return "";
		}
			
	}

	/**
	 * Base listener that does nothing. Callers override onPurchase to react to a transaction.
	 */
	public static class PurchaseListener {
		public void onPurchase(Transaction transaction) {}
	}

	/**
	 * Marks the mask as unlocked and adds the same bonus that loadMaskStars gives: 2000 above
	 * index 13, otherwise mask * 100. The bonus is added on every call, even for a mask already
	 * unlocked.
	 */
	public void resetMaskStars(int mask) {
		maskStars[mask] = 0;
		if (mask > 13) {
			points += 2000;
		} else {
			points += mask * 100;
		}
		saveMaskStars();
		reportScore("", points);
	}

	/**
	 * Same bonus as resetMaskStars, but it stores the given stars value. loadMaskStars keeps that
	 * value on the next start only if it is 1 or less.
	 */
	public void unlockMask(int mask, int stars) {
		maskStars[mask] = stars;
		if (mask > 13) {
			points += 2000;
		} else {
			points += mask * 100;
		}
		saveMaskStars();
		reportScore("", points);
	}

	/**
	 * Returns the index just before the first threshold that totalStars has not reached. For
	 * example, with 10 stars and thresholds 0, 3, 6, 9, 12 the first one above 10 is at index 4,
	 * so it returns 3. If no threshold is above totalStars it returns 0. Unlocked masks set to 0
	 * or 1 never stop the scan.
	 */
	public int lastMaskForStars() {
		for (int i = 1; i < maskStars.length; i++) {
			if (totalStars < maskStars[i]) {
				return i - 1;
			}
		}
		return 0;
	}

	public final int getMaskStars(int index) {
		return maskStars[index];
	}

	public byte getLevelStars(int level) {
		return levelStars[level];
	}

	public int getLevelScore(int level) {
		return levelScores[level];
	}

	/**
	 * Marks the style as paid, adds the 500-point style bonus, and saves and reports the new
	 * total.
	 */
	public void unlockStyle(int style) {
		goldForStyle[style] = 0;
		points += goldBonusPerStyle;
		saveStyleGolds();
		reportScore("", points);
	}
	
	/**
	 * Acts only when menuMusic exists. Both tracks are set to null so that loadMusicIfNeeded can
	 * create them again.
	 */
	public void disposeMusic() {
		if (audioReady && menuMusic != null) {
			menuMusic.stop();
			menuMusic.dispose();
			if (gameMusic != null) {
				gameMusic.stop();
				gameMusic.dispose();
			}
			menuMusic = null;
			gameMusic = null;
		}
	}
	
	/**
	 * Keeps only digits, '.' and ','. For example, "US$4.99" becomes "4.99", and "1 299,00 ₽"
	 * becomes "1299,00".
	 */
	String extractNumber(String text) {
		String number = "";
		for (int i = 0; i < text.length(); i++) {
			char symbol = text.charAt(i);
			if (Character.isDigit(symbol)) {
				number += symbol;
			} else if (symbol == '.') {
				number += symbol;
			} else if (symbol == ',') {
				number += symbol;
			}
		}

		return number;
	}

	/**
	 * Returns false only for ids 12, 13 and 22.
	 */
	public static boolean isStandardBall(int ballId) {
		return (ballId < 12 || ballId > 13) && ballId != 22;
	}
	
	/**
	 * Ids other than 16, 18, 19, 21 and 24 get 0.
	 */
	public static float getBallOffset(int ballId) {
		if (ballId == 16) {
			return 0.14f;
		} else if (ballId == 18) {
			return -0.04f;
		} else if (ballId == 19) {
			return 0.02f;
		} else if (ballId == 21) {
			return -0.03f;
		} else if (ballId == 24) {
			return 0.12f;
		}
		return 0;
	}
	

	/**
	 * The first two textures are loaded at once by finishLoading. The rest are only queued and
	 * load bit by bit from render through updateTimed. The ball texture is chosen by maskActive,
	 * so loadSettings must have run. The three fonts load synchronously and get linear filtering
	 * so they stay smooth when scaled.
	 */
	void loadAssets() {
		assetLoader = new AssetCache();

		assetLoader.queueTexture("backgrounds/LogoMaket.png", "logo");
		assetLoader.queueTexture("slider_fill_middle_green.png", "slidermiddle");
		assetLoader.finishLoading();
		assetLoader.queueTexture("backgrounds/menuback.jpg", "levelsback");
		
		assetLoader.queueTexture("triangle.png", "triangle");
		assetLoader.queueTexture("ballText.png", "allText");
		assetLoader.queueTexture("mainMenuRes/windowMaket.png", "stwindow");
		assetLoader.queueTexture("mainMenuRes/settingsMaket.png", "settingswindow");
		assetLoader.queueTexture("mainMenuRes/shopWindow.png", "shopWindow");
		assetLoader.queueTexture("balls/ball_" + maskActive + ".png", "ballActive");
		// A style of 0 means no style, so no style texture is requested.
		if (styleActive > 0) {
			assetLoader.reload("balls/style_" + styleActive + ".png", "styleActive");	
		}
		assetLoader.queueTexture("balls/facePart.png",	"facePart");
		assetLoader.queueTexture("balls/runnerSpike.png",	"spike");
		assetLoader.queueTexture("balls/ballsPresent.png",	"ballspresent");
		assetLoader.queueTexture("balls/ballsPresentStar.png",	"ballspresentStar");
		assetLoader.queueTexture("balls/faces.png", "faces");
		assetLoader.queueTexture("balls/faceIdle128.png", "faceIdle");
		assetLoader.queueTexture("beachball.png",	"beachball");
		assetLoader.queueTexture("moneta.png", "moneta");
		assetLoader.queueTexture("jumpAnimation.png", "jump");
		assetLoader.queueTexture("health2.png", "health");
		assetLoader.queueTexture("heartDiv.png", "heartDiv");
		assetLoader.queueTexture("gameliverect.png", "gameliverect");
		assetLoader.queueTexture("gameOverMaket.png", "gameOverMaket");
		assetLoader.queueTexture("mainMenuRes/OneLevelMaket.png", "OneLevelMaket");
		assetLoader.queueTexture("video.png", "video");
		assetLoader.queueTexture("magnet.png", "magnet");
		assetLoader.queueTexture("starprogress.png", "starprogress");
		assetLoader.queueTexture("smoke.png", "smoke");
		assetLoader.queueTexture("runnerSpikeIcon.png", "spikeIcon");
		assetLoader.queueTexture("ratingicon.png", "ratingicon");
		assetLoader.queueTexture("checkpoint.png", "checkpoint");
		assetLoader.queueTexture("finishflag.png", "finishflag");
		assetLoader.queueTexture("langflags.png", "langflags");
		assetLoader.queueTexture("fadeback.png", "fadeback");
		assetLoader.queueTexture("mainMenuRes/goldpurchase.png", "goldpurchase");
		assetLoader.queueTexture("mainMenuRes/playGamesIcon.png", "playGamesIcon");
		assetLoader.queueTexture("mainMenuRes/ratingicon.png", "ratingicon");
		assetLoader.queueTexture("mainMenuRes/gold_coin.png", "goldicon");
		assetLoader.queueTexture("mainMenuRes/calendar.png", "calendar");
		assetLoader.queueTexture("backgrounds/foreground_mountain_0.png", "foreground_mountain_0");
		assetLoader.queueTexture("backgrounds/foreground_mountain_1.png", "foreground_mountain_1");
		assetLoader.queueTexture("backgrounds/foreground_mountain_2.png", "foreground_mountain_2");
		assetLoader.queueTexture("backgrounds/sun.png", "sun");
		assetLoader.queueTexture("backgrounds/sky.png", "sky");
		
		// Queues cloud_01 to cloud_03 under the names cloud_1 to cloud_3.
		for (int i = 1; i < 4; i++) {
			assetLoader.queueTexture("backgrounds/cloud_0" + i + ".png", "cloud_" + i);
		}

		assetLoader.queueTexture("spikeanimation.png", "spikeAnimation");
		assetLoader.queueTexture("mainMenuRes/darkBall.png", "darkBall");
		assetLoader.queueTexture("mainMenuRes/basket.png", "basket");
		assetLoader.queueTexture("newSkinWindow.png", "newSkinWindow");
		assetLoader.queueTexture("take2liveWindow.png",	"take2liveWindow");
		assetLoader.queueTexture("mainMenuRes/DailyRewardMaket.png", "DailyRewardMaket");
		assetLoader.queueTexture("guibuttons.png", "guibuttons");
		assetLoader.queueTexture("panel.png", "panel");
		assetLoader.queueTexture("panelButton.png", "panelButton");
		assetLoader.queueTexture("panelButtonWhite.png", "panelButtonWhite");
		assetLoader.queueTexture("maps/summerTile128.png", "maps/summerTile128.png");
		assetLoader.queueTexture("backgrounds/far_mountains.png", "far_mountains");
		assetLoader.queueTexture("lock.png", "lock");
		assetLoader.queueTexture("star.png", "star");
		assetLoader.queueTexture("starIcon.png", "starIcon");
		assetLoader.queueTexture("masks.png", "masks");
		assetLoader.queueTexture("pausePlay.png", "pausePlay");
		assetLoader.queueTexture("sparkle.png", "sparkle");


		assetLoader.queueTexture("tiles.png",	"tiles");
		assetLoader.queueTexture("spider.png", "spider");
		assetLoader.queueTexture("destroy.png", "destroy");
		assetLoader.queueTexture("button.png", "button");
		assetLoader.queueTexture("levelsButtons.png", "levelsButtons");
		assetLoader.queueTexture("luckyspin.png", "luckyspin");
		assetLoader.queueTexture("spinicon.png", "spinicon");
		assetLoader.queueTexture("mainMenuRes/videoIcon.png", "videoIcon");

		crossPromo = new CrossPromo(this);

		assetLoader.queueSound("sounds/spin.mp3", "spin"); 
		assetLoader.queueSound("sounds/winner.mp3", "winner");
		assetLoader.queueSound("sounds/fail.mp3", "fail");
		assetLoader.queueSound("sounds/failRound.mp3", "failround");
		assetLoader.queueSound("sounds/changeScreen.mp3", "changescreen");
		assetLoader.queueSound("sounds/jump.mp3", "jump");
		assetLoader.queueSound("sounds/jumpspring.mp3", "jumpspring");
		assetLoader.queueSound("sounds/moneta.mp3", "moneta");
		assetLoader.queueSound("sounds/vylet.mp3", "vilet");
		assetLoader.queueSound("sounds/openmenu.mp3", "openmenu");
		assetLoader.queueSound("sounds/balloon.mp3", "balloon");
		assetLoader.queueSound("sounds/ups.mp3",	"ups");
		assetLoader.queueSound("sounds/checkpoint.mp3", "checkpoint");
		assetLoader.queueSound("sounds/star.mp3", "star");
		assetLoader.queueSound("sounds/extralive.mp3", "extralive");

		senseiFont = new BitmapFont(Gdx.files.internal("fonts/sensei.fnt"));
		senseiFont.getData().setScale(1.0f, 1.0f);
		for (TextureRegion region : senseiFont.getRegions()) {
			region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
		arialBlackFont = new BitmapFont(Gdx.files.internal("fonts/arialBlack.fnt"));
		for (TextureRegion region : arialBlackFont.getRegions()) {
			region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
		
		railwayFont = new BitmapFont(Gdx.files.internal("fonts/railway.fnt"));
		for (TextureRegion region : railwayFont.getRegions()) {
			region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
	}

	/**
	 * Creates the tracks again only when music is on and they were disposed, such as after
	 * disposeMusic.
	 */
	public void loadMusicIfNeeded() {
		if (audioReady) {
			if (musicEnabled && menuMusic == null) {
				menuMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/menuMusic.mp3"));
				menuMusic.setLooping(true);
				menuMusic.setVolume(0.3f);
				gameMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/gameMusic.mp3"));
				gameMusic.setLooping(true);
				gameMusic.setVolume(0.3f);
			}
		}
	}
	
	/**
	 * Hands the current rewardListener, which may be null, to the services.
	 */
	public void refreshAd() {
		if (services != null) {
			services.setRewardListener(rewardListener);		
		}
	}
	
	public void showToast(String message) {
		if (services != null) {
			services.showToast(message);
		}
	}
	
	public void showBanner() {
		if (adsEnabled && services != null) {
			services.showBanner(false);
		} 
	}
	
	/**
	 * Returns null when billing is absent or the product information is unavailable. Otherwise it
	 * returns the extracted number plus the currency code; for example, "US$4.99" with USD gives
	 * "4.99 USD".
	 */
	public String getPriceText(String id) {
		if (billing == null) {
			return null;
		}
		
		Information info = billing.getInformation(id);
		
		if (info == null || info.equals(Information.UNAVAILABLE)) {
			return null;
		}
		
		return extractNumber(info.getLocalPricing()) + " " + info.getPriceCurrencyCode();
	}
	
	/**
	 * Commas become dots before parsing, so "4,99" gives 4.99. A price with both separators, such
	 * as "1,299.00", becomes "1.299.00", fails to parse, is logged as an event, and returns 0.
	 */
	public float getPriceValue(String id) {
		if (billing == null) {
			return 0;
		}
		
		Information info = billing.getInformation(id);
		
		if (info == null || info.equals(Information.UNAVAILABLE)) {
			return 0;
		}
		String extracted = extractNumber(info.getLocalPricing());
		extracted = extracted.replace(",", ".");
		try {
			return Float.valueOf(extracted);
		} catch (Exception e) {
			trackEvent("runnerball2", extracted, extracted);
			return 0;
		}
	}
	
	/**
	 * Returns a space followed by the currency code, or null in the same cases as getPriceText.
	 */
	public String getCurrencySuffix(String id) {
		if (billing == null) {
			return null;
		}
		
		Information info = billing.getInformation(id);
		
		if (info == null || info.equals(Information.UNAVAILABLE)) {
			return null;
		}
		
		String suffix = "";
		info.getLocalPricing();
		suffix += " " + info.getPriceCurrencyCode();
		return suffix;
	}

	/**
	 * Returns the first text for the id, or the placeholder "strNotFound" when the id has no
	 * texts.
	 */
	public String getLocalizedString(String textId) {
		List<String> texts = getTexts(textId);
		if (texts != null && texts.size() > 0) {
			return texts.get(0);
		}
		return "strNotFound";
	}
	
	public void showRewardAd() {
		if (services != null) {
			services.showRewardAd(null);	
		}
	}
	
	public void showRewardAd(GameServices.RewardListener listener) {
		if (services != null) {
			services.showRewardAd(listener);	
		}
	}
	
	public void registerRewardListener() {
		if (services != null) {
			services.registerRewardListener(rewardListener);	
		}
	}
	
	/**
	 * Outside iOS, goldPackPrefix becomes the full gold-pack identifier, which handlePurchase
	 * matches exactly. The gold pack is registered as consumable and the other three as
	 * entitlements. The install happens only when billing is non-null, and nothing in this class
	 * assigns billing.
	 */
	public void initBilling() {
		PurchaseManagerConfig iab = new PurchaseManagerConfig();
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			disableAdsId += "";
			disableAdsSimpleId += "";
			specialPackId += "";
			goldPackPrefix += "";
		} else {
			goldPackPrefix = "com.gold.runner.50000";
		}
		
		iab.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier(disableAdsId));
		iab.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier(disableAdsSimpleId));
		iab.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier(specialPackId));
		iab.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(goldPackPrefix));
		
		if (billing != null) {
			billing.install(new BillingObserver(purchaseListener, listeners), iab, true);
		}
	}
	
	public boolean isRewardedAdReady() {
		if (services != null) {
			return services.isRewardedAdReady();
		}

		return false;
	}

	public int getLanguage() {
		return languageId;
	}
	
	@Override
	public void pause() {
		// Pause can arrive before create has built the state stack, so the null check is needed.
		if (gameLoop != null) {
			gameLoop.pause();
		}
	}
	
	@Override
	public void resume() {
		
	}
	
	public OrthographicCamera getWorldCamera() {
		return worldCamera;
	}
	
	public OrthographicCamera getUiCamera() {
		return uiCamera;
	}
	
	public SpriteBatch getBatch() {
		return spriteBatch;
	}
	
	public List<String> getTexts(String textId) {
		return textTable.getTexts(textId);
	}

	public Texture getTexture(String name) {
		return assetLoader.getTexture(name);
	}
	
	public void hideBanner() {
		if (services != null) {
			services.hideBanner();
		}
	}

	public String getLivesTimerText() {
		return livesTimerText;
	}
	/**
	 * Called at the start of resize before any size handling. It is empty here.
	 */
	public void prepareResize() {
	}
	
	@Override
	public void render() {
		// For the first half second no assets are loaded in the background. After that, each frame
		// advances loading through updateTimed, so textures that are only queued become ready over
		// later frames.
		if (elapsedTime > 0.5f) {
			assetLoader.updateTimed();
		} else {
			elapsedTime += Gdx.graphics.getDeltaTime();
		}
		
		gameLoop.updateCurrentState(Gdx.graphics.getDeltaTime());
		gameLoop.renderCurrentState();

		// Called after the current state has updated and rendered for this frame.
		ButtonState.savePrevious();
	}

	public void trackEvent(String imageName, String fullText, String eventName) {
		if (services != null) {
			services.logEvent(imageName, fullText, eventName);
		}
	}

	
}
