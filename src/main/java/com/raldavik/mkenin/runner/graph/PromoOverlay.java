package com.raldavik.mkenin.runner.graph;

import com.badlogic.gdx.graphics.g2d.i;
import com.badlogic.gdx.scenes.scene2d.e;
import com.raldavik.mkenin.runner.RunnerGame;

public class PromoOverlay extends e {

    private com.badlogic.gdx.scenes.scene2d.ui.b closeButton;
    // Seconds until the close button becomes visible
    private float timeLeft = 3f;

    public PromoOverlay(RunnerGame game, String promo_x_Name, com.badlogic.gdx.scenes.scene2d.utils.b listener) {
        buildLayout(game, promo_x_Name, listener);
    }

    void buildLayout(RunnerGame game, String promo_x_Name, com.badlogic.gdx.scenes.scene2d.utils.b listener) {
        com.badlogic.gdx.scenes.scene2d.b background = new com.badlogic.gdx.scenes.scene2d.ui.b(RunnerGame.assetLoader.m("fadeback"));
        background.l0(RunnerGame.worldWidth, 853);
        background.Z(1.0f, 1.0f, 1.0f, 0.6f);
        s0(background);

        com.badlogic.gdx.scenes.scene2d.b promo = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(game.getTexture(promo_x_Name)));
        promo.l0(795.9342f, 597.1f);
        promo.e0(1);
        promo.h0(RunnerGame.halfWorldWidth, RunnerGame.worldCenterY, 1);

        promo.j(
            new com.badlogic.gdx.scenes.scene2d.utils.b() {
                @Override
                public void l(com.badlogic.gdx.scenes.scene2d.f actor, float offsetX, float offsetY) {
                    PromoOverlay.this.T();
                    RunnerGame.setSoundByNameVolume("changescreen", 0.5f);
                    // Only the promo tap forwards to the caller's listener, passing a null actor
                    // and zero offsets, so that listener must not rely on them. The close button
                    // skips this call.
                    listener.l(null, 0f, 0f);
                }
            }
        );

        closeButton = new com.badlogic.gdx.scenes.scene2d.ui.b(new i(game.getTexture("promoclose")));
        closeButton.l0(128, 128);
        closeButton.e0(1);
        // Takes its place from values read off promo, so promo has to be sized and placed above
        // before this line runs.
        closeButton.h0(promo.J(16), promo.L(2), 1);
        closeButton.j(
            new com.badlogic.gdx.scenes.scene2d.utils.b() {
                @Override
                public void l(com.badlogic.gdx.scenes.scene2d.f actor, float offsetX, float offsetY) {
                    PromoOverlay.this.T();
                    RunnerGame.setSoundByNameVolume("changescreen", 0.5f);
                }
            }
        );
        // Starts off and is turned back on by the countdown in h.
        closeButton.o0(false);

        s0(promo);
        s0(closeButton);
    }

    @Override
    public void h(float delta) {
        super.h(delta);
        // Counts down only while positive, so the close button is switched back on exactly once. A
        // single large delta, e.g. 5 seconds against 3 left, still lands at or below zero and
        // fires it.
        if(timeLeft > 0f) {
            timeLeft -= delta;
            if(timeLeft <= 0f) {
                closeButton.o0(true);
            }
        }
    }
}
