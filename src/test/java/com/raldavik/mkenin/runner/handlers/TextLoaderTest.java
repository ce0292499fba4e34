package com.raldavik.mkenin.runner.handlers;

import static org.junit.Assert.assertEquals;

import com.raldavik.mkenin.runner.GameDriver;
import com.raldavik.mkenin.runner.GameTestBase;
import com.raldavik.mkenin.runner.RunnerGame;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The text table the game's words come from (texts/allgametexts.txt). */
@RunWith(RobolectricTestRunner.class)
public class TextLoaderTest extends GameTestBase {
    @Test
    public void aLanguageTheTableLacksGetsTheEnglishLinesOfEachKey() {
        driver = GameDriver.launch();
        RunnerGame game = driver.game();
        game.setLanguage(3);

        assertEquals(3, game.getLanguage());
        assertEquals("No video available now", game.getLocalizedString("noVideoStr"));
        assertEquals(List.of("No lives left.", "Watch a video", "to get one more life."), game.getTexts("noLiveText"));
        assertEquals(List.of("Watch a video", "to open this level."), game.getTexts("adTextOpenLevel"));
        assertEquals("strNotFound", game.getLocalizedString("noSuchKey"));
    }
}
