/*
 * Tests for the level select, each driven through GameDriver from a fresh menu launch. The helper
 * taps the start button and waits for the tiles to settle. Each test then taps a tile, the back
 * button or the lives icon. It checks the LevelsScreen's flags, the game's state and the saved
 * preferences.
 */
package com.raldavik.mkenin.runner.states;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldavik.mkenin.runner.GameDriver;
import com.raldavik.mkenin.runner.GameTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The level select's jobs, reached from the menu's start button. */
@RunWith(RobolectricTestRunner.class)
public class LevelsScreenJobsTest extends GameTestBase {
    /**
     * Waits until the top state is a LevelsScreen and tile 1 has finished growing, so later taps
     * land on a full-size actor; the wait gives up after a limit of 10.
     */
    LevelsScreen levels(Object... settings) throws Exception {
        driver = GameDriver.onMenu(settings);
        driver.tap(driver.image("guibuttons", 0, 0));
        // the tiles grow from size 0 over the screen's first frames
        driver.runUntil(() -> driver.top() instanceof LevelsScreen && ((LevelsScreen) driver.top()).levelTiles[1].levelActor.moveTime == 0, 10);
        return (LevelsScreen) driver.top();
    }

    @Test
    public void aLockedTileOffersAVideoThatOpensItAndTheFirstTileStartsItsLevel() throws Exception {
        // Tapping the locked tile 1 opens the video dialog. Finishing the video unlocks the tile
        // and records a time for level 0.
        LevelsScreen levels = levels();
        driver.tap(levels.levelTiles[1].levelActor);
        assertTrue(levels.watchDialogShown);
        driver.tap(levels.watchButton);
        driver.runUntil(() -> !levels.levelTiles[1].locked, 10);
        assertFalse(levels.levelTiles[1].locked);
        assertTrue(driver.game().hasLevelTime(0));

        // The -1 ensures the later check for 0 can pass only if the tap on tile 0 set levelToPlay,
        // not through a value left over from before.
        driver.game().levelToPlay = -1;
        driver.tap(levels.levelTiles[0].levelActor);
        assertTrue(levels.levelStarting);
        assertEquals(0, driver.game().levelToPlay);
    }

    @Test
    public void backReturnsToTheMenu() throws Exception {
        LevelsScreen levels = levels();
        driver.tap(levels.backButton);
        assertTrue(driver.screen(), driver.top() instanceof MenuScreen);
    }

    @Test
    public void theLivesIconOffersAVideoThatRefillsTheLives() throws Exception {
        // Starting from 1 saved life makes the refill to 5 a visible change. The preference is
        // read with a default of -1, so a missing key fails the check instead of passing.
        LevelsScreen levels = levels("numLives", 1);
        driver.tap(levels.ballIcon);
        assertTrue(levels.watchDialogShown);
        driver.tap(levels.watchButton);
        driver.runUntil(() -> driver.game().lives == 5, 10);
        assertEquals(5, driver.game().lives);
        assertEquals(5, GameDriver.prefs().getInt("numLives", -1));
    }
}
