// Stand-in for Play Games (play-services-games), which Maven Central does not serve: hands out the games and
// leaderboards clients for an account (none on this signed-out device, unless a test signed one in).
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
    static final String TAG = "PlayGames";

    private Games() {
    }

    /**
     * Activity and account are ignored here.
     */
    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(account);
    }
}
