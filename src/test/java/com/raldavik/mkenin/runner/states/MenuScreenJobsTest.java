/*
 * Tests each main-menu button from a fresh launch through GameDriver. Each one taps an image
 * region and checks either the state now on top or the values saved to preferences. The start
 * button's screen appears over several frames, so that test waits for it. The shop and spin tests
 * check the top state right after the tap.
 */
package com.raldavik.mkenin.runner.states;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldavik.mkenin.runner.GameDriver;
import com.raldavik.mkenin.runner.GameTestBase;
import com.raldavik.mkenin.runner.RunnerGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main menu's jobs, played from its buttons. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreenJobsTest extends GameTestBase {
    @Test
    public void startButtonOpensTheLevels() throws Exception {
        driver = GameDriver.onMenu();
        driver.tap(driver.image("guibuttons", 0, 0));
        // The levels screen is not on top at once after the tap, so the test runs frames until it
        // appears, up to a limit of 10.
        driver.runUntil(() -> driver.top() instanceof LevelsScreen, 10);
        assertTrue(driver.screen(), driver.top() instanceof LevelsScreen);
    }

    @Test
    public void basketOpensTheShop() throws Exception {
        driver = GameDriver.onMenu();
        driver.tap(driver.image("basket", 0, 0));
        assertTrue(driver.screen(), driver.top() instanceof ShopScreen);
    }

    @Test
    public void spinIconOpensTheLuckySpin() throws Exception {
        driver = GameDriver.onMenu();
        driver.tap(driver.image("spinicon", 0, 0));
        assertTrue(driver.screen(), driver.top() instanceof LuckySpinState);
    }

    /**
     * The language is read before any taps so the saved value can be compared against one step
     * past it.
     */
    @Test
    public void settingsToggledInTheWindowAreSaved() throws Exception {
        driver = GameDriver.onMenu();
        int language = driver.game().getLanguage();
        // The first tap opens the settings window. The four taps after it together turn off sound
        // and music and step the language once.
        driver.tap(driver.image("guibuttons", 256, 0));
        driver.tap(driver.image("settingswindow", 168, 337));
        driver.tap(driver.image("settingswindow", 65, 338));
        driver.tap(driver.image("settingswindow", 43, 450));
        driver.tap(driver.image("settingswindow", 276, 339));

        assertFalse(GameDriver.prefs().getBoolean("sound", true));
        assertFalse(GameDriver.prefs().getBoolean("music", true));
        // The language wraps after five values, so one step from 4 gives (4 + 1) % 5 = 0.
        assertEquals((language + 1) % 5, GameDriver.prefs().getInt("languageNew", -1));
        // The in-memory static flag is checked as well as the preference, since play reads this
        // flag directly.
        assertFalse(RunnerGame.soundEnabled);
    }

    @Test
    public void healthVideoRefillsTheLives() throws Exception {
        // Starting with 2 lives makes the refill to 5 observable. Both the live game value and the
        // saved numLives must reach 5.
        driver = GameDriver.onMenu("numLives", 2);
        driver.tap(driver.image("health", 512, 0));
        driver.runUntil(() -> driver.game().lives == 5, 10);
        assertEquals(5, driver.game().lives);
        assertEquals(5, GameDriver.prefs().getInt("numLives", -1));
    }
}
