package com.raldavik.mkenin.runner.handlers;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** texts/allgametexts.txt gives a text for every key the game asks for, in each language the settings offer. */
@RunWith(RobolectricTestRunner.class)
public class TextLoaderKeysTest {
    /** Keys read through RunnerGame.getLocalizedString, with where each is asked. */
    static final String[] LOCALIZED = {
            "allLevelsStr", // ShopScreen packs
            "claimStr", // DailyRewardGroup, LivesDialog, NewSkinDialog, LuckySpinState
            "claimx3Str", // DailyRewardGroup
            "coinOneStr", // DailyRewardGroup, ShopScreen packs
            "coinStr", // DailyRewardGroup coin window, LuckySpinState popup
            "dailyRewardStr", // DailyRewardGroup
            "jumpStr", "moveStr", // PlayState tutorial hints
            "justStr", // ShopScreen purchase buttons
            "levelStr", // GameOverGroup, PauseMenu, PlayState
            "livesStr", // LivesDialog, LuckySpinState popup
            "loadingStr", // LoadingState, LevelsScreen, PlayState
            "lostGameStr", "lostStr", "youStr", "rescueWordStr", "skipWordStr", // GameOverGroup (skip also PauseMenu)
            "newSkinAvailableStr", // NewSkinDialog
            "noVideoStr", // every rewarded-video button with no video ready
            "oneSkinStr", // LuckySpinState popup
            "packStr", "skinsStr", "styleStr", // ShopScreen tabs
            "pauseStr", // PauseMenu
            "premiumStr", "watchStr", // LevelsScreen watch dialog (watch also PlayState)
            "randomStr", // ShopScreen gold skins
            "rateStr", // RateDialog
            "removeAdsStr", "unlimitLivesStr", // ShopScreen packs
            "settingsStr", // MenuScreen settings window
            "spinStr", // LuckySpinState
            "takeStr", "tryStr", // ShopScreen price buttons
            "upgradeStr", "useSkinStr", // PlayState heart and skin offers (use also NewSkinDialog)
    };
    /** Keys read whole through RunnerGame.getTexts, all by LevelsScreen's dialogs. */
    static final String[] TEXTS = {"noLiveText", "needStarsText", "adTextOpenLevel"};

    @Test
    public void everyKeyTheGameAsksForHasAText() {
        Application app = RuntimeEnvironment.getApplication();
        // TextLoader reads through Gdx.files, so the real Android assets are wired in without
        // launching the game.
        Gdx.files = new DefaultAndroidFiles(app.getAssets(), app, false);
        // Language indexes 0 to 4 are the ones the settings offer.
        for (int language = 0; language < 5; language++) {
            TextLoader texts = new TextLoader(language);
            for (String[] keys : new String[][] {LOCALIZED, TEXTS})
                for (String key : keys)
                    assertFalse(key + " in language " + language, texts.getTexts(key).isEmpty());
        }
    }
}
