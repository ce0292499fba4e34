package com.raldavik.mkenin.runner;

import org.junit.After;

/** A test that launches the game with a GameDriver, stopped after each test. */
public abstract class GameTestBase {
    protected GameDriver driver;

    @After
    public void stop() {
        // A test that fails before it launches leaves driver null, with nothing to stop.
        if (driver != null)
            driver.stop();
    }
}
