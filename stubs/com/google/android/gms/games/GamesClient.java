// Stand-in for Play Games' games client (play-services-games), which Maven Central does not serve: takes where its
// popups would show.
package com.google.android.gms.games;

import android.util.Log;
import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {
    GamesClient() {
    }

    /**
     * Only logs; no popups are shown.
     */
    public Task<Void> setViewForPopups(View view) {
        Log.i(Games.TAG, "setViewForPopups " + view);
        return Tasks.forResult(null);
    }

    public Task<Void> setGravityForPopups(int gravity) {
        Log.i(Games.TAG, "setGravityForPopups " + gravity);
        return Tasks.forResult(null);
    }
}
