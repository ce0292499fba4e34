/*
 * Checks how the launcher connects the game to sign-in, leaderboard, analytics, crash reporting
 * and remote config, mostly by reading what ShadowLog captured under each service's tag. Each test
 * builds its own driver in the field inherited from GameTestBase. Any sign-in account or remote
 * value is set before the launch, and then taps or RunnerGame calls drive the code. The account
 * and remote values are reached through static calls, so they outlive a single launch.
 */
package com.raldavik.mkenin.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Gravity;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The launcher's platform jobs for the game: sign-in, leaderboard, analytics, crash reports and remote config. */
@RunWith(RobolectricTestRunner.class)
public class LauncherServicesTest extends GameTestBase {
    /**
     * These are the remote-config keys the tests set; the cleanup walks each one so that a value
     * set by one test does not reach the next launch.
     */
    static final String[] REMOTE_KEYS = {"showFullScreenWithSkin", "minSecondsTofullscreen", "secondtolive"};

    /**
     * Runs after every test, because the account and the remote values are process-wide rather
     * than part of one launch.
     */
    @After
    public void signOutAndEmptyTheRemoteConfig() {
        GoogleSignIn.signInForTest(null);
        for (String key : REMOTE_KEYS)
            FirebaseRemoteConfig.getInstance().setValueForTest(key, null);
    }

    /** What the stand-in of the given log tag was asked. */
    static List<String> logged(String tag) {
        // Keeps only the message text of each captured entry, in logging order, so a test can
        // check one line with contains or compare the whole list.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void aFailedSignInIsToldInADialogAndRememberedOverTheNextStart() throws Exception {
        // No account is set, so tapping the image at guibuttons 384,0 ends in a failed silent
        // sign-in; the run continues until a dialog appears, for at most 10.
        driver = GameDriver.onMenu();
        driver.tap(driver.image("guibuttons", 384, 0));
        driver.runUntil(() -> ShadowDialog.getLatestDialog() != null, 10);

        // The failure shows up in several places: the log line, an activity started with request
        // code 90003, an alert with the signin_error message, and the saved dontlogin flag.
        assertTrue(logged("GoogleSignIn").contains("silentSignIn: sign-in required"));
        assertEquals(90003, driver.start.startedForResult.get(0).requestCode);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("signin_error", shadowOf(dialog).getMessage().toString());
        assertTrue(GameDriver.prefs().getBoolean("dontlogin", false));
        // The image at guibuttons 512,0 is not on the stage after a failed sign-in.
        assertNull(driver.find(driver.stage().getRoot(), "guibuttons", 512, 0));
        driver.stop();

        // A fresh launch reads the saved dontlogin preference back into RunnerGame, so the refusal
        // survives the restart.
        driver = GameDriver.launch();
        assertTrue(driver.game().dontLogin);
    }

    @Test
    public void aSignedInPlayerGetsTheLeaderboardWhichOpensAndTakesTheScores() throws Exception {
        driver = GameDriver.onMenu();
        Image signIn = driver.image("guibuttons", 384, 0);
        // The account is set before the tap, so sign-in succeeds: the button hides, pendingLogin
        // is set and popups are placed at the top centre.
        GoogleSignIn.signInForTest(new GoogleSignInAccount("player@example.com"));
        driver.tap(signIn);

        assertFalse(signIn.isVisible());
        assertTrue(driver.game().pendingLogin);
        assertTrue(logged("PlayGames").contains("setGravityForPopups " + (Gravity.TOP | Gravity.CENTER_HORIZONTAL)));
        // With a signed-in player, the image at guibuttons 512,0 starts the leaderboard for result
        // 9004, carrying the leaderboard_rating ID.
        driver.tap(driver.image("guibuttons", 512, 0));
        IntentForResult leaderboard = driver.start.startedForResult.get(0);
        assertEquals(9004, leaderboard.requestCode);
        assertEquals("leaderboard_rating", leaderboard.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
        // The score 420 is logged as sent for the signed-in account.
        driver.game().reportScore("", 420);
        assertTrue(logged("PlayGames").contains("submitScore  420: sent for player@example.com"));
    }

    @Test
    public void theGamesEventsGoToAnalyticsAndItsErrorsToCrashReports() {
        driver = GameDriver.launch();
        // The log is cleared first so the analytics check can compare the whole list, which must
        // hold exactly one event.
        ShadowLog.clear();
        driver.game().trackEvent("runnerball2", "level_3", "level_3");
        IllegalStateException error = new IllegalStateException("state failed");
        driver.game().reportError(error);

        // The first argument lands in image_name, and level_3 appears as both the event name and
        // full_text.
        assertEquals(List.of("logEvent level_3 Bundle[{full_text=level_3, image_name=runnerball2}]"), logged("FirebaseAnalytics"));
        // assertEquals on a Throwable compares identity, so the very exception object passed in
        // must be logged.
        assertEquals(error, ShadowLog.getLogsForTag("FirebaseCrashlytics").get(0).throwable);
    }

    @Test
    public void remoteValuesBecomeTheGamesFlagsAndAreSaved() {
        // The values are set before the launch, because the game reads them while starting.
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.setValueForTest("showFullScreenWithSkin", "true");
        config.setValueForTest("minSecondsTofullscreen", "45");
        config.setValueForTest("secondtolive", "300");
        driver = GameDriver.launch();
        RunnerGame game = driver.game();

        assertTrue(game.showFullscreenWithSkin);
        assertEquals(45, game.minSecondsToFullscreen);
        // secondtolive is given in seconds and kept in milliseconds: 300 becomes 300_000, which is
        // also saved as needTime.
        assertEquals(300_000, game.livesRegenMs);
        assertTrue(GameDriver.prefs().getBoolean("showFullScreenWithSkin", false));
        assertEquals(300_000, GameDriver.prefs().getLong("needTime", 0));
        assertFalse(game.useNewMenu);
    }

    @Test
    public void aLivesTimeUnderTwoMinutesBecomesTen() {
        // 119 s is under two minutes, so instead of 119_000 the game uses ten minutes, 600_000 ms.
        FirebaseRemoteConfig.getInstance().setValueForTest("secondtolive", "119");
        driver = GameDriver.launch();
        assertEquals(600_000, driver.game().livesRegenMs);
    }
}
