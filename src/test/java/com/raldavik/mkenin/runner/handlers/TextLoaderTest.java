/*
 * Checks TextLoader against the shipped table and against a small table written for the test.
 * Through the game, language 3 receives the English lines and an unknown key gives the string
 * strNotFound. The second test points every internal path at a temporary file and shows which
 * lines each key gets in each language.
 */
package com.raldavik.mkenin.runner.handlers;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.files.FileHandle;
import com.raldavik.mkenin.runner.GameDriver;
import com.raldavik.mkenin.runner.GameTestBase;
import com.raldavik.mkenin.runner.RunnerGame;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The text table the game's words come from (texts/allgametexts.txt). */
@RunWith(RobolectricTestRunner.class)
public class TextLoaderTest extends GameTestBase {
    @Test
    public void aLanguageTheTableLacksGetsTheEnglishLinesOfEachKey() {
        driver = GameDriver.launch();
        RunnerGame game = driver.game();
        // The expectations below make language 3 fall back to the English lines of each key.
        game.setLanguage(3);

        assertEquals(3, game.getLanguage());
        assertEquals("No video available now", game.getLocalizedString("noVideoStr"));
        assertEquals(List.of("No lives left.", "Watch a video", "to get one more life."), game.getTexts("noLiveText"));
        assertEquals(List.of("Watch a video", "to open this level."), game.getTexts("adTextOpenLevel"));
        // A missing key gives this placeholder text, not null or an exception.
        assertEquals("strNotFound", game.getLocalizedString("noSuchKey"));
    }

    @Test
    public void eachKeyGetsTheLinesOfItsOwnSectionUpToTheFilesLastLine() throws Exception {
        File file = File.createTempFile("texts", ".txt");
        Files.writeString(file.toPath(), "@first\n&1\nFirst\n@blank\n&2\n\n@german\n&2\nNur\n"
                + "@second\n&1\nSecond\n&2\nZweite\n@last\n&1\nLast one\nLast two\n");
        Application app = RuntimeEnvironment.getApplication();
        // Every internal path, including texts/allgametexts.txt, now reads the temporary file.
        Gdx.files = new DefaultAndroidFiles(app.getAssets(), app, false) {
            @Override
            public FileHandle internal(String path) {
                return new FileHandle(file);
            }
        };
        // Both loaders are created after Gdx.files is replaced, so their reads reach the temporary
        // file.
        TextLoader german = new TextLoader(2);
        TextLoader english = new TextLoader(1);

        // In the temporary file, "@name" opens a key and "&n" opens language n's lines. When a key
        // has no lines for German (language 2), German receives its &1 lines.
        assertEquals(List.of("First"), german.getTexts("first"));
        // An empty line under &2 gives German no entry, and German does not fall back to &1 here.
        assertEquals(List.of(), german.getTexts("blank"));
        assertEquals(List.of("Zweite"), german.getTexts("second"));
        // The last key's lines run to the end of the file, so it gets both of them.
        assertEquals(List.of("Last one", "Last two"), german.getTexts("last"));
        // English (language 1) gets nothing when a key has only &2 lines, so the fallback runs
        // only towards &1.
        assertEquals(List.of(), english.getTexts("german"));
        assertEquals(List.of("Second"), english.getTexts("second"));
    }
}
