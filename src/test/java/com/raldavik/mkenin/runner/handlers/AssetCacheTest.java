/*
 * Exercises RunnerGame.assetLoader after a launch. Each updateTimed call takes a few entries off
 * the queue, and repeated calls drain it until the lasting textures and sounds are available at
 * 100 percent progress. A texture whose plain load fails is read again through the encrypted
 * handle, and disposeTemp frees a texture loaded by name on the menu while it keeps levelsback.
 */
package com.raldavik.mkenin.runner.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.raldavik.mkenin.runner.GameDriver;
import com.raldavik.mkenin.runner.GameTestBase;
import com.raldavik.mkenin.runner.RunnerGame;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's asset cache: queued loads, the encrypted retry and the temporary textures. */
@RunWith(RobolectricTestRunner.class)
public class AssetCacheTest extends GameTestBase {
    @Test
    public void queuedLoadsDrainAFewAtATimeIntoTheLastingAssets() {
        driver = GameDriver.launch();
        AssetCache cache = RunnerGame.assetLoader;
        assertNull(cache.getTexture("levelsback"));
        assertFalse(cache.isLoaded());

        // The queue size before one timed step; the difference after the step is how many entries
        // that step took.
        int queued = cache.queue.size;
        cache.updateTimed();
        int loaded = queued - cache.queue.size;
        // One step must take between one and four entries. For example, 30 queued and 27 left is
        // 3.
        assertTrue("loaded " + loaded, loaded >= 1 && loaded <= 4);

        // The game keeps running until the queue is empty; only then do isLoaded and a progress of
        // 100 hold.
        driver.runUntil(cache::isQueueEmpty, 20);
        assertTrue(cache.isLoaded());
        assertEquals(100, cache.getProgress());
        assertNotNull(cache.getTexture("levelsback"));
        assertNotNull(cache.getSound("spin"));
    }

    @Test
    public void aTextureThatFailsToLoadPlainIsLoadedAgainAsEncrypted() {
        driver = GameDriver.launch();
        try {
            // The path does not exist, so the plain read fails, and the error that comes out is
            // the one from the encrypted retry.
            RunnerGame.assetLoader.loadTexture("no/such.png", "missing");
            fail();
        } catch (GdxRuntimeException e) {
            StringWriter trace = new StringWriter();
            // printStackTrace includes the causes, so the EncryptedFileHandle.read frame is found
            // even when it sits in a cause.
            e.printStackTrace(new PrintWriter(trace));
            assertTrue(trace.toString(), trace.toString().contains("EncryptedFileHandle.read"));
        }
    }

    @Test
    public void disposeTempFreesWhatWasLoadedAfterLoadingAndKeepsTheRest() throws Exception {
        driver = GameDriver.onMenu();
        AssetCache cache = RunnerGame.assetLoader;
        Texture lasting = cache.getTexture("levelsback");
        Texture temp = cache.loadTexture("balls/ball_7.png", "ballOnTest");
        assertSame(temp, cache.getTexture("ballOnTest"));

        cache.disposeTemp();
        assertNull(cache.getTexture("ballOnTest"));
        // libGDX sets a texture's handle to 0 when it is deleted, so 0 shows that the temporary
        // texture was disposed.
        assertEquals(0, temp.getTextureObjectHandle());
        assertSame(lasting, cache.getTexture("levelsback"));
        assertNotEquals(0, lasting.getTextureObjectHandle());
    }
}
