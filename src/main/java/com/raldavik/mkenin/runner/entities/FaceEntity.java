package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.utils.Align;
import com.raldavik.mkenin.runner.RunnerGame;

/**
 * Draws an animated face at the given position
 */
public class FaceEntity extends FaceActor {
    // Delay before the idle animation is restarted
    float blinkTimer = 0f;

    // Eye width/height
    float eyeWidth;
    float eyeHeight;
    // Divisor for pupil size
    float sizeDivisor;

    // Centres of the left/right eyes
    float leftEyeX, rightEyeX, eyeY;
    // y coordinate of the mouth
    float mouthY;
    // y coordinate of the eyebrows
    float browY;
    // Base x coordinates for left/right eyebrow
    float leftBrowX;
    float rightBrowX;

    // Mouth regions
    com.badlogic.gdx.graphics.g2d.TextureRegion happyRegion, sadRegion,
    // Eye parts
    eyeRegion, flippedEyeRegion, pupilRegion,
    // Neutral mouth and eyebrows
    neutralRegion, leftBrowRegion, rightBrowRegion;

    // Face parts
    com.badlogic.gdx.scenes.scene2d.ui.Image leftEye, leftPupil, rightEye, rightPupil, mouth, leftBrow, rightBrow;

    int faceType;

    /**
     * Builds every face part in the constructor, so the parts are laid out using the width, height
     * and centre already set by the superclass.
     */
    public FaceEntity(float x, float y, float w, float h, int faceType) {
        super(x, y, w, h);
        this.faceType = faceType;
        buildFace(faceType);
    }

    @Override
    public void onShow() {
        mouth.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(neutralRegion));
        mouth.setScale(1f, 1f);
    }

    @Override
    public void onHide() {
        mouth.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(happyRegion));
        // Face type 16 gets a flatter happy mouth than the others, 1.3 instead of 1.8 on the
        // vertical scale.
        if (faceType == 16) {
            mouth.setScale(1.2f, 1.3f);
        } else {
            mouth.setScale(1.2f, 1.8f);
        }
    }

    @Override
    public void onTap() {
        mouth.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(sadRegion));
        mouth.setScale(0.8f, 1.3f);
    }

    @Override
    public void setTint(com.badlogic.gdx.graphics.Color color) {
        rightEye.setColor(color);
        leftEye.setColor(color);
    }

    void playIdleAnimation() {
        com.badlogic.gdx.scenes.scene2d.actions.SequenceAction seq;

        // Left pupil looks around
        seq = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence();
        // Pupil targets are offsets from the eye centre, scaled by face width. With width 100 the
        // left pupil swings from 6 left to 8 right of the eye centre.
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(leftEye.getX(Align.center) - (width * 0.06f), leftEye.getY(Align.center), Align.center, 0.2f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.5f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(leftEye.getX(Align.center) + (width * 0.02f), leftEye.getY(Align.center), Align.center, 0.2f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(1.0f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(leftEye.getX(Align.center) + (width * 0.08f), leftEye.getY(Align.center), Align.center, 0.2f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.5f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(leftEye.getX(Align.center) + (width * 0.02f), leftEye.getY(Align.center), Align.center, 0.2f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(1.0f));
        // Squashes the pupil's vertical scale to zero and back over 0.03s each, which reads as a
        // blink. This only works while the pupil is still at scale 1 from the end of the earlier
        // steps.
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1f, 0f, 0.03f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1f, 1f, 0.03f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(1.0f));
        leftPupil.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.after(seq));

        // Right pupil looks around
        seq = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence();
        // The right pupil's offsets mirror the left's, so the two pupils don't move in lockstep.
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(rightEye.getX(Align.center) - (width * 0.08f), rightEye.getY(Align.center), Align.center, 0.2f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.5f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(rightEye.getX(Align.center) - (width * 0.02f), rightEye.getY(Align.center), Align.center, 0.2f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(1.0f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(rightEye.getX(Align.center) + (width * 0.06f), rightEye.getY(Align.center), Align.center, 0.2f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.5f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(rightEye.getX(Align.center) - (width * 0.02f), rightEye.getY(Align.center), Align.center, 0.2f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(1.0f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1f, 0f, 0.03f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1f, 1f, 0.03f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(1.0f));
        rightPupil.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.after(seq));

        // Mouth
        seq = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence();
        // Moves to the mouth's own resting position. The mouth doesn't move, but these steps keep
        // its sequence the same length as the pupil sequences.
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(startX, mouthY, Align.center, 0.2f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.5f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(startX, mouthY, Align.center, 0.2f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(1.0f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(startX, mouthY, Align.center, 0.2f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.5f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(startX, mouthY, Align.center, 0.2f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(1.0f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(startX, mouthY, Align.center, 0.06f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(1.0f));
        mouth.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.after(seq));

        // Left eye
        seq = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence();
        // The eye moves to where it already rests, so it stays still. The steps only make its
        // timing match the pupils' timing.
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(leftEyeX, eyeY, Align.center, 0.2f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.5f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(leftEyeX, eyeY, Align.center, 0.2f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(1.0f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(leftEyeX, eyeY, Align.center, 0.2f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.5f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(leftEyeX, eyeY, Align.center, 0.2f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(1.0f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(leftEyeX, eyeY, Align.center, 0.06f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(1.0f));
        leftEye.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.after(seq));

        // Right eye
        seq = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence();
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(rightEyeX, eyeY, Align.center, 0.2f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.5f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(rightEyeX, eyeY, Align.center, 0.2f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(1.0f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(rightEyeX, eyeY, Align.center, 0.2f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.5f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(rightEyeX, eyeY, Align.center, 0.2f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(1.0f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(rightEyeX, eyeY, Align.center, 0.06f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(1.0f));
        rightEye.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.after(seq));

        // Left brow
        seq = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence();
        // Only the first step raises the brow, by 7.5% of the face height. The left brow lifts
        // early in the cycle, and the right one lifts in its third step.
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(leftBrowX, browY + (height * 0.075f), Align.center, 0.2f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.5f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(leftBrowX, browY, Align.center, 0.2f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(1.0f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(leftBrowX, browY, Align.center, 0.2f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.5f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(leftBrowX, browY, Align.center, 0.2f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(1.0f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(leftBrowX, browY, Align.center, 0.06f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(1.0f));
        leftBrow.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.after(seq));

        // Right brow
        seq = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence();
        // The right brow's sequence finishes last in the loop, and act() checks its action count to
        // tell that the idle animation has ended.
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(rightBrowX, browY, Align.center, 0.2f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.5f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(rightBrowX, browY, Align.center, 0.2f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(1.0f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(rightBrowX, browY + (height * 0.075f), Align.center, 0.2f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.5f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(rightBrowX, browY, Align.center, 0.2f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(1.0f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(rightBrowX, browY, Align.center, 0.06f));
        seq.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(1.0f));
        rightBrow.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.after(seq));
    }

    /**
     * The texture coordinates are pixel rectangles inside the "facePart" sheet. Changing the
     * sheet's layout means updating these numbers.
     */
    void buildFace(int faceType) {
        com.badlogic.gdx.graphics.Texture faceTexture = RunnerGame.assetLoader.getTexture("facePart");

        // Regions for the face type
        if (faceType == 23) {
            happyRegion = new com.badlogic.gdx.graphics.g2d.TextureRegion(faceTexture, 223, 90, 171, 70);
            neutralRegion = new com.badlogic.gdx.graphics.g2d.TextureRegion(faceTexture, 70, 90, 151, 56);
        } else {
            happyRegion = new com.badlogic.gdx.graphics.g2d.TextureRegion(faceTexture, 223, 0, 171, 73);
            neutralRegion = new com.badlogic.gdx.graphics.g2d.TextureRegion(faceTexture, 70, 40, 151, 49);
        }

        sadRegion = new com.badlogic.gdx.graphics.g2d.TextureRegion(faceTexture, 403, 0, 75, 65);
        eyeRegion = new com.badlogic.gdx.graphics.g2d.TextureRegion(faceTexture, 0, 0, 69, 89);
        // Uses the same rectangle as eyeRegion, flipped horizontally, so the right eye mirrors the
        // left.
        flippedEyeRegion = new com.badlogic.gdx.graphics.g2d.TextureRegion(faceTexture, 0, 0, 69, 89);
        flippedEyeRegion.flip(true, false);
        pupilRegion = new com.badlogic.gdx.graphics.g2d.TextureRegion(faceTexture, 71, 0, 29, 40);

        leftBrowRegion = new com.badlogic.gdx.graphics.g2d.TextureRegion(faceTexture, 156, 0, 65, 22);
        rightBrowRegion = new com.badlogic.gdx.graphics.g2d.TextureRegion(faceTexture, 156, 0, 65, 22);
        rightBrowRegion.flip(true, false);

        // Eye size and part positions relative to the face size
        eyeWidth = width / 2f;
        eyeHeight = width / 1.5f;
        if (faceType == 24) {
            eyeWidth *= 0.75f;
            eyeHeight *= 0.75f;
        }
        sizeDivisor = 2.5f;
        leftEyeX = startX - eyeWidth / 1.6f;
        rightEyeX = startX + eyeWidth / 1.6f;
        // Type 24 has smaller eyes, so it divides by 1.4 instead of 1.6 to keep them spread apart.
        // With width 100 each eye sits about 26.8 from the centre, against 31.25 for the default
        // types.
        if (faceType == 24) {
            leftEyeX = startX - eyeWidth / 1.4f;
            rightEyeX = startX + eyeWidth / 1.4f;
        }
        // eyeY must be computed before browY, and eyeHeight before mouthY, because each later
        // value is derived from the earlier one.
        eyeY = startY + width / 6f;
        mouthY = startY - eyeHeight / 1.75f;
        browY = eyeY + eyeHeight / 1.5f;
        leftBrowX = leftEyeX + eyeWidth * 0.2f;
        rightBrowX = rightEyeX - eyeWidth * 0.2f;

        // Eye parts
        leftEye = new com.badlogic.gdx.scenes.scene2d.ui.Image(eyeRegion);
        leftEye.setSize(eyeWidth, eyeHeight);
        leftEye.setPosition(leftEyeX, eyeY, Align.center);

        leftPupil = new com.badlogic.gdx.scenes.scene2d.ui.Image(pupilRegion);
        leftPupil.setSize(eyeWidth / sizeDivisor, eyeHeight / sizeDivisor);
        // The pupil sits slightly toward the face centre, +2% of the width for the left pupil and
        // −2% for the right. The idle loop returns the pupils to the same spot.
        leftPupil.setPosition(leftEye.getX(Align.center) + (width * 0.02f), leftEye.getY(Align.center), Align.center);
        leftPupil.setOrigin(Align.bottom);

        rightEye = new com.badlogic.gdx.scenes.scene2d.ui.Image(flippedEyeRegion);
        rightEye.setSize(eyeWidth, eyeHeight);
        rightEye.setPosition(rightEyeX, eyeY, Align.center);

        rightPupil = new com.badlogic.gdx.scenes.scene2d.ui.Image(pupilRegion);
        rightPupil.setSize(eyeWidth / sizeDivisor, eyeHeight / sizeDivisor);
        rightPupil.setPosition(rightEye.getX(Align.center) - (width * 0.02f), rightEye.getY(Align.center), Align.center);
        rightPupil.setOrigin(Align.bottom);

        leftBrow = new com.badlogic.gdx.scenes.scene2d.ui.Image(leftBrowRegion);
        leftBrow.setSize(eyeWidth / 2f, eyeWidth / 6f);
        leftBrow.setOrigin(Align.center);
        leftBrow.setPosition(leftBrowX, browY, Align.center);
		// The brows are tilted in opposite directions, -15° on the left and +15° on the right, so
		// the face stays symmetric.
		leftBrow.setRotation(-15f);

        rightBrow = new com.badlogic.gdx.scenes.scene2d.ui.Image(rightBrowRegion);
        rightBrow.setSize(eyeWidth / 2f, eyeWidth / 6f);
        rightBrow.setOrigin(Align.center);
        rightBrow.setPosition(rightBrowX, browY, Align.center);
		rightBrow.setRotation(15f);

        mouth = new com.badlogic.gdx.scenes.scene2d.ui.Image(neutralRegion);
        mouth.setSize(width * 1.1f, width / 3.5f);
        mouth.setPosition(startX, mouthY, Align.center);
        mouth.setOrigin(Align.top);

        // Actors are added in this order, so the pupils are drawn above the eyes.
        addActor(leftEye);
        addActor(rightEye);
        addActor(leftPupil);
        addActor(rightPupil);
        addActor(leftBrow);
        addActor(rightBrow);
        addActor(mouth);
        // The face is sized and positioned only after its parts are added, and the idle animation
        // starts last, once every part exists.
        setSize(width, height);
        setPosition(startX, startY);
        setOrigin(startX, startY);
        playIdleAnimation();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // While running is set, the idle loop isn't restarted.
        if (running) {
            return;
        }

        // Start the delay once the previous idle animation has finished
        if (blinkTimer <= 0 && rightBrow != null && rightBrow.getActions().size == 0) {
            blinkTimer = 1f;
        }
        if (blinkTimer > 0) {
            blinkTimer -= delta;
            if (blinkTimer <= 0) {
                // Delay elapsed, run the idle animation again
                playIdleAnimation();
            }
        }
    }

}
