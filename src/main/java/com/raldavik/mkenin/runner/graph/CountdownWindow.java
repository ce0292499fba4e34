package com.raldavik.mkenin.runner.graph;

import com.raldavik.mkenin.runner.RunnerGame;

import java.util.concurrent.TimeUnit;

/**
 * Popup group with a rotating window, optional clickable content with a badge, and a countdown
 * label that removes the group when time runs out.
 */
public abstract class CountdownWindow extends com.badlogic.gdx.scenes.scene2d.e {

    private com.badlogic.gdx.scenes.scene2d.ui.b window;
    private com.badlogic.gdx.scenes.scene2d.ui.b badge;
    protected com.badlogic.gdx.scenes.scene2d.ui.b content;
    private GraphLabel timerLabel;
    private float remainingTime;
    private int shownSeconds = 0;
    protected com.badlogic.gdx.scenes.scene2d.utils.b clickListener;

    CountdownWindow(RunnerGame game, com.badlogic.gdx.math.m pos, float wrSize, int secondsToHide,
            com.badlogic.gdx.scenes.scene2d.utils.b listener){
        remainingTime = secondsToHide;
        clickListener = listener;

        layout(game, pos, wrSize);
    }
    private void layout(RunnerGame game, com.badlogic.gdx.math.m pos,float wrSize) {
        String time = formatTime((int) remainingTime);
        // Seconds are truncated, so 59.9 remaining shows 00:59.
        shownSeconds = (int) remainingTime;
        timerLabel = new GraphLabel(RunnerGame.arialBlackFont, time);
        timerLabel.j0(0.65f);

        // Label is centred horizontally, half the size below the centre point.
        timerLabel.h0(pos.b, pos.c - 0.5f*wrSize, 1);

        window = new com.badlogic.gdx.scenes.scene2d.ui.b(new com.badlogic.gdx.graphics.g2d.i(game.getTexture("shopWindow"), 230, 1422, 331, 331));
        window.l0(1.5f * wrSize, 1.5f*wrSize);
        window.e0(1);
        window.h0(pos.b, pos.c, 1);
        // Spins the window forever at -30 degrees per second.
        window.i(com.badlogic.gdx.scenes.scene2d.actions.a_2.d(com.badlogic.gdx.scenes.scene2d.actions.a_2.j(-30, 1)));
        s0(window);

        // Subclasses fill content here; it must be set before the null check below to get the
        // listener and badge.
        layoutExtras(game, pos, wrSize);

        if(content != null) {
            content.j(clickListener);

            badge = new com.badlogic.gdx.scenes.scene2d.ui.b(new com.badlogic.gdx.graphics.g2d.i(game.getTexture("shopWindow"), 371, 497, 100, 84));
            badge.l0(wrSize * 0.3f * 1.2f, wrSize * 0.3f);

            badge.h0(content.J(8) + content.H() * 0.05f, content.L(4) + content.w()*0.25f, 8);
            // The badge ignores touches so clicks reach the content beneath it.
            badge.n0(com.badlogic.gdx.scenes.scene2d.i.disabled);

            s0(content);
            s0(badge);
        }

        // Added last so the timer draws above the window and content.
        s0(timerLabel);
    }
    public abstract void layoutExtras(RunnerGame game, com.badlogic.gdx.math.m pos,float wrSize);

    public String formatTime(long seconds) {
        // Shows minutes within the hour and seconds, e.g. 3725 gives 02:05; hours are dropped.
        return String.format("%02d:%02d", TimeUnit.SECONDS.toMinutes(seconds) -
                        TimeUnit.HOURS.toMinutes(
                                TimeUnit.SECONDS.toHours(seconds)),
                TimeUnit.SECONDS.toSeconds(seconds) -
                        TimeUnit.MINUTES.toSeconds(
                                TimeUnit.SECONDS.toMinutes(seconds))
        );
    }
    @Override
    public void h(float dt){
        super.h(dt);

        remainingTime -= dt;
        window.h(dt);

        // Removed once time is up; content is not updated on that frame.
        if(remainingTime <= 0){
            T();
            return;
        }
        if(content != null) content.h(dt);

        // The label is rebuilt only when the whole second changes, not every frame.
        if(shownSeconds != (int) remainingTime){
            shownSeconds = (int) remainingTime;
            timerLabel.setText(formatTime(shownSeconds));
        }
    }
}
