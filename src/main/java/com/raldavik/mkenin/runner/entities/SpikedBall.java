package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.raldavik.mkenin.runner.RunnerGame;

/**
 * Wraps a physics body with a face actor and a spike overlay, drawn in pixels at 100 times the
 * body's world coordinates.
 */
public class SpikedBall {

    BallActor ballActor;
    Image spikeImage;
    public Body body;
    public Body anchorBody;
    float radius;
    float diameter;
    boolean spikesShown = false;
    float flashTimer = 0;
    RunnerGame game;
    int ballIndex;

    public void startCountdown(float seconds) {
        ballActor.idleFace();
        flashTimer = seconds;
    }

    public void triggerFlash() {
        ballActor.sadFace();
        flashTimer = 1.5f;
    }

    public SpikedBall(Body body, Body anchorBody, RunnerGame game, float radius, float angleDeg, int ballIndex) {
        this.anchorBody = anchorBody;
        this.ballIndex = ballIndex;
        this.game = game;

        setup(body, radius, angleDeg);
    }

    protected void setup(Body body, float radius, float angleDeg) {
        this.body = body;
        this.radius = radius;
        diameter = radius * 2;

        // Body coordinates are scaled by 100 to get screen pixels; update repeats this every
        // frame.
        Vector2 pos = new Vector2(body.j().b * 100, body.j().c * 100);
        ballActor = new BallActor(game, pos, diameter, game.getTexture("ballActive"), ballIndex, 0, null);

        spikeImage = new Image(RunnerGame.assetLoader.getTexture("spike"));
        // The spike image is 1.22 times the ball diameter so the spikes stick out past the ball's
        // edge.
        spikeImage.l0(diameter * 1.22f, diameter * 1.22f);
        spikeImage.e0(1);
        spikeImage.setPosition(body.j().b * 100, body.j().c * 100, 1);

        // A forever-repeating pair of scale steps, shrink then grow by 0.02 over 0.8 s each, so
        // the spikes pulse without drifting in size.
        com.badlogic.gdx.scenes.scene2d.actions.g pulse = Actions.q();
        pulse.h(Actions.m(-0.02f, -0.02f, 0.8f));
        pulse.h(Actions.m(0.02f, 0.02f, 0.8f));
        spikeImage.i(Actions.d(pulse));
    }

    public void changeBall(int ballIndex) {
        this.ballIndex = ballIndex;
        Vector2 pos = new Vector2(body.j().b * 100, body.j().c * 100);
        // Reload the selected ball texture under the shared key before rebuilding the actor
        RunnerGame.assetLoader.queueing = true;
        RunnerGame.assetLoader.reload("balls/ball_" + ballIndex + ".png", "ballActive");
        RunnerGame.assetLoader.finishLoading();
        RunnerGame.assetLoader.queueing = false;
        // The old actor is replaced rather than updated, so its face state and running actions are
        // lost.
        ballActor = new BallActor(game, pos, diameter, game.getTexture("ballActive"), ballIndex, 0, null);
    }

    public void draw(com.badlogic.gdx.graphics.g2d.g batch) {
        ballActor.draw(batch, 1.0f);
        if (spikesShown) spikeImage.draw(batch, 1.0f);
    }

    public void drawScaled(com.badlogic.gdx.graphics.g2d.g batch, float scale) {
        ballActor.draw(batch, scale);
        if (spikesShown) spikeImage.draw(batch, scale);
    }

    /**
     * Must run every frame: it syncs both images to the body and counts down the face timer.
     */
    public void update(float dt) {
        float angle = (float) Math.toDegrees(body.d());
        ballActor.i0(angle);
        ballActor.setPosition(body.j().b * 100, body.j().c * 100, 1);

        spikeImage.i0(angle);
        spikeImage.setPosition(body.j().b * 100, body.j().c * 100, 1);
        spikeImage.h(dt);

        // Keep the anchor body just below the ball
        anchorBody.setTransform(
                body.j().b,
                body.j().c - diameter * 0.52f / 100,
                0.0f
        );

        ballActor.h(dt);

        if (flashTimer > 0.0f) {
            flashTimer -= dt;
            // The smile is restored exactly once, on the frame the timer crosses zero.
            if (flashTimer <= 0.0f) {
                ballActor.smileFace();
            }
        }
    }

    public void reset() {
        startCountdown(1.5f);
    }

    public void stopTimer() {
        // A tiny positive value lets the next update expire the timer and restore the smile,
        // rather than cancelling it silently.
        flashTimer = 0.0000001f;
    }

    public void onPress() {
        ballActor.hideFace();
    }

    public void onRelease() {
        ballActor.showFace();
    }

    public void hideSpikes() {
        spikesShown = false;
    }

    public boolean areSpikesShown() {
        return spikesShown;
    }

    public void showSpikes() {
        spikesShown = true;
    }
}
