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
        fade.setSize(RunnerGame.worldWidth, 853.0f);
        addActor(fade);

        Texture gameSprites = game.getTexture("pausePlay");
        Texture settingsSprites = game.getTexture("settingswindow");

        // Main panel — pausePlay region 0,130 512×470
        float panelSize = RunnerGame.worldCenterY * 1.2f;
        TextureRegion panelRegion =
                new TextureRegion(gameSprites, 0, 130, 512, 470);
        Image panel = new Image(panelRegion);
        panel.setSize(panelSize, panelSize * 0.9f);
        panel.setOrigin(Align.center);
        panel.setPosition(RunnerGame.halfWorldWidth, RunnerGame.worldCenterY, Align.center);

        // Close button (×) — settingswindow region at (276, 339), 91×97
        TextureRegion cortRegion =
                new TextureRegion(settingsSprites, 276, 339, 91, 97);
        Image close = new Image(cortRegion);
        float cortSize = panelSize / 4.5f;
        close.setSize(cortSize * 0.9f, cortSize * 0.9f);
        close.setOrigin(Align.center);
        close.setPosition(panel.getX(Align.right) * 0.995f, panel.getY(Align.top) * 0.98f, Align.right);
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Settings are saved before the menu closes, so sound and music toggles made here
                // persist.
                game.saveSettings();
                PauseMenu.this.remove();
                callbacks.onClose();
            }
        });
        // The panel is added before the close button, so the close button draws over the panel and
        // receives touches first.
        addActor(panel);
        addActor(close);

        // Sound toggle — settingswindow region 168, 337, 102, 105
        TextureRegion spknRegion =
                new TextureRegion(settingsSprites, 168, 337, 102, 105);
        Image spktn = new Image(spknRegion);
        // "Off" mark: 44×45 at (4, 403)
        TextureRegion spknPicRegion =
                new TextureRegion(settingsSprites, 4, 403, 44, 45);
        Image spktnPic = new Image(spknPicRegion);
        spktn.setSize(cortSize, cortSize);
        spktn.setOrigin(Align.center);
        spktn.setPosition(
                panel.getX() + panel.getWidth() / 2.9f,
                panel.getY(Align.top) - panel.getHeight() * 0.2f, Align.top);
        spktn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // sound is a static flag while music is a field on game; the "off" mark is shown
                // exactly when the setting is disabled.
                RunnerGame.soundEnabled = !RunnerGame.soundEnabled;
                spktnPic.setVisible(!RunnerGame.soundEnabled);
            }
        });
        spktnPic.setSize(cortSize / 1.7f, cortSize / 1.7f);
        spktnPic.setOrigin(Align.center);
        spktnPic.setPosition(
                spktn.getX() + spktn.getWidth() - cortSize / 4f,
                spktn.getY() + cortSize / 4f, Align.center);
        // The "off" mark ignores touches, so a tap on it reaches the toggle underneath.
        spktnPic.setTouchable(Touchable.disabled);
        // Initial visibility comes from the current setting, so the mark is correct when the menu
        // opens.
        spktnPic.setVisible(!RunnerGame.soundEnabled);
        addActor(spktn);
        addActor(spktnPic);

        // Music toggle — settingswindow region 65, 338, 102, 104
        TextureRegion musicRegion =
                new TextureRegion(settingsSprites, 65, 338, 102, 104);
        Image music = new Image(musicRegion);
        TextureRegion musPicRegion =
                new TextureRegion(settingsSprites, 4, 403, 44, 45);
        Image mPic = new Image(musPicRegion);
        music.setSize(cortSize, cortSize);
        music.setOrigin(Align.center);
        music.setPosition(
                panel.getX() + panel.getWidth() - panel.getWidth() / 2.9f,
                panel.getY(Align.top) - panel.getHeight() * 0.2f, Align.top);
        music.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.musicEnabled = !game.musicEnabled;
                mPic.setVisible(!game.musicEnabled);
            }
        });
        mPic.setSize(cortSize / 1.7f, cortSize / 1.7f);
        mPic.setOrigin(Align.center);
        mPic.setPosition(
                music.getX() + music.getWidth() - cortSize / 4f,
                music.getY() + cortSize / 4f, Align.center);
        mPic.setTouchable(Touchable.disabled);
        mPic.setVisible(!game.musicEnabled);
        addActor(music);
        addActor(mPic);

        // "Pause" title label
        GraphLabel psLabel = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("pauseStr"));
        psLabel.setColor(new Color(0xFFFFFFEE));
        psLabel.setScale(0.7f);
        psLabel.setPosition(panel.getX() + panel.getWidth() / 2, panel.getY(Align.top) - cortSize / 2.8f, Align.center);
        addActor(psLabel);

        // Bottom-left button: source (384, 1) 128×127
        TextureRegion playRegion =
                new TextureRegion(gameSprites, 384, 1, 128, 127);
        Image playButton = new Image(playRegion);
        playButton.setSize(cortSize, cortSize);
        playButton.setPosition(
                panel.getX() + panel.getWidth() * 0.05f,
                panel.getY(Align.bottom) + panel.getHeight() * 0.4f, Align.left);
        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Every button removes the menu before calling its callback.
                PauseMenu.this.remove();
                callbacks.onRestart();
            }
        });
        addActor(playButton);

        // Bottom-right button: source (256, 1) 128×127
        TextureRegion retryRegion =
                new TextureRegion(gameSprites, 256, 1, 128, 127);
        Image retry = new Image(retryRegion);
        retry.setSize(cortSize, cortSize);
        retry.setPosition(
                panel.getX(Align.right) - panel.getWidth() * 0.05f,
                panel.getY(Align.bottom) + panel.getHeight() * 0.4f, Align.right);
        retry.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                PauseMenu.this.remove();
                callbacks.onHome();
            }
        });
        addActor(retry);

        // This call is made on every build of the menu, whether or not the skip button is shown.
        game.registerRewardListener();

        // When showSkip is false, no skip controls are created, so onSkip can never be called.
        if (showSkip) {
            // Skip button: source (0, 603) 283×112
            TextureRegion skipBtnRegion =
                    new TextureRegion(gameSprites, 0, 603, 283, 112);
            Image skip = new Image(skipBtnRegion);
            skip.setSize(cortSize * 2.5f, cortSize);
            skip.setPosition(
                    panel.getX(Align.center),
                    panel.getY(Align.bottom) + panel.getHeight() * 0.15f, Align.center);
            skip.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    PauseMenu.this.remove();
                    callbacks.onSkip();
                }
            });
            addActor(skip);

            // Icon on the skip button: source (286, 602) 100×84
            float miniCortSize = skip.getHeight() * 0.5f;
            TextureRegion miniCortRegion =
                    new TextureRegion(gameSprites, 286, 602, 100, 84);
            Image miniCort = new Image(miniCortRegion);
            miniCort.setSize(miniCortSize * 1.2f, miniCortSize);
            miniCort.setPosition(
                    skip.getX(Align.left) + skip.getWidth() * 0.08f,
                    skip.getY(Align.center) + skip.getHeight() * 0.05f, Align.left);
            miniCort.setTouchable(Touchable.disabled);
            addActor(miniCort);

            GraphLabel skwSkipWord = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("skipWordStr"));
            skwSkipWord.setScale(0.45f);
            skwSkipWord.setPosition(miniCort.getX(Align.right) + miniCort.getWidth() * 0.1f,
                    skip.getY(Align.top) - skip.getHeight() * 0.27f, Align.left);
            skwSkipWord.setTouchable(Touchable.disabled);
            addActor(skwSkipWord);

            GraphLabel skwSkipLevel = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("levelStr"));
            skwSkipLevel.setScale(0.45f);
            skwSkipLevel.setPosition(miniCort.getX(Align.right) + miniCort.getWidth() * 0.1f,
                    skip.getY(Align.bottom) + skip.getHeight() * 0.42f, Align.left);
            skwSkipLevel.setTouchable(Touchable.disabled);
            addActor(skwSkipLevel);
        }
    }
}
