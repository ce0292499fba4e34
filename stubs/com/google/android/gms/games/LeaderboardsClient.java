// Stand-in for Play Games' leaderboards client (play-services-games), which Maven Central does not serve. Signed out
// (no account), the leaderboard intent fails with "sign-in required" and a score is not sent. With an account (which
// only a test signs in), the leaderboard intent is the one that opens Play Games' leaderboard screen, and a score is
// logged as sent.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        if (account == null) {
            Log.i(Games.TAG, "getLeaderboardIntent " + leaderboardId + ": sign-in required");
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        Log.i(Games.TAG, "getLeaderboardIntent " + leaderboardId + " for " + account);
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId));
    }

    /**
     * Nothing is sent in either case; the real client uploads the score.
     */
    public void submitScore(String leaderboardId, long score) {
        if (account == null)
            Log.i(Games.TAG, "submitScore " + leaderboardId + " " + score + ": not sent, signed out");
        else
            Log.i(Games.TAG, "submitScore " + leaderboardId + " " + score + ": sent for " + account);
    }
}
