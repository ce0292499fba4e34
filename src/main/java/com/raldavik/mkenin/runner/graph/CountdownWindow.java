/*
 * Shows a spinning window image, an optional clickable content image with a badge over it and an
 * mm:ss countdown label, and removes itself from its parent when the countdown runs out.
 * Subclasses supply the content in layoutExtras. layout calls it after adding the window, so the
 * content is drawn above the window, and the timer label is added last so it draws on top. act
 * drives both the child actions and the countdown.
 */
package com.raldavik.mkenin.runner.graph;

import com.badlogic.gdx.utils.Align;
import com.raldavik.mkenin.runner.RunnerGame;

import java.util.concurrent.TimeUnit;

public abstract class CountdownWindow extends com.badlogic.gdx.scenes.scene2d.Group {

    private com.badlogic.gdx.scenes.scene2d.ui.Image window;
    private com.badlogic.gdx.scenes.scene2d.ui.Image badge;
    protected com.badlogic.gdx.scenes.scene2d.ui.Image content;
    private GraphLabel timerLabel;
    private float remainingTime;
    private int shownSeconds = 0;
    protected com.badlogic.gdx.scenes.scene2d.utils.ClickListener clickListener;

    CountdownWindow(RunnerGame game, com.badlogic.gdx.math.Vector2 pos, float size, int secondsToHide,
            com.badlogic.gdx.scenes.scene2d.utils.ClickListener listener){
        remainingTime = secondsToHide;
        // Set before layout, because layout attaches this listener to the content.
        clickListener = listener;

        layout(game, pos, size);
    }
    private void layout(RunnerGame game, com.badlogic.gdx.math.Vector2 pos,float size) {
        String time = formatTime((int) remainingTime);
        // Starts at the full count, so the label changes on the first act that drops below it.
        shownSeconds = (int) remainingTime;
        timerLabel = new GraphLabel(RunnerGame.arialBlackFont, time);
        timerLabel.setScale(0.65f);

        timerLabel.setPosition(pos.x, pos.y - 0.5f*size, Align.center);

        window = new com.badlogic.gdx.scenes.scene2d.ui.Image(new com.badlogic.gdx.graphics.g2d.TextureRegion(game.getTexture("shopWindow"), 230, 1422, 331, 331));
        window.setSize(1.5f * size, 1.5f*size);
        // The centred origin makes the endless -30 degrees per second rotation spin the window in
        // place.
        window.setOrigin(Align.center);
        window.setPosition(pos.x, pos.y, Align.center);
        window.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.forever(com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy(-30, 1)));
        addActor(window);

        layoutExtras(game, pos, size);

        // If layoutExtras left content null, no badge is made and the listener is not attached.
        if(content != null) {
            content.addListener(clickListener);

            badge = new com.badlogic.gdx.scenes.scene2d.ui.Image(new com.badlogic.gdx.graphics.g2d.TextureRegion(game.getTexture("shopWindow"), 371, 497, 100, 84));
            badge.setSize(size * 0.3f * 1.2f, size * 0.3f);

            badge.setPosition(content.getX(Align.left) + content.getWidth() * 0.05f, content.getY(Align.bottom) + content.getHeight()*0.25f, Align.left);
            // The badge covers part of the content, so disabling touch lets those clicks reach the
            // content.
            badge.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);

            addActor(content);
            addActor(badge);
        }

        addActor(timerLabel);
    }
    public abstract void layoutExtras(RunnerGame game, com.badlogic.gdx.math.Vector2 pos,float size);

    public String formatTime(long seconds) {
        // Hours are dropped: 3725 seconds gives 62-60 = 2 minutes and 3725-3720 = 5 seconds, shown
        // as 02:05.
        return String.format("%02d:%02d", TimeUnit.SECONDS.toMinutes(seconds) -
                        TimeUnit.HOURS.toMinutes(
                                TimeUnit.SECONDS.toHours(seconds)),
                TimeUnit.SECONDS.toSeconds(seconds) -
                        TimeUnit.MINUTES.toSeconds(
                                TimeUnit.SECONDS.toMinutes(seconds))
        );
    }
    @Override
    public void act(float dt){
        // The window and the content are children: the group's act runs their actions.
        super.act(dt);

        remainingTime -= dt;

        // Removed once time is up.
        if(remainingTime <= 0){
            remove();
            return;
        }

        // Seconds are truncated, so 9.7 left shows 00:09, and the label text is rebuilt only when
        // that whole number changes.
        if(shownSeconds != (int) remainingTime){
            shownSeconds = (int) remainingTime;
            timerLabel.setText(formatTime(shownSeconds));
        }
    }
}
