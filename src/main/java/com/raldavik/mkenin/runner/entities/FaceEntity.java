/*
 * FaceEntity builds a cartoon face from child Images cut from the single "facePart" texture: two
 * eyes with pupils, two brows and a mouth. buildFace derives every size and position from the
 * inherited width and startX/startY, adds the parts, and starts the first idle animation. The idle
 * animation makes the pupils glance and blink while the brows rise in step with them. onShow,
 * onHide and onTap swap the mouth region and scale. act waits one second after the right brow's
 * actions finish and then replays the idle loop, unless the inherited running flag is set.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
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
    TextureRegion happyRegion, sadRegion,
    // Eye parts
    eyeRegion, flippedEyeRegion, pupilRegion,
    // Neutral mouth and eyebrows
    neutralRegion, leftBrowRegion, rightBrowRegion;

    // Face parts
    Image leftEye, leftPupil, rightEye, rightPupil, mouth, leftBrow, rightBrow;

    /**
     * Only the values 16, 23 and 24 change anything: 16 gives a smaller vertical stretch in
     * onHide, 23 picks other mouth rectangles, and 24 shrinks the eyes and spreads them further
     * apart.
     */
    int faceType;

    public FaceEntity(float x, float y, float w, float h, int faceType) {
        super(x, y, w, h);
        this.faceType = faceType;
        // The type is also stored in the field so that onHide can read it later.
        buildFace(faceType);
    }

    /**
     * Restores the neutral mouth at unit scale, undoing the stretch applied by onHide or onTap.
     */
    @Override
    public void onShow() {
        mouth.setDrawable(new TextureRegionDrawable(neutralRegion));
        mouth.setScale(1f, 1f);
    }

    @Override
    public void onHide() {
        mouth.setDrawable(new TextureRegionDrawable(happyRegion));
        // The happy mouth is widened by 20%; type 16 is stretched 1.3 times vertically instead of
        // 1.8.
        if (faceType == 16) {
            mouth.setScale(1.2f, 1.3f);
        } else {
            mouth.setScale(1.2f, 1.8f);
        }
    }

    @Override
    public void onTap() {
        mouth.setDrawable(new TextureRegionDrawable(sadRegion));
        mouth.setScale(0.8f, 1.3f);
    }

    /**
     * Only the two eye images are tinted; the pupils, brows and mouth keep their colour.
     */
    @Override
    public void setTint(Color color) {
        rightEye.setColor(color);
        leftEye.setColor(color);
    }

    void playIdleAnimation() {
        SequenceAction seq;

        // Left pupil looks around
        seq = Actions.sequence();
        // Pupil targets are offsets from the eye centre read when this method is called. With
        // width 100, the left pupil goes 6 units left, then 2 right, 8 right, and back to 2 right,
        // which is its rest offset from buildFace.
        seq.addAction(Actions.moveToAligned(leftEye.getX(Align.center) - (width * 0.06f), leftEye.getY(Align.center), Align.center, 0.2f));
        seq.addAction(Actions.delay(0.5f));
        seq.addAction(Actions.moveToAligned(leftEye.getX(Align.center) + (width * 0.02f), leftEye.getY(Align.center), Align.center, 0.2f));
        seq.addAction(Actions.delay(1.0f));
        seq.addAction(Actions.moveToAligned(leftEye.getX(Align.center) + (width * 0.08f), leftEye.getY(Align.center), Align.center, 0.2f));
        seq.addAction(Actions.delay(0.5f));
        seq.addAction(Actions.moveToAligned(leftEye.getX(Align.center) + (width * 0.02f), leftEye.getY(Align.center), Align.center, 0.2f));
        seq.addAction(Actions.delay(1.0f));
        // The blink squashes the pupil to zero height and back, 0.03 s each way, about its bottom
        // origin.
        seq.addAction(Actions.scaleTo(1f, 0f, 0.03f));
        seq.addAction(Actions.scaleTo(1f, 1f, 0.03f));
        seq.addAction(Actions.delay(1.0f));
        // Actions.after holds this sequence until every other action already on the pupil has
        // finished, so a replay never overlaps a running loop.
        leftPupil.addAction(Actions.after(seq));

        // Right pupil looks around
        seq = Actions.sequence();
        seq.addAction(Actions.moveToAligned(rightEye.getX(Align.center) - (width * 0.08f), rightEye.getY(Align.center), Align.center, 0.2f));
        seq.addAction(Actions.delay(0.5f));
        seq.addAction(Actions.moveToAligned(rightEye.getX(Align.center) - (width * 0.02f), rightEye.getY(Align.center), Align.center, 0.2f));
        seq.addAction(Actions.delay(1.0f));
        seq.addAction(Actions.moveToAligned(rightEye.getX(Align.center) + (width * 0.06f), rightEye.getY(Align.center), Align.center, 0.2f));
        seq.addAction(Actions.delay(0.5f));
        seq.addAction(Actions.moveToAligned(rightEye.getX(Align.center) - (width * 0.02f), rightEye.getY(Align.center), Align.center, 0.2f));
        seq.addAction(Actions.delay(1.0f));
        seq.addAction(Actions.scaleTo(1f, 0f, 0.03f));
        seq.addAction(Actions.scaleTo(1f, 1f, 0.03f));
        seq.addAction(Actions.delay(1.0f));
        rightPupil.addAction(Actions.after(seq));

        // Mouth
        seq = Actions.sequence();
        // The mouth, eyes and brows only move to their rest positions. This keeps their sequences
        // the same length as the pupils': 4 × 0.2 + 0.5 + 1 + 0.5 + 1 + 0.06 + 1 = 4.86 s. The
        // 0.06 step matches the two 0.03 blink steps.
        seq.addAction(Actions.moveToAligned(startX, mouthY, Align.center, 0.2f));
        seq.addAction(Actions.delay(0.5f));
        seq.addAction(Actions.moveToAligned(startX, mouthY, Align.center, 0.2f));
        seq.addAction(Actions.delay(1.0f));
        seq.addAction(Actions.moveToAligned(startX, mouthY, Align.center, 0.2f));
        seq.addAction(Actions.delay(0.5f));
        seq.addAction(Actions.moveToAligned(startX, mouthY, Align.center, 0.2f));
        seq.addAction(Actions.delay(1.0f));
        seq.addAction(Actions.moveToAligned(startX, mouthY, Align.center, 0.06f));
        seq.addAction(Actions.delay(1.0f));
        mouth.addAction(Actions.after(seq));

        // Left eye
        seq = Actions.sequence();
        seq.addAction(Actions.moveToAligned(leftEyeX, eyeY, Align.center, 0.2f));
        seq.addAction(Actions.delay(0.5f));
        seq.addAction(Actions.moveToAligned(leftEyeX, eyeY, Align.center, 0.2f));
        seq.addAction(Actions.delay(1.0f));
        seq.addAction(Actions.moveToAligned(leftEyeX, eyeY, Align.center, 0.2f));
        seq.addAction(Actions.delay(0.5f));
        seq.addAction(Actions.moveToAligned(leftEyeX, eyeY, Align.center, 0.2f));
        seq.addAction(Actions.delay(1.0f));
        seq.addAction(Actions.moveToAligned(leftEyeX, eyeY, Align.center, 0.06f));
        seq.addAction(Actions.delay(1.0f));
        leftEye.addAction(Actions.after(seq));

        // Right eye
        seq = Actions.sequence();
        seq.addAction(Actions.moveToAligned(rightEyeX, eyeY, Align.center, 0.2f));
        seq.addAction(Actions.delay(0.5f));
        seq.addAction(Actions.moveToAligned(rightEyeX, eyeY, Align.center, 0.2f));
        seq.addAction(Actions.delay(1.0f));
        seq.addAction(Actions.moveToAligned(rightEyeX, eyeY, Align.center, 0.2f));
        seq.addAction(Actions.delay(0.5f));
        seq.addAction(Actions.moveToAligned(rightEyeX, eyeY, Align.center, 0.2f));
        seq.addAction(Actions.delay(1.0f));
        seq.addAction(Actions.moveToAligned(rightEyeX, eyeY, Align.center, 0.06f));
        seq.addAction(Actions.delay(1.0f));
        rightEye.addAction(Actions.after(seq));

        // Left brow
        seq = Actions.sequence();
        // The left brow rises by 7.5% of the height (7.5 units at height 100) while the pupils
        // glance left in the first step.
        seq.addAction(Actions.moveToAligned(leftBrowX, browY + (height * 0.075f), Align.center, 0.2f));
        seq.addAction(Actions.delay(0.5f));
        seq.addAction(Actions.moveToAligned(leftBrowX, browY, Align.center, 0.2f));
        seq.addAction(Actions.delay(1.0f));
        seq.addAction(Actions.moveToAligned(leftBrowX, browY, Align.center, 0.2f));
        seq.addAction(Actions.delay(0.5f));
        seq.addAction(Actions.moveToAligned(leftBrowX, browY, Align.center, 0.2f));
        seq.addAction(Actions.delay(1.0f));
        seq.addAction(Actions.moveToAligned(leftBrowX, browY, Align.center, 0.06f));
        seq.addAction(Actions.delay(1.0f));
        leftBrow.addAction(Actions.after(seq));

        // Right brow
        seq = Actions.sequence();
        // The right brow's sequence finishes last in the loop, and act() checks its action count to
        // tell that the idle animation has ended.
        seq.addAction(Actions.moveToAligned(rightBrowX, browY, Align.center, 0.2f));
        seq.addAction(Actions.delay(0.5f));
        seq.addAction(Actions.moveToAligned(rightBrowX, browY, Align.center, 0.2f));
        seq.addAction(Actions.delay(1.0f));
        // The right brow rises in the third step, when both pupils glance furthest right.
        seq.addAction(Actions.moveToAligned(rightBrowX, browY + (height * 0.075f), Align.center, 0.2f));
        seq.addAction(Actions.delay(0.5f));
        seq.addAction(Actions.moveToAligned(rightBrowX, browY, Align.center, 0.2f));
        seq.addAction(Actions.delay(1.0f));
        seq.addAction(Actions.moveToAligned(rightBrowX, browY, Align.center, 0.06f));
        seq.addAction(Actions.delay(1.0f));
        rightBrow.addAction(Actions.after(seq));
    }

    void buildFace(int faceType) {
        // Every region below is a pixel rectangle (x, y, width, height) in this one texture.
        Texture faceTexture = RunnerGame.assetLoader.getTexture("facePart");

        // Regions for the face type
        if (faceType == 23) {
            // Type 23 takes its happy and neutral mouths from lower rectangles; the eye, pupil,
            // brow and sad mouth regions are shared by all types.
            happyRegion = new TextureRegion(faceTexture, 223, 90, 171, 70);
            neutralRegion = new TextureRegion(faceTexture, 70, 90, 151, 56);
        } else {
            happyRegion = new TextureRegion(faceTexture, 223, 0, 171, 73);
            neutralRegion = new TextureRegion(faceTexture, 70, 40, 151, 49);
        }

        sadRegion = new TextureRegion(faceTexture, 403, 0, 75, 65);
        eyeRegion = new TextureRegion(faceTexture, 0, 0, 69, 89);
        // A separate region is needed because flip changes the region itself, and flipping
        // eyeRegion would mirror the left eye too.
        flippedEyeRegion = new TextureRegion(faceTexture, 0, 0, 69, 89);
        flippedEyeRegion.flip(true, false);
        pupilRegion = new TextureRegion(faceTexture, 71, 0, 29, 40);

        leftBrowRegion = new TextureRegion(faceTexture, 156, 0, 65, 22);
        // The right brow likewise gets its own region so that only it is mirrored.
        rightBrowRegion = new TextureRegion(faceTexture, 156, 0, 65, 22);
        rightBrowRegion.flip(true, false);

        // Eye size and part positions relative to the face size
        eyeWidth = width / 2f;
        // With width 100, each eye is 50 wide and about 66.7 tall.
        eyeHeight = width / 1.5f;
        // Type 24 shrinks both eye dimensions by a quarter, to 37.5 by 50 at width 100.
        if (faceType == 24) {
            eyeWidth *= 0.75f;
            eyeHeight *= 0.75f;
        }
        sizeDivisor = 2.5f;
        // The eyes sit eyeWidth / 1.6 either side of startX, which is 31.25 at width 100.
        leftEyeX = startX - eyeWidth / 1.6f;
        rightEyeX = startX + eyeWidth / 1.6f;
        if (faceType == 24) {
            // Type 24 divides by 1.4 instead, so the smaller eyes still sit about 26.8 units out
            // at width 100.
            leftEyeX = startX - eyeWidth / 1.4f;
            rightEyeX = startX + eyeWidth / 1.4f;
        }
        eyeY = startY + width / 6f;
        // At width 100 and startY 0, eyeY is about 16.7, mouthY about −38.1 and browY about 61.1.
        mouthY = startY - eyeHeight / 1.75f;
        browY = eyeY + eyeHeight / 1.5f;
        // The brows are shifted 20% of an eye width toward the middle of the face.
        leftBrowX = leftEyeX + eyeWidth * 0.2f;
        rightBrowX = rightEyeX - eyeWidth * 0.2f;

        // Eye parts
        leftEye = new Image(eyeRegion);
        leftEye.setSize(eyeWidth, eyeHeight);
        leftEye.setPosition(leftEyeX, eyeY, Align.center);

        leftPupil = new Image(pupilRegion);
        // Pupils are an eye divided by 2.5, which is 20 by about 26.7 at width 100.
        leftPupil.setSize(eyeWidth / sizeDivisor, eyeHeight / sizeDivisor);
        leftPupil.setPosition(leftEye.getX(Align.center) + (width * 0.02f), leftEye.getY(Align.center), Align.center);
        // A bottom origin makes the blink collapse the pupil toward its lower edge.
        leftPupil.setOrigin(Align.bottom);

        rightEye = new Image(flippedEyeRegion);
        rightEye.setSize(eyeWidth, eyeHeight);
        rightEye.setPosition(rightEyeX, eyeY, Align.center);

        rightPupil = new Image(pupilRegion);
        rightPupil.setSize(eyeWidth / sizeDivisor, eyeHeight / sizeDivisor);
        rightPupil.setPosition(rightEye.getX(Align.center) - (width * 0.02f), rightEye.getY(Align.center), Align.center);
        rightPupil.setOrigin(Align.bottom);

        leftBrow = new Image(leftBrowRegion);
        leftBrow.setSize(eyeWidth / 2f, eyeWidth / 6f);
        // The origin is set before the rotation, so each brow tilts by ±15 degrees about its own
        // centre.
        leftBrow.setOrigin(Align.center);
        leftBrow.setPosition(leftBrowX, browY, Align.center);
		leftBrow.setRotation(-15f);

        rightBrow = new Image(rightBrowRegion);
        rightBrow.setSize(eyeWidth / 2f, eyeWidth / 6f);
        rightBrow.setOrigin(Align.center);
        rightBrow.setPosition(rightBrowX, browY, Align.center);
		rightBrow.setRotation(15f);

        mouth = new Image(neutralRegion);
        // The mouth is 10% wider than the face and width / 3.5 tall, about 28.6 at width 100.
        mouth.setSize(width * 1.1f, width / 3.5f);
        mouth.setPosition(startX, mouthY, Align.center);
        // A top origin makes the scales in onHide and onTap stretch or shrink the mouth downward
        // from its top edge.
        mouth.setOrigin(Align.top);

        // Children are drawn in the order they are added, so the pupils are drawn over the eyes
        // and the mouth is drawn last.
        addActor(leftEye);
        addActor(rightEye);
        addActor(leftPupil);
        addActor(rightPupil);
        addActor(leftBrow);
        addActor(rightBrow);
        addActor(mouth);
        setSize(width, height);
        setPosition(startX, startY);
        setOrigin(startX, startY);
        // The first idle loop starts straight away; later loops are restarted from act.
        playIdleAnimation();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // While running is true, the countdown is frozen and no new idle loop starts.
        if (running) {
            return;
        }

        // Start the delay once the previous idle animation has finished
        if (blinkTimer <= 0 && rightBrow != null && rightBrow.getActions().size == 0) {
            blinkTimer = 1f;
        }
        if (blinkTimer > 0) {
            // With 60 frames of about 0.0167 s each, the replay happens after roughly 60 frames.
            // playIdleAnimation adds actions to the right brow, so the check above stays false
            // until that loop ends.
            blinkTimer -= delta;
            if (blinkTimer <= 0) {
                // Delay elapsed, run the idle animation again
                playIdleAnimation();
            }
        }
    }

}
