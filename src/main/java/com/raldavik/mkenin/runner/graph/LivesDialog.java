/*
 * Builds a modal lives popup as a scene2d Group with a translucent full-screen backdrop, a window
 * cut from one texture sheet, a ring showing the current lives number, a title, and a claim button
 * with a lock icon and a label. The constructor calls build once to create and place every child.
 * Later pieces are positioned from the window's or the claim button's bounds, so those two must be
 * sized and placed before anything that reads them. Close only removes the group and plays a
 * sound, while claim removes the group and then notifies the ClaimListener given to the
 * constructor.
 */
package com.raldavik.mkenin.runner.graph;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.raldavik.mkenin.runner.RunnerGame;

public class LivesDialog extends Group {

    /**
     * Kept for texture lookups and localized strings during build.
     */
    private final RunnerGame game;
    private final ClaimListener listener;

    /**
     * currentLives is drawn once as text, so the shown number does not follow later changes to the
     * player's lives.
     */
    public LivesDialog(RunnerGame game, int currentLives, ClaimListener listener) {
        this.game = game;
        this.listener = listener;
        build(currentLives);
    }

    private void build(final int livesCount) {
        // darkened background
        Image colorGlass = new Image(RunnerGame.assetLoader.getTexture("fadeback"));
        // The backdrop width follows the world width while its height is fixed at 853.
        colorGlass.setSize(RunnerGame.worldWidth, 853);
        colorGlass.setColor(1, 1, 1, 0.4f);
        addActor(colorGlass);

        // main window
        Image mainWindow = new Image(
                new TextureRegion(game.getTexture("take2liveWindow"), 0, 0, 332, 234)
        );
        // The 332x234 source region is scaled by about 1.46 on both axes.
        mainWindow.setSize(484.504f, 341.2f);
        mainWindow.setPosition(RunnerGame.halfWorldWidth, RunnerGame.worldCenterY + 17.060001f, Align.center);
        addActor(mainWindow);

        // live ring
        Image live2Ring = new Image(
                new TextureRegion(game.getTexture("take2liveWindow"), 348, 167, 100, 89)
        );
        live2Ring.setSize(127.38134f, 113.73334f);
        // The ring is centred horizontally on the window and raised 27.296 above the window's
        // centre.
        live2Ring.setPosition(mainWindow.getX(Align.center), mainWindow.getY(Align.center) + 27.296f, Align.center);
        addActor(live2Ring);

        // lives count label
        GraphLabel live2Count = new GraphLabel(RunnerGame.arialBlackFont, "" + livesCount);
        live2Count.setScale(1.1f);
        // Anchoring the label's bottom-right corner to the ring's bottom-right corner makes a
        // longer number grow leftward into the ring.
        live2Count.setPosition(live2Ring.getX(Align.right), live2Ring.getY(Align.bottom), Align.bottomRight);
        // With touch disabled, hit testing skips the label, so taps on it reach the actors
        // beneath.
        live2Count.setTouchable(Touchable.disabled);
        addActor(live2Count);

        // close button
        Image closeButton = new Image(
                new TextureRegion(game.getTexture("take2liveWindow"), 413, 56, 91, 97)
        );
        closeButton.setSize(96.9008f, 96.9008f);
        closeButton.setOrigin(Align.center);
        // Multiplying absolute coordinates by .996 and .995 moves the button inward by an amount
        // that grows with the window's distance from the stage origin, not by a fixed offset.
        closeButton.setPosition(mainWindow.getX(Align.right) * .996f, mainWindow.getY(Align.top) * .995f, Align.right);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                remove();
                RunnerGame.playSoundByName("changescreen", .5f);
            }
        });
        addActor(closeButton);

        // claim button
        Image claimButton = new Image(
                new TextureRegion(game.getTexture("take2liveWindow"), 334, 0, 178, 53)
        );

        claimButton.setSize(286.608f, 85.3f);
        // The claim button's centre sits 20% of the window height above the window's bottom edge,
        // which is 68.24 for a height of 341.2.
        claimButton.setPosition(mainWindow.getX(Align.center), mainWindow.getY(Align.bottom) + mainWindow.getHeight() * .2f, Align.center);
        claimButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The dialog detaches itself before the callback runs, so the listener sees it
                // already gone from the stage.
                remove();
                listener.onClaim();
            }
        });
        addActor(claimButton);

        // lock icon
        Image lockIcon = new Image(
                new TextureRegion(game.getTexture("take2liveWindow"), 334, 56, 64, 46)
        );
        lockIcon.setSize(61.416008f, 51.180004f);
        lockIcon.setPosition(claimButton.getX(Align.left) + claimButton.getWidth() * .05f,
                claimButton.getY(Align.center) + claimButton.getHeight() * .04f, Align.left);
        // Taps on the lock icon fall through to the claim button underneath it.
        lockIcon.setTouchable(Touchable.disabled);
        addActor(lockIcon);

        // claim label
        GraphLabel claimLabel = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("claimStr"));
        claimLabel.setScale(0.6f);
        claimLabel.setPosition(
                claimButton.getX(Align.center) + 15, claimButton.getY(Align.center) + claimButton.getHeight() * .05f, Align.center);
        claimLabel.setTouchable(Touchable.disabled);
        addActor(claimLabel);

        // title label
        GraphLabel gameTitle = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("livesStr"));
        gameTitle.setScale(0.75f);
        gameTitle.setPosition(mainWindow.getX(Align.center),
                mainWindow.getY(Align.top) - 37.532f, Align.center);
        addActor(gameTitle);
    }

    public static class ClaimListener {
        public void onClaim() {
            throw null;
        }

    }
}
