package com.raldavik.mkenin.runner.graph;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.raldavik.mkenin.runner.RunnerGame;

public class PauseMenu extends Group {

    private final RunnerGame game;
    /**
     * Callbacks for the menu actions; subclasses supply them.
     */
    public static class MenuCallbacks {
        /** Called when the bottom-left button is tapped. */
        public void onRestart() {
            // These base methods throw a NullPointerException when called, so every action used
            // needs an override.
            throw null;
        }
        /** Called when the bottom-right button is tapped. */
        public void onHome() {
            throw null;
        }
        /** Called when the close (X) button is tapped. */
        public void onClose() {
            throw null;
        }
        /** Called when the skip button is tapped. */
        public void onSkip() {
            throw null;
        }
    }

    private final MenuCallbacks callbacks;
    private final boolean showSkip;

    /**
     * Creates a new pause menu.
     *
     * @param game     the game instance (provides textures, fonts, localized strings)
     * @param callbacks action callbacks invoked when the player interacts with the menu
     * @param showSkip if {@code true}, shows the skip button
     */
    public PauseMenu(RunnerGame game, MenuCallbacks callbacks, boolean showSkip) {
        this.callbacks = callbacks;
        this.showSkip = showSkip;
        this.game = game;
        buildMenu();
    }

    private void buildMenu() {
        Texture fadeTex = RunnerGame.assetLoader.getTexture("fadeback");
        Image fade = new Image(fadeTex);
        // The fade uses a fixed height of 853 world units.
        fade.l0(RunnerGame.worldWidth, 853.0f);
        s0(fade);

        Texture gameSprites = game.getTexture("pausePlay");
        Texture settingsSprites = game.getTexture("settingswindow");

        // Main panel — pausePlay region 0,130 512×470
        float panelSize = RunnerGame.worldCenterY * 1.2f;
        TextureRegion panelRegion =
                new TextureRegion(gameSprites, 0, 130, 512, 470);
        Image panel = new Image(panelRegion);
        panel.l0(panelSize, panelSize * 0.9f);
        panel.e0(Align.center);
        panel.h0(RunnerGame.halfWorldWidth, RunnerGame.worldCenterY, Align.center);

        // Close button (×) — settingswindow region at (276, 339), 91×97
        TextureRegion cortRegion =
                new TextureRegion(settingsSprites, 276, 339, 91, 97);
        Image close = new Image(cortRegion);
        float cortSize = panelSize / 4.5f;
        close.l0(cortSize * 0.9f, cortSize * 0.9f);
        close.e0(Align.center);
        close.h0(panel.J(Align.right) * 0.995f, panel.L(Align.top) * 0.98f, Align.right);
        close.j(new ClickListener() {
            @Override
            public void l(InputEvent event, float x, float y) {
                // Settings are saved before the menu closes, so sound and music toggles made here
                // persist.
                game.saveSettings();
                PauseMenu.this.T();
                callbacks.onClose();
            }
        });
        // The panel is added before the close button, so the close button draws over the panel and
        // receives touches first.
        s0(panel);
        s0(close);

        // Sound toggle — settingswindow region 168, 337, 102, 105
        TextureRegion spknRegion =
                new TextureRegion(settingsSprites, 168, 337, 102, 105);
        Image spktn = new Image(spknRegion);
        // "Off" mark: 44×45 at (4, 403)
        TextureRegion spknPicRegion =
                new TextureRegion(settingsSprites, 4, 403, 44, 45);
        Image spktnPic = new Image(spknPicRegion);
        spktn.l0(cortSize, cortSize);
        spktn.e0(Align.center);
        spktn.h0(
                panel.I() + panel.H() / 2.9f,
                panel.L(Align.top) - panel.w() * 0.2f, Align.top);
        spktn.j(new ClickListener() {
            @Override
            public void l(InputEvent event, float x, float y) {
                // sound is a static flag while music is a field on game; the "off" mark is shown
                // exactly when the setting is disabled.
                RunnerGame.soundEnabled = !RunnerGame.soundEnabled;
                spktnPic.o0(!RunnerGame.soundEnabled);
            }
        });
        spktnPic.l0(cortSize / 1.7f, cortSize / 1.7f);
        spktnPic.e0(Align.center);
        spktnPic.h0(
                spktn.I() + spktn.H() - cortSize / 4f,
                spktn.K() + cortSize / 4f, Align.center);
        // The "off" mark ignores touches, so a tap on it reaches the toggle underneath.
        spktnPic.n0(Touchable.disabled);
        // Initial visibility comes from the current setting, so the mark is correct when the menu
        // opens.
        spktnPic.o0(!RunnerGame.soundEnabled);
        s0(spktn);
        s0(spktnPic);

        // Music toggle — settingswindow region 65, 338, 102, 104
        TextureRegion musicRegion =
                new TextureRegion(settingsSprites, 65, 338, 102, 104);
        Image music = new Image(musicRegion);
        TextureRegion musPicRegion =
                new TextureRegion(settingsSprites, 4, 403, 44, 45);
        Image mPic = new Image(musPicRegion);
        music.l0(cortSize, cortSize);
        music.e0(Align.center);
        music.h0(
                panel.I() + panel.H() - panel.H() / 2.9f,
                panel.L(Align.top) - panel.w() * 0.2f, Align.top);
        music.j(new ClickListener() {
            @Override
            public void l(InputEvent event, float x, float y) {
                game.musicEnabled = !game.musicEnabled;
                mPic.o0(!game.musicEnabled);
            }
        });
        mPic.l0(cortSize / 1.7f, cortSize / 1.7f);
        mPic.e0(Align.center);
        mPic.h0(
                music.I() + music.H() - cortSize / 4f,
                music.K() + cortSize / 4f, Align.center);
        mPic.n0(Touchable.disabled);
        mPic.o0(!game.musicEnabled);
        s0(music);
        s0(mPic);

        // "Pause" title label
        GraphLabel psLabel = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("pauseStr"));
        psLabel.a0(new Color(0xFFFFFFEE));
        psLabel.j0(0.7f);
        psLabel.h0(panel.I() + panel.H() / 2, panel.L(Align.top) - cortSize / 2.8f, Align.center);
        s0(psLabel);

        // Bottom-left button: source (384, 1) 128×127
        TextureRegion playRegion =
                new TextureRegion(gameSprites, 384, 1, 128, 127);
        Image playButton = new Image(playRegion);
        playButton.l0(cortSize, cortSize);
        playButton.h0(
                panel.I() + panel.H() * 0.05f,
                panel.L(Align.bottom) + panel.w() * 0.4f, Align.left);
        playButton.j(new ClickListener() {
            @Override
            public void l(InputEvent event, float x, float y) {
                // Every button removes the menu before calling its callback.
                PauseMenu.this.T();
                callbacks.onRestart();
            }
        });
        s0(playButton);

        // Bottom-right button: source (256, 1) 128×127
        TextureRegion retryRegion =
                new TextureRegion(gameSprites, 256, 1, 128, 127);
        Image retry = new Image(retryRegion);
        retry.l0(cortSize, cortSize);
        retry.h0(
                panel.J(Align.right) - panel.H() * 0.05f,
                panel.L(Align.bottom) + panel.w() * 0.4f, Align.right);
        retry.j(new ClickListener() {
            @Override
            public void l(InputEvent event, float x, float y) {
                PauseMenu.this.T();
                callbacks.onHome();
            }
        });
        s0(retry);

        // This call is made on every build of the menu, whether or not the skip button is shown.
        game.showAdPlacement();

        // When showSkip is false, no skip controls are created, so onSkip can never be called.
        if (showSkip) {
            // Skip button: source (0, 603) 283×112
            TextureRegion skipBtnRegion =
                    new TextureRegion(gameSprites, 0, 603, 283, 112);
            Image skip = new Image(skipBtnRegion);
            skip.l0(cortSize * 2.5f, cortSize);
            skip.h0(
                    panel.J(Align.center),
                    panel.L(Align.bottom) + panel.w() * 0.15f, Align.center);
            skip.j(new ClickListener() {
                @Override
                public void l(InputEvent event, float x, float y) {
                    PauseMenu.this.T();
                    callbacks.onSkip();
                }
            });
            s0(skip);

            // Icon on the skip button: source (286, 602) 100×84
            float miniCortSize = skip.w() * 0.5f;
            TextureRegion miniCortRegion =
                    new TextureRegion(gameSprites, 286, 602, 100, 84);
            Image miniCort = new Image(miniCortRegion);
            miniCort.l0(miniCortSize * 1.2f, miniCortSize);
            miniCort.h0(
                    skip.J(Align.left) + skip.H() * 0.08f,
                    skip.L(Align.center) + skip.w() * 0.05f, Align.left);
            miniCort.n0(Touchable.disabled);
            s0(miniCort);

            GraphLabel skwSkipWord = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("skipWordStr"));
            skwSkipWord.j0(0.45f);
            skwSkipWord.h0(miniCort.J(Align.right) + miniCort.H() * 0.1f,
                    skip.L(Align.top) - skip.w() * 0.27f, Align.left);
            skwSkipWord.n0(Touchable.disabled);
            s0(skwSkipWord);

            GraphLabel skwSkipLevel = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("levelStr"));
            skwSkipLevel.j0(0.45f);
            skwSkipLevel.h0(miniCort.J(Align.right) + miniCort.H() * 0.1f,
                    skip.L(Align.bottom) + skip.w() * 0.42f, Align.left);
            skwSkipLevel.n0(Touchable.disabled);
            s0(skwSkipLevel);
        }
    }
}
