package com.raldavik.mkenin.runner.graph;

import static org.junit.Assert.assertEquals;

import com.raldavik.mkenin.runner.GameDriver;
import com.raldavik.mkenin.runner.GameTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The daily reward, as the menu opens it on a new day. */
@RunWith(RobolectricTestRunner.class)
public class DailyRewardGroupJobsTest extends GameTestBase {
    @Test
    public void claimingOnTheNextDayGivesThatDaysGold() throws Exception {
        // the first day's reward was claimed on the last visit, the day before
        driver = GameDriver.onMenu("lastDayConnect", GameDriver.TODAY - 1, "lastDayClaim", 0, "numDaysPlayed", 0,
                "gold", 0);
        driver.tap(driver.image("DailyRewardMaket", 0, 602));

        // Claiming gives 1000 gold and moves both day counters from 0 to 1.
        assertEquals(1000, driver.game().gold);
        // A default of -1 makes a key that was never written fail.
        assertEquals(1000, GameDriver.prefs().getInt("gold", -1));
        assertEquals(1, GameDriver.prefs().getInt("numDaysPlayed", -1));
        assertEquals(1, GameDriver.prefs().getInt("lastDayClaim", -1));
    }

    @Test
    public void theSeventhDayHasItsClaimButtonAndGivesItsGold() throws Exception {
        // six days claimed, the last of them the day before
        driver = GameDriver.onMenu("lastDayConnect", GameDriver.TODAY - 1, "lastDayClaim", 5, "numDaysPlayed", 5,
                "gold", 0);
        driver.tap(driver.image("DailyRewardMaket", 0, 602));

        // The seventh day pays 10000, and lastDayClaim goes from 5 to 6.
        assertEquals(10000, driver.game().gold);
        assertEquals(6, GameDriver.prefs().getInt("lastDayClaim", -1));
    }
}
