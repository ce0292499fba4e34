/*
 * Shows a ball-skin reward overlay: a translucent backdrop, a window frame, a close button, a
 * preview of the ball texture `balls/ball_<skinIndex>.png`, a localized title, and two buttons
 * that each carry a rating badge of skinIndex × 100. The constructor stores game and callbacks,
 * then calls buildSkinWindow. That method lays out the frame and preview backdrop, then calls
 * addBall and buildSkinButtons. Both of those read the frame's geometry, so the frame must exist
 * first. Tapping close, Claim or Use removes the dialog. Close also unloads the preview texture;
 * Claim and Use then call the matching callback.
 */
package com.raldavik.mkenin.runner.graph;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.raldavik.mkenin.runner.RunnerGame;
import com.raldavik.mkenin.runner.entities.BallActor;

public class NewSkinDialog extends Group {

    /**
     * Set once in buildSkinWindow and exposed through the getters below, so the button layout is
     * sized from the frame rather than from the screen.
     */
    float windowWidth;
    float windowHeight;
    Image window;
    RunnerGame game;
    /**
     * Read by the Claim and Use listeners when they are tapped, not when they are built.
     */
    SkinCallbacks callbacks;

    /** Actions of the dialog's two buttons; subclasses supply them. */
    public static class SkinCallbacks {
        /** Called when the player taps the Claim button. */
        public void onClaim() {
            // `throw null` raises a NullPointerException, so tapping Claim fails unless a subclass
            // overrides this.
            throw null;
        }
        /** Called when the player taps the Use button. */
        public void onUse() {
            // Same as onClaim: tapping Use throws unless this is overridden.
            throw null;
        }
    }

    public NewSkinDialog(RunnerGame game, int skinIndex, SkinCallbacks callbacks) {
        this.game = game;
        this.callbacks = callbacks;
        // Both fields are set before building, because addBall uses game and the button listeners
        // read callbacks.
        buildSkinWindow(skinIndex);
    }

    private void buildSkinWindow(int skinIndex) {
        // Semi-transparent fade background
        Texture fadeTex = RunnerGame.assetLoader.getTexture("fadeback");
        Image fade = new Image(fadeTex);
        // Spans the world width and a fixed height of 853. Its 0.4 alpha keeps whatever lies
        // beneath visible.
        fade.setSize(RunnerGame.worldWidth, 853.0f);
        fade.setColor(1, 1, 1, 0.4f);
        // Added first, so it is drawn beneath every later child; a Group draws its children in the
        // order they were added.
        addActor(fade);

        // Window frame region: 508×474
        windowHeight = 656.1539f;
        // Worked example: 656.1539 × 1.07 ≈ 702.1 wide, close to 508/474 ≈ 1.072.
        windowWidth = windowHeight * 1.07f;   // keep 508:474 aspect

        window = new Image(
                new TextureRegion(game.getTexture("newSkinWindow"),
                        0, 0, 508, 474));
        window.setSize(windowWidth, windowHeight);
        // Centered horizontally, with its center raised 5% of its height (≈32.8) above the world's
        // center Y.
        window.setPosition(RunnerGame.halfWorldWidth,
                RunnerGame.worldCenterY + windowHeight * 0.05f, Align.center);
        addActor(window);

        // Close button (top-right), source (586, 371) 91×97
        Image close = new Image(
                new TextureRegion(game.getTexture("newSkinWindow"),
                        586, 371, 91, 97));
        // About 702.1 / 7 ≈ 100.3 on each side.
        float closeSize = windowWidth / 7f;
        close.setSize(closeSize, closeSize);
        close.setOrigin(Align.center);
        // Multiplies absolute world coordinates, so the inset depends on where the window sits; a
        // right edge at x = 800 moves the button ≈3.2 left.
        close.setPosition(window.getX(Align.right) * 0.996f, window.getY(Align.top) * 0.995f, Align.right);
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                NewSkinDialog.this.remove();
                // Releases the texture addBall loaded under the "ballTake" name, then plays the
                // screen-change sound at half volume.
                RunnerGame.assetLoader.unloadTexture("ballTake");
                RunnerGame.playSoundByName("changescreen", 0.5f);
            }
        });
        addActor(close);

        // Ball preview backdrop
        float skinSize = window.getHeight() / 1.7f;
        // The backdrop is 656.15 / 1.7 ≈ 386 square, centered on the window and raised 4% of its
        // height (≈26.2).
        Image ballBack = new Image(
                new TextureRegion(game.getTexture("newSkinWindow"),
                        511, 0, 234, 236));
        ballBack.setSize(skinSize, skinSize);
        ballBack.setPosition(window.getX(Align.center),
                window.getY(Align.center) + windowHeight * 0.04f, Align.center);
        addActor(ballBack);

        // Title label
        GraphLabel newSkinLabel = new GraphLabel(RunnerGame.arialBlackFont,
                game.getLocalizedString("newSkinAvailableStr"));
        newSkinLabel.setScale(0.65f);
        newSkinLabel.setPosition(window.getX(Align.center),
                window.getY(Align.top) - windowHeight * 0.065f, Align.center);
        addActor(newSkinLabel);

        // Runs after ballBack is positioned, because the ball is centered on that backdrop; being
        // added later, it is drawn on top of it.
        addBall(skinIndex, ballBack);
        // Built last, so the buttons, icons and badges are drawn above everything else in the
        // dialog.
        buildSkinButtons(skinIndex);
    }

    private void buildSkinButtons(int skinIndex) {
        // Claim button: 205×61 ratio — height = window/8.5
        float buttonHeight = getWindowHeight() / 8.5f;

        // With the default frame, the button height is 656.15 / 8.5 ≈ 77.2 and the width is × 3.36
        // ≈ 259.4.
        Image claim = new Image(
                new TextureRegion(game.getTexture("newSkinWindow"),
                        511, 239, 205, 61));
        claim.setSize(buttonHeight * 3.36f, buttonHeight);
        // With Align.right, the right edge sits 6% of the window width (≈42.1) left of center, and
        // the vertical center is 10% of the height (≈65.6) above the frame's bottom.
        claim.setPosition(getWindowX(Align.center) - getWindowWidth() * 0.06f,
                getWindowY(Align.bottom) + getWindowHeight() * 0.1f, Align.right);
        claim.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                NewSkinDialog.this.remove();
                // The dialog is removed before the callback runs, so the callback sees it already
                // detached.
                callbacks.onClaim();
            }
        });
        addActor(claim);

        // Use button: 205×61
        Image use = new Image(
                new TextureRegion(game.getTexture("newSkinWindow"),
                        511, 305, 205, 61));
        use.setSize(buttonHeight * 3.36f, buttonHeight);
        // Mirrors Claim: the left edge is ≈42.1 right of center, leaving a ≈84.2 gap between the
        // buttons, and it reuses Claim's vertical center.
        use.setPosition(getWindowX(Align.center) + getWindowWidth() * 0.06f,
                claim.getY(Align.center), Align.left);
        use.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                NewSkinDialog.this.remove();
                callbacks.onUse();
            }
        });
        addActor(use);

        // Icon on each button: 64×54 from (514, 371)
        float iconH = buttonHeight * 0.5f;
        Image claimIcon = new Image(
                new TextureRegion(game.getTexture("newSkinWindow"),
                        514, 371, 64, 54));
        // The source is 64:54 ≈ 1.19, so the width is 1.2 × the height; iconH ≈ 38.6 with the
        // default frame.
        claimIcon.setSize(iconH * 1.2f, iconH);
        claimIcon.setPosition(claim.getX(Align.left) + claim.getWidth() * 0.05f,
                claim.getY(Align.center) + claim.getHeight() * 0.04f, Align.left);
        // Icons and labels must not swallow the buttons' touches
        claimIcon.setTouchable(Touchable.disabled);
        addActor(claimIcon);

        // Uses the same 64×54 source region as the Claim icon.
        Image useIcon = new Image(
                new TextureRegion(game.getTexture("newSkinWindow"),
                        514, 371, 64, 54));
        useIcon.setSize(iconH * 1.2f, iconH);
        useIcon.setPosition(use.getX(Align.left) + use.getWidth() * 0.05f,
                use.getY(Align.center) + use.getHeight() * 0.04f, Align.left);
        useIcon.setTouchable(Touchable.disabled);
        addActor(useIcon);

        // "Claim" label centered on the claim button
        GraphLabel claimLabel = new GraphLabel(RunnerGame.arialBlackFont,
                game.getLocalizedString("claimStr"));
        claimLabel.setScale(0.5f);
        // Centered on the button with a fixed 10-unit shift right. The Use label instead starts 5
        // units past its icon's right edge.
        claimLabel.setPosition(claim.getX(Align.center) + 10,
                claim.getY(Align.center) + claim.getHeight() * 0.05f, Align.center);
        claimLabel.setTouchable(Touchable.disabled);
        addActor(claimLabel);

        // "Use skin" label placed to the right of its icon
        GraphLabel useLabel = new GraphLabel(RunnerGame.arialBlackFont,
                game.getLocalizedString("useSkinStr"));
        useLabel.setScale(0.5f);
        useLabel.setPosition(useIcon.getX(Align.right) + 5,
                use.getY(Align.center) + use.getHeight() * 0.05f, Align.left);
        useLabel.setTouchable(Touchable.disabled);
        addActor(useLabel);

        // Rating icon + score badge on top of each button
        float smallIconH = claim.getHeight();
        // About 38.6 square. Its center sits half a button height right of the button center and
        // 0.33 of a height above the button top, so it spans roughly top + 6 to top + 45. It
        // therefore stays above the button and is left touchable.
        Image claimRatingIcon = new Image(RunnerGame.assetLoader.getTexture("ratingicon"));
        claimRatingIcon.setSize(claim.getHeight() * 0.5f, claim.getHeight() * 0.5f);
        claimRatingIcon.setPosition(claim.getX(Align.center) + smallIconH * 0.5f,
                claim.getY(Align.top) + smallIconH * 0.33f, Align.center);
        addActor(claimRatingIcon);

        // For example, skinIndex 3 gives "+300" and skinIndex 0 gives "+0"; both badges show the
        // same value.
        int rating = skinIndex * 100;
        GraphLabel claimRatingLabel = new GraphLabel(RunnerGame.arialBlackFont, "+" + rating);
        claimRatingLabel.setScale(0.55f);
        // Right-aligned 8 units left of the icon, so the text ends just before it.
        claimRatingLabel.setPosition(claimRatingIcon.getX(Align.left) - 8,
                claimRatingIcon.getY(Align.center), Align.right);
        addActor(claimRatingLabel);

        // Uses the same offsets as the Claim badge. It still takes smallIconH from Claim's height,
        // which matches because both buttons share buttonHeight.
        Image useRatingIcon = new Image(RunnerGame.assetLoader.getTexture("ratingicon"));
        useRatingIcon.setSize(use.getHeight() * 0.5f, use.getHeight() * 0.5f);
        useRatingIcon.setPosition(use.getX(Align.center) + smallIconH * 0.5f,
                use.getY(Align.top) + smallIconH * 0.33f, Align.center);
        addActor(useRatingIcon);

        GraphLabel useRatingLabel = new GraphLabel(RunnerGame.arialBlackFont, "+" + rating);
        useRatingLabel.setScale(0.55f);
        useRatingLabel.setPosition(useRatingIcon.getX(Align.left) - 8,
                useRatingIcon.getY(Align.center), Align.right);
        addActor(useRatingLabel);
    }

    void addBall(int skinIndex, Image skinBox) {
        // For example, skinIndex 5 gives "balls/ball_5.png".
        String fileName = "balls/ball_" + skinIndex + ".png";
        // Registers the file under the name "ballTake". The next lines fetch it through
        // game.getTexture, and the close listener unloads it by that name.
        RunnerGame.assetLoader.loadTexture(fileName, "ballTake");
        // 70% of the backdrop height, about 386 × 0.7 ≈ 270.2 with the default frame.
        float ballSize = skinBox.getHeight() * 0.7f;
        BallActor skinBall = new BallActor(game,
                new Vector2(skinBox.getX(Align.center), skinBox.getY(Align.center)),
                ballSize, game.getTexture("ballTake"), skinIndex, 0, null);
        skinBall.pop(null);
        addActor(skinBall);
    }

    /** Returns the full rendered height of the skin window. */
    public float getWindowHeight() {
        return windowHeight;
    }

    /** Returns the full rendered width of the skin window. */
    public float getWindowWidth() {
        return windowWidth;
    }

    /**
     * Returns world X for the given alignment point of the skin window.
     *
     * @param anchor an {@link Align} value
     */
    public float getWindowX(int anchor) {
        // Delegates to the frame image, so it is valid only once buildSkinWindow has created it;
        // the constructor ensures this.
        return window.getX(anchor);
    }

    /**
     * Returns world Y for the given alignment point of the skin window.
     *
     * @param anchor an {@link Align} value
     */
    public float getWindowY(int anchor) {
        return window.getY(anchor);
    }
}
