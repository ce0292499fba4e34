package com.raldavik.mkenin.runner.entities;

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
    com.badlogic.gdx.graphics.g2d.i happyRegion, sadRegion,
    // Eye parts
    eyeRegion, flippedEyeRegion, pupilRegion,
    // Neutral mouth and eyebrows
    neutralRegion, leftBrowRegion, rightBrowRegion;

    // Face parts
    com.badlogic.gdx.scenes.scene2d.ui.b leftEye, leftPupil, rightEye, rightPupil, mouth, leftBrow, rightBrow;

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
        mouth.u0(new com.badlogic.gdx.scenes.scene2d.utils.g(neutralRegion));
        mouth.k0(1f, 1f);
    }

    @Override
    public void onHide() {
        mouth.u0(new com.badlogic.gdx.scenes.scene2d.utils.g(happyRegion));
        // Face type 16 gets a flatter happy mouth than the others, 1.3 instead of 1.8 on the
        // vertical scale.
        if (faceType == 16) {
            mouth.k0(1.2f, 1.3f);
        } else {
            mouth.k0(1.2f, 1.8f);
        }
    }

    @Override
    public void onTap() {
        mouth.u0(new com.badlogic.gdx.scenes.scene2d.utils.g(sadRegion));
        mouth.k0(0.8f, 1.3f);
    }

    @Override
    public void setTint(com.badlogic.gdx.graphics.b color) {
        rightEye.a0(color);
        leftEye.a0(color);
    }

    void playIdleAnimation() {
        com.badlogic.gdx.scenes.scene2d.actions.g seq;

        // Left pupil looks around
        seq = com.badlogic.gdx.scenes.scene2d.actions.a_2.q();
        // Pupil targets are offsets from the eye centre, scaled by face width. With width 100 the
        // left pupil swings from 6 left to 8 right of the eye centre.
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(leftEye.J(1) - (width * 0.06f), leftEye.L(1), 1, 0.2f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(0.5f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(leftEye.J(1) + (width * 0.02f), leftEye.L(1), 1, 0.2f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(1.0f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(leftEye.J(1) + (width * 0.08f), leftEye.L(1), 1, 0.2f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(0.5f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(leftEye.J(1) + (width * 0.02f), leftEye.L(1), 1, 0.2f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(1.0f));
        // Squashes the pupil's vertical scale to zero and back over 0.03s each, which reads as a
        // blink. This only works while the pupil is still at scale 1 from the end of the earlier
        // steps.
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.o(1f, 0f, 0.03f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.o(1f, 1f, 0.03f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(1.0f));
        leftPupil.i(com.badlogic.gdx.scenes.scene2d.actions.a_2.b(seq));

        // Right pupil looks around
        seq = com.badlogic.gdx.scenes.scene2d.actions.a_2.q();
        // The right pupil's offsets mirror the left's, so the two pupils don't move in lockstep.
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(rightEye.J(1) - (width * 0.08f), rightEye.L(1), 1, 0.2f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(0.5f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(rightEye.J(1) - (width * 0.02f), rightEye.L(1), 1, 0.2f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(1.0f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(rightEye.J(1) + (width * 0.06f), rightEye.L(1), 1, 0.2f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(0.5f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(rightEye.J(1) - (width * 0.02f), rightEye.L(1), 1, 0.2f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(1.0f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.o(1f, 0f, 0.03f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.o(1f, 1f, 0.03f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(1.0f));
        rightPupil.i(com.badlogic.gdx.scenes.scene2d.actions.a_2.b(seq));

        // Mouth
        seq = com.badlogic.gdx.scenes.scene2d.actions.a_2.q();
        // Moves to the mouth's own resting position. The mouth doesn't move, but these steps keep
        // its sequence the same length as the pupil sequences.
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(startX, mouthY, 1, 0.2f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(0.5f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(startX, mouthY, 1, 0.2f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(1.0f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(startX, mouthY, 1, 0.2f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(0.5f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(startX, mouthY, 1, 0.2f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(1.0f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(startX, mouthY, 1, 0.06f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(1.0f));
        mouth.i(com.badlogic.gdx.scenes.scene2d.actions.a_2.b(seq));

        // Left eye
        seq = com.badlogic.gdx.scenes.scene2d.actions.a_2.q();
        // The eye moves to where it already rests, so it stays still. The steps only make its
        // timing match the pupils' timing.
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(leftEyeX, eyeY, 1, 0.2f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(0.5f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(leftEyeX, eyeY, 1, 0.2f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(1.0f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(leftEyeX, eyeY, 1, 0.2f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(0.5f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(leftEyeX, eyeY, 1, 0.2f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(1.0f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(leftEyeX, eyeY, 1, 0.06f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(1.0f));
        leftEye.i(com.badlogic.gdx.scenes.scene2d.actions.a_2.b(seq));

        // Right eye
        seq = com.badlogic.gdx.scenes.scene2d.actions.a_2.q();
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(rightEyeX, eyeY, 1, 0.2f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(0.5f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(rightEyeX, eyeY, 1, 0.2f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(1.0f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(rightEyeX, eyeY, 1, 0.2f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(0.5f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(rightEyeX, eyeY, 1, 0.2f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(1.0f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(rightEyeX, eyeY, 1, 0.06f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(1.0f));
        rightEye.i(com.badlogic.gdx.scenes.scene2d.actions.a_2.b(seq));

        // Left brow
        seq = com.badlogic.gdx.scenes.scene2d.actions.a_2.q();
        // Only the first step raises the brow, by 7.5% of the face height. The left brow lifts
        // early in the cycle, and the right one lifts in its third step.
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(leftBrowX, browY + (height * 0.075f), 1, 0.2f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(0.5f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(leftBrowX, browY, 1, 0.2f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(1.0f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(leftBrowX, browY, 1, 0.2f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(0.5f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(leftBrowX, browY, 1, 0.2f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(1.0f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(leftBrowX, browY, 1, 0.06f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(1.0f));
        leftBrow.i(com.badlogic.gdx.scenes.scene2d.actions.a_2.b(seq));

        // Right brow
        seq = com.badlogic.gdx.scenes.scene2d.actions.a_2.q();
        // The right brow's sequence finishes last in the loop, and h() checks its action count to
        // tell that the idle animation has ended.
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(rightBrowX, browY, 1, 0.2f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(0.5f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(rightBrowX, browY, 1, 0.2f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(1.0f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(rightBrowX, browY + (height * 0.075f), 1, 0.2f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(0.5f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(rightBrowX, browY, 1, 0.2f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(1.0f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.g(rightBrowX, browY, 1, 0.06f));
        seq.h(com.badlogic.gdx.scenes.scene2d.actions.a_2.c(1.0f));
        rightBrow.i(com.badlogic.gdx.scenes.scene2d.actions.a_2.b(seq));
    }

    /**
     * The texture coordinates are pixel rectangles inside the "facePart" sheet. Changing the
     * sheet's layout means updating these numbers.
     */
    void buildFace(int faceType) {
        com.badlogic.gdx.graphics.m faceTexture = RunnerGame.assetLoader.m("facePart");

        // Regions for the face type
        if (faceType == 23) {
            happyRegion = new com.badlogic.gdx.graphics.g2d.i(faceTexture, 223, 90, 171, 70);
            neutralRegion = new com.badlogic.gdx.graphics.g2d.i(faceTexture, 70, 90, 151, 56);
        } else {
            happyRegion = new com.badlogic.gdx.graphics.g2d.i(faceTexture, 223, 0, 171, 73);
            neutralRegion = new com.badlogic.gdx.graphics.g2d.i(faceTexture, 70, 40, 151, 49);
        }

        sadRegion = new com.badlogic.gdx.graphics.g2d.i(faceTexture, 403, 0, 75, 65);
        eyeRegion = new com.badlogic.gdx.graphics.g2d.i(faceTexture, 0, 0, 69, 89);
        // Uses the same rectangle as eyeRegion, flipped horizontally, so the right eye mirrors the
        // left.
        flippedEyeRegion = new com.badlogic.gdx.graphics.g2d.i(faceTexture, 0, 0, 69, 89);
        flippedEyeRegion.a(true, false);
        pupilRegion = new com.badlogic.gdx.graphics.g2d.i(faceTexture, 71, 0, 29, 40);

        leftBrowRegion = new com.badlogic.gdx.graphics.g2d.i(faceTexture, 156, 0, 65, 22);
        rightBrowRegion = new com.badlogic.gdx.graphics.g2d.i(faceTexture, 156, 0, 65, 22);
        rightBrowRegion.a(true, false);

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
        leftEye = new com.badlogic.gdx.scenes.scene2d.ui.b(eyeRegion);
        leftEye.l0(eyeWidth, eyeHeight);
        leftEye.h0(leftEyeX, eyeY, 1);

        leftPupil = new com.badlogic.gdx.scenes.scene2d.ui.b(pupilRegion);
        leftPupil.l0(eyeWidth / sizeDivisor, eyeHeight / sizeDivisor);
        // The pupil sits slightly toward the face centre, +2% of the width for the left pupil and
        // −2% for the right. The idle loop returns the pupils to the same spot.
        leftPupil.h0(leftEye.J(1) + (width * 0.02f), leftEye.L(1), 1);
        leftPupil.e0(4);

        rightEye = new com.badlogic.gdx.scenes.scene2d.ui.b(flippedEyeRegion);
        rightEye.l0(eyeWidth, eyeHeight);
        rightEye.h0(rightEyeX, eyeY, 1);

        rightPupil = new com.badlogic.gdx.scenes.scene2d.ui.b(pupilRegion);
        rightPupil.l0(eyeWidth / sizeDivisor, eyeHeight / sizeDivisor);
        rightPupil.h0(rightEye.J(1) - (width * 0.02f), rightEye.L(1), 1);
        rightPupil.e0(4);

        leftBrow = new com.badlogic.gdx.scenes.scene2d.ui.b(leftBrowRegion);
        leftBrow.l0(eyeWidth / 2f, eyeWidth / 6f);
        leftBrow.e0(1);
        leftBrow.h0(leftBrowX, browY, 1);
		// The brows are tilted in opposite directions, -15° on the left and +15° on the right, so
		// the face stays symmetric.
		leftBrow.i0(-15f);

        rightBrow = new com.badlogic.gdx.scenes.scene2d.ui.b(rightBrowRegion);
        rightBrow.l0(eyeWidth / 2f, eyeWidth / 6f);
        rightBrow.e0(1);
        rightBrow.h0(rightBrowX, browY, 1);
		rightBrow.i0(15f);

        mouth = new com.badlogic.gdx.scenes.scene2d.ui.b(neutralRegion);
        mouth.l0(width * 1.1f, width / 3.5f);
        mouth.h0(startX, mouthY, 1);
        mouth.e0(2);

        // Actors are added in this order, so the pupils are drawn above the eyes.
        s0(leftEye);
        s0(rightEye);
        s0(leftPupil);
        s0(rightPupil);
        s0(leftBrow);
        s0(rightBrow);
        s0(mouth);
        // The face is sized and positioned only after its parts are added, and the idle animation
        // starts last, once every part exists.
        l0(width, height);
        g0(startX, startY);
        d0(startX, startY);
        playIdleAnimation();
    }

    @Override
    public void h(float delta) {
        super.h(delta);

        // While running is set, the idle loop isn't restarted.
        if (running) {
            return;
        }

        // Start the delay once the previous idle animation has finished
        if (blinkTimer <= 0 && rightBrow != null && rightBrow.t().c_3 == 0) {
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
