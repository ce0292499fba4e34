/*
 * Drives the menu's rate button under Robolectric. The test finds the RateDialog among the stage
 * root's children, taps its fifth star and then the panel button, and expects a view intent for
 * the store host to be started and the dialog to be taken off its stage.
 */
package com.raldavik.mkenin.runner.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.raldavik.mkenin.runner.GameDriver;
import com.raldavik.mkenin.runner.GameTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rate dialog, from the menu's rate button. */
@RunWith(RobolectricTestRunner.class)
public class RateDialogJobsTest extends GameTestBase {
    @Test
    public void fiveStarsSentOpenTheStorePage() throws Exception {
        driver = GameDriver.onMenu();
        driver.tap(driver.image("guibuttons", 768, 0));
        RateDialog dialog = null;
        // The last RateDialog among the children wins. If there is none, dialog stays null and the
        // tap below throws a NullPointerException.
        for (Actor actor : driver.stage().getRoot().getChildren())
            if (actor instanceof RateDialog)
                dialog = (RateDialog) actor;
        driver.tap(dialog.starButtons[4]);
        driver.tap(driver.image(dialog, "panelButton", 0, 0));

        // Robolectric hands back the next intent this activity started, or null if it started
        // none.
        Intent intent = shadowOf(driver.launcher()).getNextStartedActivity();
        assertNotNull("no page opened", intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("play.google.com", intent.getData().getHost());
        // A null stage means the dialog was removed after sending.
        assertNull(dialog.getStage());
    }
}
