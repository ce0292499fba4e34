/*
 * Cross-promotion banners. Construction queues one texture per promo, chosen by language, and
 * loads from preferences which promos were already clicked. showPromo picks a random unclicked
 * promo and adds an overlay for it. A click on the overlay marks that promo clicked, saves
 * preferences, tracks the click and opens the link. The name "promoImage" + index ties together
 * the texture, the entry in promoLinks and the slot in promoClicked.
 */
package com.raldavik.mkenin.runner.handlers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.raldavik.mkenin.runner.RunnerGame;
import com.raldavik.mkenin.runner.graph.PromoOverlay;

import java.util.HashMap;
import java.util.Random;

public class CrossPromo {
    /**
     * Must equal the number of addPromo calls, since promoClicked is sized from it and promo names
     * are numbered by call order.
     */
    private int promoCount = 3;
    private int lastShownPromo = -1;
    private boolean[] promoClicked = new boolean[promoCount];
    private HashMap<String, String> promoLinks = new HashMap<String, String>();
    private RunnerGame game;
    
    public CrossPromo(RunnerGame game) {
        this.game = game;
        init();
    }

    private void addPromo(String rusImage, String engImage, String link) {
        // The size before put is used, so the first call gets promoImage0, the second promoImage1,
        // and so on.
        String name = "promoImage" + promoLinks.size();
        // Languages 0 and 4 take the first image; every other language takes the second.
        if (game.getLanguage() == 0 || game.getLanguage() == 4)
            RunnerGame.assetLoader.queueTexture(rusImage, name);
        else RunnerGame.assetLoader.queueTexture(engImage, name);        
        promoLinks.put(name, link);
    }

    private int countAvailable() {
        int res = 0;
        for (int i = 0; i < promoCount; ++i) {
            if (!promoClicked[i]) {
                ++res;
            }
        }
        return res;
    }

    /**
     * Returns the index of the n-th unclicked promo for a random n, or -1 when all are clicked.
     * For example, with clicked [true, false, false], 2 are available; a draw of 1 skips index 1
     * and returns index 2.
     */
    private int pickRandomPromo() {        
        int availablePromos = countAvailable();
        
        if (availablePromos > 0) {
            Random random = new Random();
            int desiredPromo = random.nextInt(availablePromos);        

            for (int i = 0; i < promoCount; ++i) {
                if (!promoClicked[i]) {
                    if (--desiredPromo < 0) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    private void init() {
        registerImages();
        loadPrefs();
    }

    private void registerImages() {
        RunnerGame.assetLoader.queueTexture("crosspromo/promoCloseButton.png", "promoclose");        
        
        addPromo("crosspromo/SpikeGrassRus.jpg", "crosspromo/SpikeGrassPromoEng.jpg", 
                "https://play.google.com/store/apps/details?id=com.example.redball.spikeball2");
        addPromo("crosspromo/SpikePromoRus.jpg", "crosspromo/SpikePromoEng.jpg", 
                "https://play.google.com/store/apps/details?id=com.example.spikeball");        
        addPromo("crosspromo/RunnerPromoRus.jpg", "crosspromo/RunnerPromoEng.jpg", 
                "https://play.google.com/store/apps/details?id=com.example.runnerball");
    }

    private void loadPrefs() {
        Preferences prefs = Gdx.app.getPreferences("promoPref");
        // lastShownPromo is restored and saved but not used when picking.
        lastShownPromo = prefs.getInteger("_lastShowPromo", -1);
        for (int i = 0; i < promoCount; ++i) {
            promoClicked[i] = prefs.getBoolean("promoClicked" + i, false);
        }
    }

    private void savePrefs() {
        Preferences prefs = Gdx.app.getPreferences("promoPref");
        prefs.putInteger("_lastShowPromo", lastShownPromo);
        for (int i = 0; i < promoCount; ++i) {
            prefs.putBoolean("promoClicked" + i, promoClicked[i]);
        }
        // Without flush, the put values are not written to storage.
        prefs.flush();
    }

    public boolean showPromo(Stage stage) {
        final int promoIndex = pickRandomPromo();
        if (promoIndex >= 0) {            
            lastShownPromo = promoIndex;
            final String promoName = "promoImage" + promoIndex;
            game.trackEvent("runnerball2", "show_promo", "show_promo");
            game.trackEvent("runnerball2", "show_promo_" + promoName, "show_promo_" + promoName);
            
            stage.addActor(new PromoOverlay(game, promoName, new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    game.showBanner();
                    // promoIndex is final so the listener marks the promo that was shown, even if
                    // another is shown later.
                    promoClicked[promoIndex] = true;
                    savePrefs();
                    game.trackEvent("runnerball2", "show_promo_click", "show_promo_click");
                    game.trackEvent("runnerball2", "show_promo_click_" + promoName, "show_promo_click_" + promoName);
                    Gdx.net.openURI(promoLinks.get(promoName));                                        
                }
            }));
            
            game.crossPromoShows = 2;
            game.saveSettings();
            return true;
        }
        // False means every promo has been clicked, and no overlay is added.
        return false;
    }
}
