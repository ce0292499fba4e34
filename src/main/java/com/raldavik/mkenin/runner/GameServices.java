/*
 * Declares the services the game calls on its host platform: ads, account switching, leaderboards,
 * analytics, crash logging and toasts; AndroidLauncher implements it. The nested abstract classes
 * carry callbacks back into the game for rewards, reward readiness and sign-in completion.
 */
package com.raldavik.mkenin.runner;

public interface GameServices {

	public void showRewardAd(RewardListener listener);

	public void switchAccount();

	public void showLeaderboard(String leaderboard);

	public void logEvent(String imageName, String fullText, String eventName);

	boolean requestInterstitial(String placement);

	void registerRewardListener(RewardListener listener);

	void setRewardListener(RewardListener listener);

	public String getLanguage();

	public void initAds(boolean adsEnabled);

	public void submitScore(String leaderboardId, int score);

	public boolean showInterstitial();

	public void logException(Exception e);

	public void showToast(String message);

	public boolean isRewardedAdReady();

	public void showBanner(boolean permanent);

	public void hideBanner();

	public void setSignInCallback(SignInCallback callback);

	/**
	 * onReward receives a reward name and amount. onRewardReady does nothing by default, so a
	 * subclass overrides it only to react when a rewarded ad becomes available.
	 */
	abstract class RewardListener {
		public abstract void onReward(String name, int value);
		public void onRewardReady() {

		}
	}

	abstract class SignInCallback {
		public abstract void onSignedIn();
	}
}
