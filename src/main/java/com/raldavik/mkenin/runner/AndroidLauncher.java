/*
 * Hosts the libGDX game as an Android activity and implements the GameServices bridge the game
 * calls for ads, Google Play Games sign-in and leaderboards, analytics, crash reporting and
 * toasts. onCreate builds and starts RunnerGame, fetches remote config into the game's flags, and
 * prepares the Yandex rewarded ad plus, when the game has ads enabled, the Yandex interstitial.
 * initAds must run before showRewardAd, showInterstitial or registerRewardListener, because those
 * read the CAS adManager it creates without a null check. CAS is tried first and Yandex is the
 * fallback. Every sign-in path ends in onSignInSuccess, which notifies signInCallback.
 */
package com.raldavik.mkenin.runner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.cleversolutions.ads.AdCallback;
import com.cleversolutions.ads.Ad;
import com.cleversolutions.ads.AdManager;
import com.cleversolutions.ads.android.CAS;
import com.cleversolutions.ads.android.CASBannerView;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.raldavik.mkenin.redball.runnerball2.R;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;

import java.util.Locale;

public class AndroidLauncher extends AndroidApplication implements GameServices {
	/**
	 * Set in onCreate; stays null if getting the instance threw, and then logEvent does nothing.
	 */
	private FirebaseAnalytics analytics = null;

	/**
	 * Yandex rewarded ad, the single AdRequest reused for every Yandex load, and the Yandex
	 * interstitial, which is created only when the game has ads enabled.
	 */
	RewardedAd rewardedAd;
	AdRequest adRequest;
	InterstitialAd interstitialAd;
	/**
	 * Both are created by initAds; bannerView stays null when ads are disabled.
	 */
	CASBannerView bannerView;
	AdManager adManager;

	/**
	 * onActivityResult matches this code to pick out the interactive sign-in result.
	 */
	final private int signInRequestCode = 90003;
	/**
	 * submitScore uses this only as a signed-in flag and takes the account itself from
	 * GoogleSignIn.
	 */
	GoogleSignInAccount signInAccount = null;
	FirebaseRemoteConfig remoteConfig;
	/**
	 * Set to true when interactive sign-in returns an error.
	 */
	boolean signInFailed = false;

	/**
	 * rewardListener is told when a rewarded ad becomes ready. primaryRewardListener is set by
	 * showRewardAd(listener) and takes precedence when a reward is delivered. It is not reset
	 * after a reward.
	 */
	public RewardListener rewardListener = null;
	public RewardListener primaryRewardListener = null;
	FirebaseCrashlytics crashlytics = null;
	RunnerGame gameCore = null;

	public SignInCallback signInCallback = null;
	/**
	 * When true, showBanner returns at once.
	 */
	boolean bannerDisabled = false;
	boolean pendingShow = false;
	boolean adsLoaded = false;
	long lastRewardTime = 0;

	/**
	 * With an account, signs out and forces the interactive picker; signOut is asynchronous, so
	 * the picker may open before sign-out completes.
	 */
	@Override
	public void switchAccount() {
		if (signInAccount != null) {
			signOut();
			signInAccount = null;
			startSignInIntent();
		}
		else startSilentSignIn();
	}

	@Override
	public void hideBanner() {
		// Returns early when no banner exists or it is already hidden. The visibility change is
		// posted through handler instead of made on the caller's thread.
		if (bannerView == null)
			return;
		if (bannerView.getVisibility() == View.INVISIBLE)
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Checked again because the posted runnable runs later.
				if (bannerView != null) {
					bannerView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void showBanner(boolean permanent) {
		if (bannerDisabled)
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (bannerView != null) {
					FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					adParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
					bannerView.setLayoutParams(adParams);
					bannerView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Runs only after a successful fetchAndActivate and copies each remote value into a RunnerGame
	 * field. Long values are narrowed to int by the casts. saveFlags then persists the result.
	 */
	void applyRemoteConfig() {
		gameCore.firstRunToLevel0 = remoteConfig.getBoolean("firstrunto0level");
		gameCore.showSkinsFirst = remoteConfig.getBoolean("firstshowaviableskins");
		gameCore.skipFullscreen0and1 = remoteConfig.getBoolean("skipfullscreen0and1");
		gameCore.fullscreenSkipWin = (int)remoteConfig.getLong("fullscreenskipwin");
		gameCore.fullscreenAfterDead = (int)remoteConfig.getLong("fullscreenafterdead");
		gameCore.delayToFullscreen = (int)remoteConfig.getLong("delaytofullscreen");
		gameCore.skipFullscreenOnGameOver = remoteConfig.getBoolean("skipfullscreenifgameover");
		gameCore.skipSecondFullscreen = remoteConfig.getBoolean("skipSecondFullscreen");
		gameCore.minSecondsToFullscreen = (int)remoteConfig.getLong("minSecondsTofullscreen");
		gameCore.showFullscreenShopQuit = remoteConfig.getBoolean("showFullScreenShopQuit");
		gameCore.showFullscreenWithSkin = remoteConfig.getBoolean("showFullScreenWithSkin");
		gameCore.useNewMenu = remoteConfig.getBoolean("useNewMenu");
		// secondtolive holds seconds, so it is scaled to milliseconds.
		gameCore.livesRegenMs = remoteConfig.getLong("secondtolive") * 1000;
		gameCore.getSkinVideo = remoteConfig.getBoolean("getSkinVideo");
		gameCore.newFullscreenTypeShow = remoteConfig.getBoolean("newFullscreenTypeShow");
		gameCore.newFullscreenIfTakeSkin = remoteConfig.getBoolean("newFullscreenIfTakeSkin");
		// Values under 120000 ms become 600000 ms. For example, secondtolive 60 gives 60000 ms,
		// which is replaced by ten minutes. A key missing from the config reads as 0 and also ends
		// up at ten minutes.
		if (gameCore.livesRegenMs < 1000 * 60 * 2) // 2 минуты
			gameCore.livesRegenMs = 1000 * 60 * 10;
		gameCore.saveFlags();
	}

	@Override
	public void showRewardAd(RewardListener listener) {
		// The stored listener keeps precedence over rewardListener for this and all later rewards.
		this.primaryRewardListener = listener;
		showRewardAd();
	}

	// Shows a CAS rewarded ad if ready, otherwise falls back to the Yandex rewarded ad
	public void showRewardAd() {
		// When CAS has nothing ready and the Yandex ad is not loaded, this call only starts a load
		// and shows nothing; the caller gets no signal.
		if (adManager.isRewardedReady()) {

			// onShown logs an analytics ad impression, and onComplete delivers the reward. The
			// remaining callbacks are empty.
			AdCallback callback =
					new AdCallback() {
						@Override
						public void onShown(@NonNull Ad ad) {
							logEvent("runnerball2", "showReward", "showReward");
							Bundle params = new Bundle();
							params.putString(FirebaseAnalytics.Param.AD_PLATFORM, ad.getNetworkName());
							params.putString(FirebaseAnalytics.Param.AD_SOURCE, ad.getNetworkName());
							params.putString(FirebaseAnalytics.Param.AD_FORMAT, ad.getAdType().name());
							params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, ad.getInstanceId());
							// Reported value scales by 0.9 after dividing by 1000; for example 2.0
							// gives 0.0018. When getState() is 2 a fixed 0.0025 is used.
							if( ad.getState() != 2)
								params.putDouble(FirebaseAnalytics.Param.VALUE, ad.getEcpm()/1000.0 * 0.9f);
							else
								params.putDouble(FirebaseAnalytics.Param.VALUE, 0.0025f);
							params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");

							analytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);
						}
						@Override
						public void onShowFailed(@NonNull String message) {
						}
						@Override
						public void onClicked() {
						}
						@Override
						public void onClosed() {
						}
						@Override
						public void onComplete() {
							// The reward goes to exactly one listener, with a fixed name and an
							// amount of 20.
							if (primaryRewardListener != null)
								primaryRewardListener.onReward("name", 20);
							else if (rewardListener != null)
								rewardListener.onReward("name", 20);
						}
					};

			adManager.showRewarded(this, callback);
		}
		else if (rewardedAd != null) {
			if (rewardedAd.isLoaded()) {
				logEvent("runnerball2", "showReward", "showReward");
				rewardedAd.show();
				logEvent("runnerball", "showRewardYandex", "showRewardYandex");

				// Yandex impressions are logged with a fixed value of 0.001 USD instead of a value
				// reported by the ad.
				Bundle params = new Bundle();
				params.putString(FirebaseAnalytics.Param.AD_PLATFORM, "Yandex");
				params.putString(FirebaseAnalytics.Param.AD_SOURCE, "Yandex");
				params.putString(FirebaseAnalytics.Param.AD_FORMAT, "reward");
				params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, "reward");
				params.putDouble(FirebaseAnalytics.Param.VALUE, 0.001);
				params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");

				analytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);
			}
			else {
				// Once this load finishes, onAdLoaded calls rewardListener.onRewardReady, so the
				// game can offer the ad again.
				rewardedAd.loadAd(adRequest);
			}
		}
	}

	@Override
	public String getLanguage() {
		// Returns the default locale's language name written in that locale, for example "English"
		// for en.
		return Locale.getDefault().getDisplayLanguage();
	}

	/**
	 * The argument is ignored; the leaderboard_rating resource is always opened, for the signed-in
	 * account: with none, nothing opens.
	 */
	public void openLeaderboardIntent(String leaderboard) {
		GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(this);
		if (acc == null)
			return;
		Games.getLeaderboardsClient(this, acc)
				.getLeaderboardIntent(getString(R.string.leaderboard_rating))
				.addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						// onActivityResult does not check 9004, so returning from the leaderboard
						// screen only runs the super call.
						startActivityForResult(intent, 9004);
					}
				});
	}

	/**
	 * Reuses the cached account when it already grants the games scopes. Otherwise it tries a
	 * silent sign-in and falls back to the interactive picker. Every success goes through
	 * onSignInSuccess.
	 */
	public void startSilentSignIn() {
		GoogleSignInOptions gso = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
		GoogleSignInAccount lastAccount = GoogleSignIn.getLastSignedInAccount(this);
		if (GoogleSignIn.hasPermissions(lastAccount, gso.getScopeArray())) {
			signInAccount = lastAccount;
			onSignInSuccess();
		}
		else {
			GoogleSignInClient signInClient = GoogleSignIn.getClient(this, gso);
			signInClient.silentSignIn().addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
						@Override
						public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
							if (task.isSuccessful()) {
								signInAccount = task.getResult();
								onSignInSuccess();
							} else startSignInIntent();
						}
					});
		}
	}

	/**
	 * Sign-out runs asynchronously and its completion listener does nothing. signInAccount is left
	 * unchanged here; switchAccount clears it itself.
	 */
	public void signOut() {
		GoogleSignInOptions signInOption = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
		GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOption);

		signInClient.signOut().addOnCompleteListener(this,
				new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
					}
				});
	}

	/**
	 * The picker's result arrives in onActivityResult under signInRequestCode.
	 */
	public void startSignInIntent() {
		GoogleSignInClient signInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
		Intent intent = signInClient.getSignInIntent();
		startActivityForResult(intent, signInRequestCode);
	}

	@Override
	public void showLeaderboard(String name) {
		openLeaderboardIntent(name);
	}

	@Override
	public void logEvent(String imageName, String fullText, String eventName) {
		if (analytics != null) {
			Bundle bundle = new Bundle();
			bundle.putString("image_name", imageName);
			bundle.putString("full_text", fullText);
			analytics.logEvent(eventName, bundle);
		}
	}

	@Override
	public boolean requestInterstitial(String name) {
		return showInterstitial();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == signInRequestCode) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
			// On success the account is stored and onSignInSuccess runs. On failure the status
			// message is shown in a dialog, or "signin_error" if there is none, and dontLogin is
			// saved into the game's settings.
			if (result != null && result.isSuccess()) {
				// The signed in account is stored in the result.
				signInAccount = result.getSignInAccount();
				onSignInSuccess();
			} else {
				String message = result != null ? result.getStatus().getStatusMessage() : null;
				if (message == null || message.isEmpty()) {
					message = "signin_error";
				}
				signInFailed = true;
				if (gameCore != null) {
					gameCore.dontLogin = true;
					gameCore.saveSettings();
				}
				new AlertDialog.Builder(this).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
			}
		}
	}

	/**
	 * Uses the account GoogleSignIn reports as last signed in rather than signInAccount. Play
	 * Games pop-ups are attached to the activity content view at top centre before signInCallback
	 * is notified.
	 */
	void onSignInSuccess() {
		GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(this);
		GamesClient gamesClient = Games.getGamesClient(this, acc);
		gamesClient.setViewForPopups(findViewById(android.R.id.content));
		gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		if (signInCallback != null)
			signInCallback.onSignedIn();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// System UI is hidden here, before the game view exists, and again on every focus change.
		hideSystemUi();
		// Firebase failures are caught so the game still starts, leaving analytics and crashlytics
		// null.
		try {
			analytics = FirebaseAnalytics.getInstance(this);
			crashlytics = FirebaseCrashlytics.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// Set before initialize() starts the game; hideSystemUi hides the status bar as well.
		config.useImmersiveMode = true;
		gameCore = new RunnerGame(this);
		// Starts the libGDX game, with this activity passed to RunnerGame as its service bridge.
		initialize(gameCore, config);
		// Billing is created only when RunnerGame.isGameRunning is false.
		if (!RunnerGame.isGameRunning)
			gameCore.billing = new PurchaseManagerGoogleBilling(this);

		// Remote config is fetched at most once an hour. applyRemoteConfig runs only if
		// fetchAndActivate succeeds; otherwise the game keeps its current flags.
		remoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.setMinimumFetchIntervalInSeconds(3600)// one hour
				.build();
		remoteConfig.setConfigSettingsAsync(configSettings);
		remoteConfig.fetchAndActivate()
				.addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
					@Override
					public void onComplete(@NonNull Task<Boolean> task) {
						if (task.isSuccessful()) {
							boolean updated = task.getResult();
							Log.d("RemoteConfig", "Config params updated: " + updated);
							applyRemoteConfig();
						}
					}
				});

		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
			@Override
			public void onComplete(@NonNull Task<String> task) {
				if (task.isSuccessful()) {

				 }
			}
		});

		// Initialises the Yandex ads library, which only logs when it is done.
		MobileAds.initialize(this, new InitializationListener() {
			@Override
			public void onInitializationCompleted() {
				Log.d("yandexAds", "SDK initialized");
			}
		});

		adRequest = new AdRequest.Builder().build();
		// Without ads enabled interstitialAd stays null, and showInterstitial skips the Yandex
		// path. The rewarded ad below is always created.
		if (gameCore.adsEnabled) {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId("R-M-1755797-2");
			interstitialAd.loadAd(adRequest);
			// This listener only logs. A fresh load happens when showInterstitial finds the ad not
			// loaded.
			interstitialAd.setInterstitialAdEventListener(new InterstitialAdEventListener() {
				@Override
				public void onAdLoaded() {
					Log.d("yandexAds", "onAdLoaded");
				}

			   public void onAdShown() {
				}
				@Override
				public void onAdDismissed() {
					Log.d("yandexAds", "onAdDismissed");
				}
				@Override
				public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
					Log.d("yandexAds", "onAdFailedToLoad: " + adRequestError);
				}
				@Override
				public void onAdClicked() {
				}
				@Override
				public void onLeftApplication() {
				}
				@Override
				public void onReturnedToApplication() {
					Log.d("yandexAds", "onReturnedToApplication");
				}
				@Override
				public void onImpression(@Nullable ImpressionData impressionData) {
				}
			});
		}

		rewardedAd = new RewardedAd(this);
		rewardedAd.setAdUnitId("R-M-1755797-3");
		// onAdLoaded reports readiness, onAdDismissed preloads the next ad, and onRewarded
		// delivers the reward, preferring primaryRewardListener.
		rewardedAd.setRewardedAdEventListener(new RewardedAdEventListener() {
			@Override
			public void onAdLoaded() {
				Log.d("yandexAds", "yandex reward ad loaded");
				// The ad was loaded successfully. Now you can show loaded ad.
				try {
					// Exceptions thrown by the game's listener are caught so they don't escape the
					// ad callback.
					if (rewardListener != null)
						rewardListener.onRewardReady();
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			@Override
			public void onAdFailedToLoad(AdRequestError error) {
				// Ad failed to load with AdRequestError.
				Log.d("yandexAds", "onAdFailedToLoad: " + error);
			}
			@Override
			public void onAdShown() {
				// Called when ad is shown.
			}
			@Override
			public void onAdDismissed() {
				// Called when ad is dismissed; preload a new ad.
				Log.d("yandexAds", "onAdDismissed");
				// Preloads the next ad so a later showRewardAd can show it at once.
				rewardedAd.loadAd(adRequest);
			}
			@Override
			public void onAdClicked() {
				// Called when a click is recorded for an ad.
			}
			@Override
			public void onLeftApplication() {
			}
			@Override
			public void onReturnedToApplication() {
			}
			public void onImpression(@Nullable ImpressionData impressionData)
			{
			}
			@Override
			public void onRewarded(Reward reward) {
				Log.d("yandex Test", "yandex reward ok");
				try {
					// Called when user can be rewarded.
					if (primaryRewardListener != null)
						primaryRewardListener.onReward("", 20);
					else if (rewardListener != null)
						rewardListener.onReward("", 20);

				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		// The first rewarded load starts as soon as the activity is created.
		rewardedAd.loadAd(adRequest);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
	}

	void hideSystemUi() {
		// With sticky immersive mode, a swipe shows the bars briefly and they hide again by
		// themselves. The layout flags keep content sized as if the bars were absent.
		this.getWindow().getDecorView().setSystemUiVisibility(
			View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
			| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Re-applied because the flags can be cleared while the window is out of focus, for
		// example behind a dialog or a full-screen ad.
		hideSystemUi();
	}

	/* Настроим слушателя, если он регистрируется поздно
		его достучаться
		плюс проверим, что реклама загружена
	 */
	@Override
	public void registerRewardListener(RewardListener listener) {
		rewardListener = listener;
		if (adManager.isRewardedReady() || rewardedAd.isLoaded()) {
			try {
				if (rewardListener != null)
					rewardListener.onRewardReady();
			}
			catch (Exception ex) {
				// Listener exceptions are recorded through logException instead of being
				// propagated.
				logException(ex);
			}
		}
	}

	@Override
	public void setRewardListener(RewardListener listener) {
		// Unlike registerRewardListener, this replaces the listener without checking ad readiness.
		this.rewardListener = listener;
	}

	@Override
	public void setSignInCallback(SignInCallback callback) {
		this.signInCallback = callback;
	}

	/**
	 * The CAS initialisation result is received but ignored in both ad modes.
	 */
	private static void onCasInitNoBanner(boolean success, @Nullable String error) {
	}

	private static void onCasInitWithBanner(boolean success, @Nullable String error) {
	}

	@Override
	public void initAds(boolean adsEnabled) {
		CAS.getSettings().setCcpaStatus(1);
		if (!adsEnabled) {
			adManager = CAS.newManagerBuilder()
							.withManagerId("com.raldavik.mkenin.redball.runnerball2")
							.withInitListener((success, error) -> onCasInitNoBanner(success, error))
							.withAdTypes( com.cleversolutions.ads.AdType.Rewarded)
							.withTestAdMode(false)
							.initialize(this);
		}
		else {
			adManager = CAS.newManagerBuilder()
								.withManagerId("com.raldavik.mkenin.redball.runnerball2")
								.withInitListener((success, error) -> onCasInitWithBanner(success, error))
								.withAdTypes( com.cleversolutions.ads.AdType.Banner,
										com.cleversolutions.ads.AdType.Interstitial,
										com.cleversolutions.ads.AdType.Rewarded)
								.withTestAdMode(false)
								.initialize(this);
		}

		// Created here if absent, so the posts below and in hideBanner have a handler.
		if (handler == null) {
			handler = new Handler();
		}
		if (!adsEnabled) {
			hideBanner();
		} else {
			// Banner impressions are logged like the other CAS formats, but with a fixed 0.00015
			// when getState() is 2.
			bannerView = new CASBannerView(this, adManager);
			bannerView.setListener(new AdCallback() {
				@Override
				public void onShown(@NonNull Ad ad) {
					logEvent("runnerball2", "showBanner", "showBanner");
					Bundle params = new Bundle();
					params.putString(FirebaseAnalytics.Param.AD_PLATFORM, ad.getNetworkName());
					params.putString(FirebaseAnalytics.Param.AD_SOURCE, ad.getNetworkName());
					params.putString(FirebaseAnalytics.Param.AD_FORMAT, ad.getAdType().name());
					params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, ad.getInstanceId());
					// The value is eCPM per single impression scaled by 0.9; for example eCPM 1.5
					// gives 1.5 / 1000 * 0.9 = 0.00135.
					if( ad.getState() != 2)
						params.putDouble(FirebaseAnalytics.Param.VALUE, ad.getEcpm()/1000.0 * 0.9f);
					else
						params.putDouble(FirebaseAnalytics.Param.VALUE, 0.00015f);
					params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");

					analytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);
				}
				@Override
				public void onShowFailed(@NonNull String message) {
				}
				@Override
				public void onClicked() {
				}
				@Override
				public void onComplete() {
				}
				@Override
				public void onClosed() {
				}
			});
				// Adding the view, enabling autoload and setting the refresh interval to 8 are
				// posted through handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						adParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
						addContentView(bannerView, adParams);
						bannerView.setAutoloadEnabled(true);
						CAS.getSettings().setBannerRefreshInterval(8);
					}
				});
		}
		CAS.getSettings().setInterstitialInterval(10);
	}

	@Override
	public boolean isRewardedAdReady() {
		// False until initAds has created adManager. After that it is true when either CAS or
		// Yandex has a rewarded ad ready.
		return adManager != null && (adManager.isRewardedReady() || rewardedAd.isLoaded());
	}

	@Override
	public boolean showInterstitial() {
		if (adManager.isInterstitialReady()) {
			adManager.showInterstitial(this, new AdCallback() {
				@Override
				public void onShown(@NonNull Ad ad) {
					Bundle params = new Bundle();
					params.putString(FirebaseAnalytics.Param.AD_PLATFORM, ad.getNetworkName());
					params.putString(FirebaseAnalytics.Param.AD_SOURCE, ad.getNetworkName());
					params.putString(FirebaseAnalytics.Param.AD_FORMAT, ad.getAdType().name());
					params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, ad.getInstanceId());
					// Same eCPM scaling as the other CAS callbacks, with a fixed 0.0025 when
					// getState() is 2.
					if( ad.getState() != 2)
						params.putDouble(FirebaseAnalytics.Param.VALUE, ad.getEcpm()/1000.0 * 0.9f);
					else
						params.putDouble(FirebaseAnalytics.Param.VALUE, 0.0025);
					params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");

					analytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);
				}
				@Override
				public void onShowFailed(@NonNull String message) {
				}
				@Override
				public void onClicked() {
				}
				@Override
				public void onClosed() {
				}
				@Override
				public void onComplete() {
				}
			});
			return true;
		}
		else if (interstitialAd != null) {
			if (interstitialAd.isLoaded()) {
				logEvent("runnerball", "showFullscreenYandex", "showFullscreenYandex");
				interstitialAd.show();
				Bundle params = new Bundle();
				params.putString(FirebaseAnalytics.Param.AD_PLATFORM, "Yandex");
				params.putString(FirebaseAnalytics.Param.AD_SOURCE, "Yandex");
				params.putString(FirebaseAnalytics.Param.AD_FORMAT, "interstitial");
				params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, "interstitial");
				// Yandex interstitials are logged with a fixed 0.0015 USD.
				params.putDouble(FirebaseAnalytics.Param.VALUE, 0.0015);
				params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");

				analytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);

				return true;
			} else {
				interstitialAd.loadAd(adRequest);
			}
		}
		return false;
	}

	@Override
	public void logException(Exception e) {
		// Sent to Crashlytics when it initialised; the stack trace is printed in every case.
		if (crashlytics != null)
			crashlytics.recordException(e);
		e.printStackTrace();
	}

	@Override
	public void showToast(final String message) {
		// Creates the handler if needed, then posts the toast to it instead of creating it on the
		// caller's thread.
		if (handler == null)
			handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void submitScore(String leaderboardId, int score) {
		// Does nothing until a sign-in has stored signInAccount. The submission is not awaited,
		// and its result is not checked.
		if (signInAccount != null) {
			GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(this);
			Games.getLeaderboardsClient(this, acc).submitScore(leaderboardId, score);
		}
	}
}
