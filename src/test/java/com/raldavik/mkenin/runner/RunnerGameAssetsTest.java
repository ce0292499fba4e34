/*
 * Launches the game and reads AssetCache's private load queue by reflection. It checks that each
 * queued file exists among the internal files. After finishLoading, it checks that each task can
 * be fetched by its asset name as a texture or a sound. The tasks are copied into an array before
 * loading, so the later checks still see every task.
 */
package com.raldavik.mkenin.runner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Queue;
import com.raldavik.mkenin.runner.handlers.AssetCache;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every file RunnerGame.loadAssets queues (its own list and CrossPromo's) is shipped and loads through AssetCache. */
@RunWith(RobolectricTestRunner.class)
public class RunnerGameAssetsTest {

    @Test
    public void everyQueuedFileExistsAndLoads() throws Exception {
        GameDriver driver = GameDriver.launch();
        AssetCache cache = RunnerGame.assetLoader;
        Queue<?> queue = (Queue<?>) field(AssetCache.class, "queue").get(cache);
        // More than 60 entries rules out a launch that queued little or nothing, which would let
        // both loops pass without checking anything.
        assertTrue(queue.size > 60);
        Object[] tasks = new Object[queue.size];
        for (int i = 0; i < tasks.length; i++)
            tasks[i] = queue.get(i);
        for (Object task : tasks)
            assertTrue("missing " + name(task, "fileName"), Gdx.files.internal(name(task, "fileName")).exists());

        cache.finishLoading();
        for (Object task : tasks) {
            String asset = name(task, "assetName");
            // A type byte of 1 marks a sound; any other value is checked as a texture.
            boolean sound = (Byte) field(task.getClass(), "type").get(task) == 1;
            assertNotNull(asset, sound ? cache.getSound(asset) : cache.getTexture(asset));
        }
        assertNotNull(cache.getTexture("logo"));
        assertNotNull(cache.getTexture("slidermiddle"));
        driver.stop();
    }

    static String name(Object task, String field) throws ReflectiveOperationException {
        return (String) field(task.getClass(), field).get(task);
    }

    /**
     * The queue and the task fields are private, so each one is opened with setAccessible before
     * it is read.
     */
    static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
