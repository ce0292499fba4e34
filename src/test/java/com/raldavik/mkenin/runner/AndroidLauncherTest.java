/*
 * Launches the game's activity through LauncherStart on a 480 by 800 surface and runs its frames
 * until the loading screen gives way to the menu.
 */
package com.raldavik.mkenin.runner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    @Test
    public void startsOnTheLoadingScreenWhichGivesWayToTheMenu() throws Exception {
        LauncherStart start = new LauncherStart();
        start.launch(480, 800);
        // The clock behind elapsed() starts after the launch, so the 30 s limit below counts only
        // frame time.
        start.startNanos = System.nanoTime();
        start.frame();
        assertTrue(start.screenOnTop(), start.screenOnTop().startsWith("Loading"));

        String screen = "";
        // Stops at the menu, when the activity finishes, or after 30 s; the 16 ms sleep gives
        // about 60 frames a second.
        while (start.elapsed() < 30 && !start.launcher.isFinishing() && !screen.startsWith("Menu")) {
            start.frame();
            screen = start.screenOnTop();
            Thread.sleep(16);
        }

        assertFalse(start.launcher.isFinishing());
        assertTrue(screen, screen.startsWith("Menu"));
        // Drives the activity through pause, stop and destroy so it is torn down after the test.
        start.controller.pause().stop().destroy();
    }
}
