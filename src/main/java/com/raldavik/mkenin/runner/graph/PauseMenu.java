/*
 * Builds the in-game pause overlay: a backdrop, a central panel, a close button, sound and music
 * toggles, a localized title, two bottom buttons and an optional skip button. The constructor
 * stores its arguments and calls buildMenu once, which adds every child in drawing order. The
 * restart, home, close and skip taps all remove the menu first and then call the matching
 * MenuCallbacks method; close also saves settings. The two toggles only flip the game's sound and
 * music flags and show or hide their "off" marks. They do not call any callback.
 */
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
            // `throw null` raises a NullPointerException, so this tap fails unless a subclass
            // overrides it; the same applies to the three methods below.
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
    /**
     * Read only by buildMenu, to decide whether the skip button and its labels are built.
     */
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
        // The fields are assigned first, because buildMenu reads showSkip and game, and the
        // listeners read callbacks.
        buildMenu();
    }

    private void buildMenu() {
        Texture fadeTex = RunnerGame.assetLoader.getTexture("fadeback");
        Image fade = new Image(fadeTex);
        // Spans the world width and a fixed height of 853 with its alpha unchanged. Being added
        // first, it is drawn under every other child.
        fade.setSize(RunnerGame.worldWidth, 853.0f);
        addActor(fade);

        // The panel, bottom buttons and skip art come from pausePlay; the close button and toggles
        // come from settingswindow.
        Texture gameSprites = game.getTexture("pausePlay");
        Texture settingsSprites = game.getTexture("settingswindow");

        // Main panel — pausePlay region 0,130 512×470
        float panelSize = RunnerGame.worldCenterY * 1.2f;
        // Example: if worldCenterY were 400, panelSize would be 480, the panel 480 × 432, and
        // buttonSize ≈106.7.
        TextureRegion panelRegion =
                new TextureRegion(gameSprites, 0, 130, 512, 470);
        Image panel = new Image(panelRegion);
        // The height is 0.9 of the width, near the source's 470:512 ≈ 0.92.
        panel.setSize(panelSize, panelSize * 0.9f);
        panel.setOrigin(Align.center);
        panel.setPosition(RunnerGame.halfWorldWidth, RunnerGame.worldCenterY, Align.center);

        // Close button (×) — settingswindow region at (276, 339), 91×97
        TextureRegion closeRegion =
                new TextureRegion(settingsSprites, 276, 339, 91, 97);
        Image close = new Image(closeRegion);
        float buttonSize = panelSize / 4.5f;
        close.setSize(buttonSize * 0.9f, buttonSize * 0.9f);
        close.setOrigin(Align.center);
        // Scales absolute world coordinates, so the offset from the corner grows with the panel's
        // position rather than its size.
        close.setPosition(panel.getX(Align.right) * 0.995f, panel.getY(Align.top) * 0.98f, Align.right);
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only the close path calls saveSettings; restart, home and skip just remove the
                // menu and call their callback.
                game.saveSettings();
                PauseMenu.this.remove();
                callbacks.onClose();
            }
        });
        addActor(panel);
        // Close was created earlier but is added after the panel, so it is drawn over the panel's
        // corner.
        addActor(close);

        // Sound toggle — settingswindow region 168, 337, 102, 105
        TextureRegion soundRegion =
                new TextureRegion(settingsSprites, 168, 337, 102, 105);
        Image soundButton = new Image(soundRegion);
        // "Off" mark: 44×45 at (4, 403)
        TextureRegion soundOffRegion =
                new TextureRegion(settingsSprites, 4, 403, 44, 45);
        Image soundOffMark = new Image(soundOffRegion);
        soundButton.setSize(buttonSize, buttonSize);
        soundButton.setOrigin(Align.center);
        // Align.top also centers the button horizontally. Sound is centered 1/2.9 ≈ 34.5% across
        // the panel and music at ≈65.5%, both with their tops 20% of the panel height below its
        // top.
        soundButton.setPosition(
                panel.getX() + panel.getWidth() / 2.9f,
                panel.getY(Align.top) - panel.getHeight() * 0.2f, Align.top);
        soundButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Sound is a static flag on RunnerGame, while music at the matching line below is
                // a field on the game instance.
                RunnerGame.soundEnabled = !RunnerGame.soundEnabled;
                // The mark is visible exactly when sound is off, and each tap resyncs it with the
                // flag.
                soundOffMark.setVisible(!RunnerGame.soundEnabled);
            }
        });
        soundOffMark.setSize(buttonSize / 1.7f, buttonSize / 1.7f);
        soundOffMark.setOrigin(Align.center);
        // The mark is buttonSize / 1.7 (≈59%) wide and centered a quarter of buttonSize in from
        // the button's right edge and up from its bottom.
        soundOffMark.setPosition(
                soundButton.getX() + soundButton.getWidth() - buttonSize / 4f,
                soundButton.getY() + buttonSize / 4f, Align.center);
        // The mark is added above the button, so disabling touch lets taps on it reach the toggle.
        soundOffMark.setTouchable(Touchable.disabled);
        // The initial state comes from the current flag, so reopening the menu shows the existing
        // setting.
        soundOffMark.setVisible(!RunnerGame.soundEnabled);
        addActor(soundButton);
        addActor(soundOffMark);

        // Music toggle — settingswindow region 65, 338, 102, 104
        TextureRegion musicRegion =
                new TextureRegion(settingsSprites, 65, 338, 102, 104);
        Image musicButton = new Image(musicRegion);
        TextureRegion musicOffRegion =
                new TextureRegion(settingsSprites, 4, 403, 44, 45);
        Image musicOffMark = new Image(musicOffRegion);
        musicButton.setSize(buttonSize, buttonSize);
        musicButton.setOrigin(Align.center);
        musicButton.setPosition(
                panel.getX() + panel.getWidth() - panel.getWidth() / 2.9f,
                panel.getY(Align.top) - panel.getHeight() * 0.2f, Align.top);
        musicButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.musicEnabled = !game.musicEnabled;
                musicOffMark.setVisible(!game.musicEnabled);
            }
        });
        musicOffMark.setSize(buttonSize / 1.7f, buttonSize / 1.7f);
        musicOffMark.setOrigin(Align.center);
        musicOffMark.setPosition(
                musicButton.getX() + musicButton.getWidth() - buttonSize / 4f,
                musicButton.getY() + buttonSize / 4f, Align.center);
        musicOffMark.setTouchable(Touchable.disabled);
        musicOffMark.setVisible(!game.musicEnabled);
        addActor(musicButton);
        addActor(musicOffMark);

        // "Pause" title label
        GraphLabel pauseLabel = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("pauseStr"));
        // An RGBA8888 value: white with alpha 0xEE, which is 238/255 ≈ 0.93.
        pauseLabel.setColor(new Color(0xFFFFFFEE));
        pauseLabel.setScale(0.7f);
        // Horizontally centered on the panel, buttonSize / 2.8 below its top.
        pauseLabel.setPosition(panel.getX() + panel.getWidth() / 2, panel.getY(Align.top) - buttonSize / 2.8f, Align.center);
        addActor(pauseLabel);

        // Bottom-left button: source (384, 1) 128×127
        TextureRegion retryRegion =
                new TextureRegion(gameSprites, 384, 1, 128, 127);
        Image retryButton = new Image(retryRegion);
        retryButton.setSize(buttonSize, buttonSize);
        // With Align.left, x is the left edge, inset 5% of the panel width; y is the vertical
        // center, 40% of the panel height above its bottom.
        retryButton.setPosition(
                panel.getX() + panel.getWidth() * 0.05f,
                panel.getY(Align.bottom) + panel.getHeight() * 0.4f, Align.left);
        retryButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                PauseMenu.this.remove();
                // Removing the menu before the callback means the callback runs with the menu
                // already detached; home and skip follow the same order.
                callbacks.onRestart();
            }
        });
        addActor(retryButton);

        // Bottom-right button: source (256, 1) 128×127
        TextureRegion homeRegion =
                new TextureRegion(gameSprites, 256, 1, 128, 127);
        Image homeButton = new Image(homeRegion);
        homeButton.setSize(buttonSize, buttonSize);
        // Mirrors the left button: the right edge is inset 5%, at the same height.
        homeButton.setPosition(
                panel.getX(Align.right) - panel.getWidth() * 0.05f,
                panel.getY(Align.bottom) + panel.getHeight() * 0.4f, Align.right);
        homeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                PauseMenu.this.remove();
                callbacks.onHome();
            }
        });
        addActor(homeButton);

        // Called on every build, whether or not the skip button is shown.
        game.registerRewardListener();

        // When showSkip is false, none of the skip button, its icon or its labels exist.
        if (showSkip) {
            // Skip button: source (0, 603) 283×112
            TextureRegion skipBtnRegion =
                    new TextureRegion(gameSprites, 0, 603, 283, 112);
            Image skip = new Image(skipBtnRegion);
            // A 2.5:1 box, close to the source's 283:112 ≈ 2.53.
            skip.setSize(buttonSize * 2.5f, buttonSize);
            // Centered horizontally, with its center 15% of the panel height above the bottom,
            // below the row at 40%.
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
            float adIconSize = skip.getHeight() * 0.5f;
            TextureRegion adIconRegion =
                    new TextureRegion(gameSprites, 286, 602, 100, 84);
            Image adIcon = new Image(adIconRegion);
            // The source is 100:84 ≈ 1.19, so the width is 1.2 × the height, half the skip
            // button's height.
            adIcon.setSize(adIconSize * 1.2f, adIconSize);
            adIcon.setPosition(
                    skip.getX(Align.left) + skip.getWidth() * 0.08f,
                    skip.getY(Align.center) + skip.getHeight() * 0.05f, Align.left);
            // The icon and both labels sit on the skip button, so disabling their touch lets taps
            // reach it.
            adIcon.setTouchable(Touchable.disabled);
            addActor(adIcon);

            GraphLabel skipWordLabel = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("skipWordStr"));
            skipWordLabel.setScale(0.45f);
            // Two stacked lines start 10% of the icon's width past its right edge: this one at top
            // − 27% of the button height, the next at bottom + 42%.
            skipWordLabel.setPosition(adIcon.getX(Align.right) + adIcon.getWidth() * 0.1f,
                    skip.getY(Align.top) - skip.getHeight() * 0.27f, Align.left);
            skipWordLabel.setTouchable(Touchable.disabled);
            addActor(skipWordLabel);

            GraphLabel skipLevelLabel = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("levelStr"));
            skipLevelLabel.setScale(0.45f);
            skipLevelLabel.setPosition(adIcon.getX(Align.right) + adIcon.getWidth() * 0.1f,
                    skip.getY(Align.bottom) + skip.getHeight() * 0.42f, Align.left);
            skipLevelLabel.setTouchable(Touchable.disabled);
            addActor(skipLevelLabel);
        }
    }
}
