/*
 * Ties a physics body to a BallActor and a pulsing spike image, copying the body's rotation and
 * its position, scaled by 100 to pixels, to both on each update. Each update also moves an anchor
 * body to sit just below the ball. Face changes run through a countdown: startCountdown and
 * triggerFlash set a face right away, and update shows the smile when the timer runs out. setSkin
 * swaps the ball texture and rebuilds the actor.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.raldavik.mkenin.runner.RunnerGame;

public class SpikedBall {

    BallActor ballActor;
    Image spikeImage;
    public Body body;
    public Body anchorBody;
    float radius;
    float diameter;
    boolean spikesShown = false;
    /**
     * Seconds left until the smile; zero or below means no countdown is running.
     */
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

        // game and ballIndex are set first because setup passes them to the new BallActor.
        setup(body, radius, angleDeg);
    }

    protected void setup(Body body, float radius, float angleDeg) {
        this.body = body;
        this.radius = radius;
        diameter = radius * 2;

        Vector2 pos = new Vector2(body.getPosition().x * 100, body.getPosition().y * 100);
        // Style index 0 lets BallActor use the game's trial or active style; no click listener is
        // attached.
        ballActor = new BallActor(game, pos, diameter, game.getTexture("ballActive"), ballIndex, 0, null);

        spikeImage = new Image(RunnerGame.assetLoader.getTexture("spike"));
        // The spikes are 1.22 times the ball size, so a ball of 50 gets a spike image of 61.
        spikeImage.setSize(diameter * 1.22f, diameter * 1.22f);
        spikeImage.setOrigin(Align.center);
        spikeImage.setPosition(body.getPosition().x * 100, body.getPosition().y * 100, Align.center);

        // Shrinks by 0.02 over 0.8 seconds, then grows back, giving a 1.6 second loop.
        com.badlogic.gdx.scenes.scene2d.actions.SequenceAction pulse = Actions.sequence();
        pulse.addAction(Actions.scaleBy(-0.02f, -0.02f, 0.8f));
        pulse.addAction(Actions.scaleBy(0.02f, 0.02f, 0.8f));
        spikeImage.addAction(Actions.forever(pulse));
    }

    public void setSkin(int ballIndex) {
        this.ballIndex = ballIndex;
        Vector2 pos = new Vector2(body.getPosition().x * 100, body.getPosition().y * 100);
        // Reload the selected ball texture under the shared key before rebuilding the actor
        RunnerGame.assetLoader.queueing = true;
        // A ballIndex of 7 loads balls/ball_7.png under the ballActive key, which the new actor
        // then reads.
        RunnerGame.assetLoader.reload("balls/ball_" + ballIndex + ".png", "ballActive");
        RunnerGame.assetLoader.finishLoading();
        RunnerGame.assetLoader.queueing = false;
        // The replacement actor starts fresh, so the face state and replayed effects of the old
        // one are gone; the spike image is kept.
        ballActor = new BallActor(game, pos, diameter, game.getTexture("ballActive"), ballIndex, 0, null);
    }

    public void draw(com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
        ballActor.draw(batch, 1.0f);
        if (spikesShown) spikeImage.draw(batch, 1.0f);
    }

    public void drawWithAlpha(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float alpha) {
        ballActor.draw(batch, alpha);
        if (spikesShown) spikeImage.draw(batch, alpha);
    }

    public void update(float dt) {
        // Unlike in the angle trigger, the degrees keep Box2D's sign.
        float angle = (float) Math.toDegrees(body.getAngle());
        ballActor.setRotation(angle);
        ballActor.setPosition(body.getPosition().x * 100, body.getPosition().y * 100, Align.center);

        spikeImage.setRotation(angle);
        spikeImage.setPosition(body.getPosition().x * 100, body.getPosition().y * 100, Align.center);
        spikeImage.act(dt);

        // Keep the anchor body just below the ball
        anchorBody.setTransform(
                body.getPosition().x,
                body.getPosition().y - diameter * 0.52f / 100,
                0.0f
        );

        ballActor.act(dt);

        if (flashTimer > 0.0f) {
            flashTimer -= dt;
            // The smile fires once, on the update where the timer crosses zero.
            if (flashTimer <= 0.0f) {
                ballActor.smileFace();
            }
        }
    }

    public void reset() {
        startCountdown(1.5f);
    }

    public void stopTimer() {
        // A tiny positive value makes the next update cross zero and show the smile at once.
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
