/*
 * Builds a scene2d group for one ball: a square cut from the left of the icon texture, a face
 * child, an optional overlay frame and an optional style icon, all sized to the body diameter. The
 * face methods forward to the face child. pop and scheduleFade set flags that act replays through
 * the game's wobble, pulse and shake effects, each time the face runs out of actions and a 0.05
 * second gap has passed.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.raldavik.mkenin.runner.RunnerGame;

public class BallActor extends Group {

    Image topIcon;
    Image styleIcon;
    Image hitMarker;
    float size;
    /**
     * Countdown to the next replay of the effects; zero or below means no replay is pending.
     */
    float popTimer = 0f;
    boolean popping = false;
    boolean fadeScheduled = false;
    /**
     * Both constructor branches set this, so act can use it without a null check; the face methods
     * still guard against null.
     */
    FaceActor faceActor = null;
    RunnerGame game;

    public void scheduleFade() {
        fadeScheduled = true;
        game.pulseActor(this, 0.5f);
    }

    public void smileFace() {
        if (faceActor != null) faceActor.onShow();
    }

    /**
     * Keeps the marker so that act can wobble it again on each replay; null means only the ball
     * wobbles.
     */
    public void pop(Image hitMarker) {
        popping = true;
        rotateBy(-4f);
        game.wobbleActor(this, 1f, true);
        this.hitMarker = hitMarker;
        if (hitMarker != null) {
            game.wobbleActor(hitMarker, 1f, false);
        }
    }

    public void idleFace() {
        if (faceActor != null) faceActor.onHide();
    }

    public void hideFace() {
        if (faceActor != null) faceActor.stop();
    }

    public void showFace() {
        if (faceActor != null) faceActor.start();
    }

    public void sadFace() {
        if (faceActor != null) faceActor.onTap();
    }

    public BallActor(RunnerGame game, Vector2 position, float bodyDiameter, Texture iconTex, int ballType, int styleIndex, com.badlogic.gdx.scenes.scene2d.utils.ClickListener clickListener) {
        this.game = game;

        setSize(bodyDiameter, bodyDiameter);
        setOrigin(Align.center);
        setPosition(position.x, position.y, Align.center);

        size = bodyDiameter;

        // The ball is the height-by-height square at the left edge; for a 256 by 128 texture that
        // is the region from x 0 to 128.
        Image mainBall = new Image(new TextureRegion(iconTex, 0, 0, iconTex.getHeight(), iconTex.getHeight()));
        mainBall.setSize(bodyDiameter, bodyDiameter);
        mainBall.setOrigin(Align.center);
        addActor(mainBall);

        if (clickListener != null) {
            mainBall.addListener(clickListener);
        }

        if (RunnerGame.isStandardBall(ballType)) {
            // Lowers the face center by the type's offset times the diameter; an offset of 0.1 on
            // a ball 100 wide moves it 10 down.
            float headCenterY = mainBall.getY(Align.center) - RunnerGame.getBallOffset(ballType) * bodyDiameter;
            faceActor = new FaceEntity(mainBall.getX(Align.center), headCenterY, bodyDiameter * 0.5f, bodyDiameter * 0.37f, ballType);
            if (ballType == 19) {
                faceActor.setTint(Color.RED);
            } else if (ballType == 23) {
                faceActor.setTint(new Color(0.9f, 0.1f, 0.1f, 1f));
            }
            addActor(faceActor);
            // Shake amplitude is 1.2 percent of the diameter, so 1.2 for a ball 100 wide; act
            // repeats the same call using size.
            game.shakeActor(faceActor, bodyDiameter * 0.012f, true, 0.5f);
            faceActor.setTouchable(Touchable.disabled);

            // A texture wider than tall holds an overlay frame next to the ball
            if (iconTex.getWidth() > iconTex.getHeight()) {
                // Takes the second square, so a 256 by 128 texture gives the region from x 128 to
                // 256.
                TextureRegion topFrame = new TextureRegion(iconTex, iconTex.getHeight(), 0, iconTex.getHeight(), iconTex.getHeight());
                topIcon = new Image(topFrame);
                topIcon.setSize(bodyDiameter, bodyDiameter);
                topIcon.setOrigin(Align.center);
                addActor(topIcon);
            }
        } else {
            faceActor = new TexturedEntity(mainBall.getX(Align.center), mainBall.getY(Align.center) - RunnerGame.getBallOffset(ballType) * bodyDiameter, bodyDiameter, bodyDiameter, iconTex);
            addActor(faceActor);
            game.shakeActor(faceActor, bodyDiameter * 0.012f, true, 0.5f);
            faceActor.setTouchable(Touchable.disabled);
        }

        // A positive styleIndex picks a specific style icon; otherwise the game's active style is
        // used, with trialStyle taking priority when it is positive.
        if (styleIndex > 0) {
            styleIcon = new Image(game.getTexture("style_" + styleIndex));
            styleIcon.setSize(bodyDiameter, bodyDiameter);
            styleIcon.setOrigin(Align.center);
            // Moves the icon down by the same offset used for the face, so the two line up.
            styleIcon.setPosition(0, -bodyDiameter * RunnerGame.getBallOffset(ballType));
            addActor(styleIcon);
        } else {
            int activeStyle = game.styleActive;
            if (game.trialStyle > 0) {
                activeStyle = game.trialStyle;
            }
            if (activeStyle > 0) {
                styleIcon = new Image(game.getTexture("styleActive"));
                styleIcon.setSize(bodyDiameter, bodyDiameter);
                styleIcon.setOrigin(Align.center);
                styleIcon.setPosition(0, -bodyDiameter * RunnerGame.getBallOffset(ballType));
                addActor(styleIcon);
            }
        }
    }

    @Override
    public void act(float dt) {
        super.act(dt);

        // Restart the effects shortly after the face has run out of actions
        if (popTimer <= 0f && faceActor.getActions().size == 0) {
            popTimer = 0.05f;
        }

        if (popTimer > 0f) {
            popTimer -= dt;
            // Effects replay only on the frame where the countdown reaches zero; popping and
            // fadeScheduled are never cleared, so every later cycle repeats them.
            if (popTimer <= 0f) {
                if (popping) {
                    game.wobbleActor(this, 1f, true);
                    if (hitMarker != null) {
                        game.wobbleActor(hitMarker, 1f, false);
                    }
                }
                if (fadeScheduled) {
                    game.pulseActor(this, 0.5f);
                }
                if (faceActor != null) {
                    game.shakeActor(faceActor, size * 0.012f, true, 0.5f);
                }
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }
}
