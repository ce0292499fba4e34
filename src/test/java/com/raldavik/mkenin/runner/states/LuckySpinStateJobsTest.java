package com.raldavik.mkenin.runner.states;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.raldavik.mkenin.runner.GameDriver;
import com.raldavik.mkenin.runner.GameTestBase;
import com.raldavik.mkenin.runner.RunnerGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lucky spin, reached from the menu's spin icon. */
@RunWith(RobolectricTestRunner.class)
public class LuckySpinStateJobsTest extends GameTestBase {
    @Test
    public void aSpinGivesTheRewardOfTheSectorTheWheelStopsAt() throws Exception {
        // Starting from 0 gold and 5 lives, the gold and lives afterwards are exactly the sector's
        // reward.
        driver = GameDriver.onMenu("gold", 0, "numLives", 5);
        driver.tap(driver.image("spinicon", 0, 0));
        driver.runUntil(() -> driver.top() instanceof LuckySpinState, 10);
        Image wheel = driver.image("luckyspin", 523, 0);
        // the menu offers spins by video (a free one follows a played level): the frame under "spin" starts it
        driver.tap(driver.image("shopWindow", 0, 1301));
        // A longer wait than elsewhere, since the wheel has to stop before the result window
        // opens.
        driver.runUntil(() -> driver.find(driver.stage().getRoot(), "take2liveWindow", 0, 0) != null, 40);

        // 45-degree sectors clockwise from the pointer: a skin, 200 gold, 100 gold, 1 life, 3 lives, 1000 gold,
        // 1 life, 300 gold
        int[] gold = {0, 200, 100, 0, 0, 1000, 0, 300};
        // Lives are added on top of 5 and not capped there: 3 lives give 8.
        int[] lives = {0, 0, 0, 1, 3, 0, 1, 0};
        // Java's % keeps the sign, and abs folds a negative angle onto its positive value. For
        // example, 100 or -100 both give 100 / 45, which is sector 2.
        int sector = (int) (Math.abs(wheel.getRotation() % 360) / 45);
        RunnerGame game = driver.game();
        assertEquals("gold at sector " + sector, gold[sector], game.gold);
        assertEquals("lives at sector " + sector, 5 + lives[sector], game.lives);
        assertEquals(gold[sector], GameDriver.prefs().getInt("gold", -1));
        // Only sector 0 brings up the skin offer.
        assertEquals("a skin offered at sector " + sector, sector == 0,
                driver.find(driver.stage().getRoot(), "ballTake", 0, 0) != null);
    }
}
