// Stand-in for Play Games' leaderboards client (play-services-games), which Maven Central does not serve, on a
// signed-out device: the leaderboard intent fails with "sign-in required" and a score is not sent.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    LeaderboardsClient() {
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Log.i(Games.TAG, "getLeaderboardIntent " + leaderboardId + ": sign-in required");
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }

    public void submitScore(String leaderboardId, long score) {
        Log.i(Games.TAG, "submitScore " + leaderboardId + " " + score + ": not sent, signed out");
    }
}
