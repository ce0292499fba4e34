/*
 * Writes a level save into the app's files directory before launch, then opens the menu with the
 * promo countdown preference at 1. The test looks for whichever of promoImage0, promoImage1 and
 * promoImage2 is on the menu, taps it, and expects a view intent for the store host and
 * promoClicked plus that index set in the promoPref preferences.
 */
package com.raldavik.mkenin.runner.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.raldavik.mkenin.runner.GameDriver;
import com.raldavik.mkenin.runner.GameTestBase;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cross promo, which the menu shows to a player with a star once its countdown of visits runs out. */
@RunWith(RobolectricTestRunner.class)
public class CrossPromoJobsTest extends GameTestBase {
    @Test
    public void theMenuShowsAPromoWhoseTapOpensItsStorePageAndMarksItClicked() throws Exception {
        File save = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ballLevels.stn");
        // The save is in place before onMenu, so the game finds it when it starts.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(save))) {
            out.writeInt(1);
            out.writeByte(1);
            out.writeInt(100);
        }
        driver = GameDriver.onMenu("showStartCrossPromo", 1);
        int shown = -1;
        Image promo = null;
        // The loop stops at the first image found, and shown keeps its index because the
        // assignment sits inside the name. If no image is found, promo stays null and shown ends
        // at 2.
        for (int i = 0; i < 3 && promo == null; i++)
            promo = driver.find(driver.stage().getRoot(), "promoImage" + (shown = i), 0, 0);
        assertTrue("no promo on the menu", promo != null);
        // Showing the promo leaves the countdown preference at 2, not the 1 it started from.
        assertEquals(2, GameDriver.prefs().getInt("showStartCrossPromo", -1));

        driver.tap(promo);
        Intent intent = shadowOf(driver.launcher()).getNextStartedActivity();
        assertNotNull("no page opened", intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("play.google.com", intent.getData().getHost());
        // Mode 0 is Context.MODE_PRIVATE, the mode the game's own preference file uses.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("promoPref", 0)
                .getBoolean("promoClicked" + shown, false));
    }
}
