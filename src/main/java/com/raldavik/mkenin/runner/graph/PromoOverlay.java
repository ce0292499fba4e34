/*
 * A scene2d group that dims the screen, shows a promo image centred on it and puts a close button
 * on the promo's top-right corner, which appears only after a countdown. Tapping the promo removes
 * the overlay, plays a sound and notifies the caller; tapping the close button only removes it and
 * plays the sound. The countdown runs in act, so the group must be on a stage that acts it.
 */
package com.raldavik.mkenin.runner.graph;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.raldavik.mkenin.runner.RunnerGame;

public class PromoOverlay extends Group {

    private com.badlogic.gdx.scenes.scene2d.ui.Image closeButton;
    // Seconds until the close button becomes visible
    private float timeLeft = 3f;

    /**
     * The listener is kept by the promo's click handler and called on each promo tap, so a null
     * listener fails only at that tap.
     */
    public PromoOverlay(RunnerGame game, String promoName, com.badlogic.gdx.scenes.scene2d.utils.ClickListener listener) {
        buildLayout(game, promoName, listener);
    }

    void buildLayout(RunnerGame game, String promoName, com.badlogic.gdx.scenes.scene2d.utils.ClickListener listener) {
        com.badlogic.gdx.scenes.scene2d.Actor background = new com.badlogic.gdx.scenes.scene2d.ui.Image(RunnerGame.assetLoader.getTexture("fadeback"));
        background.setSize(RunnerGame.worldWidth, 853);
        // An alpha of 0.6 lets the screen behind show through the backdrop.
        background.setColor(1.0f, 1.0f, 1.0f, 0.6f);
        addActor(background);

        com.badlogic.gdx.scenes.scene2d.Actor promo = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(game.getTexture(promoName)));
        promo.setSize(795.9342f, 597.1f);
        promo.setOrigin(Align.center);
        promo.setPosition(RunnerGame.halfWorldWidth, RunnerGame.worldCenterY, Align.center);

        promo.addListener(
            new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                @Override
                public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                    PromoOverlay.this.remove();
                    RunnerGame.playSoundByName("changescreen", 0.5f);
                    // Only the promo tap forwards to the caller's listener, passing a null event
                    // and zero coordinates, so that listener must not rely on them. The close button
                    // skips this call.
                    listener.clicked(null, 0f, 0f);
                }
            }
        );

        closeButton = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(game.getTexture("promoclose")));
        closeButton.setSize(128, 128);
        closeButton.setOrigin(Align.center);
        // Reads the promo's corner, so it must follow the promo's setPosition; centring on that
        // corner makes the button overhang by half its size.
        closeButton.setPosition(promo.getX(Align.right), promo.getY(Align.top), Align.center);
        closeButton.addListener(
            new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                @Override
                public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                    PromoOverlay.this.remove();
                    RunnerGame.playSoundByName("changescreen", 0.5f);
                }
            }
        );
        // Starts off and is turned back on by the countdown in act.
        closeButton.setVisible(false);

        // Add order sets draw order: backdrop, then promo, then the close button on top, which
        // also gets hits first where it overlaps the promo.
        addActor(promo);
        addActor(closeButton);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // At 60 frames per second, delta is about 1/60, so the button shows after about 180
        // frames; once at or below zero the countdown stops.
        if(timeLeft > 0f) {
            timeLeft -= delta;
            if(timeLeft <= 0f) {
                closeButton.setVisible(true);
            }
        }
    }
}
