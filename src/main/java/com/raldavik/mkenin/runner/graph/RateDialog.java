/*
 * Shows a rating popup as a scene2d Group with a dimmed backdrop, a window sized from the world's
 * vertical centre, a close button, a title, five star images and an OK button that starts hidden.
 * Tapping a star stores its 1-based count, tints that star and every star before it white and the
 * rest black, and reveals OK. OK removes the dialog, plays a sound, calls the caller's
 * ClickListener, logs the count through trackEvent and, for four or five stars, opens a store page
 * chosen by platform. Close also calls that listener, so the caller is notified the same way on
 * either exit.
 */
package com.raldavik.mkenin.runner.graph;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.raldavik.mkenin.runner.RunnerGame;

// Dialog that asks the player to rate the game with one to five stars
public class RateDialog extends Group {
    /**
     * Kept as a field because each star's listener recolours all five stars.
     */
    Image[] starButtons = new Image[5];
    /**
     * Stays -1 until a star is tapped, and OK cannot be hit before that because it is invisible.
     */
    int selectedStars = -1;

    public RateDialog(RunnerGame game, ClickListener listener) {
        build(game, listener);
    }

    void build(final RunnerGame game, final ClickListener listener) {
        Image colorGlass = new Image(RunnerGame.assetLoader.getTexture("fadeback"));
        colorGlass.setSize(RunnerGame.worldWidth, 853);
        colorGlass.setColor(1, 1, 1, 0.6f);
        addActor(colorGlass);

        // Every size derives from this value: a worldCenterY of 400 gives a 480x336 window,
        // butSize 100, starSize 85 and a star spacing of 93.5.
        float size = RunnerGame.worldCenterY * 1.2f;

        Image mainWindow = new Image(new TextureRegion(game.getTexture("settingswindow"), 2, 2, 437, 308));
        mainWindow.setSize(size, size * 0.7f);
        mainWindow.setOrigin(Align.center);
        mainWindow.setPosition(RunnerGame.halfWorldWidth, RunnerGame.worldCenterY, Align.center);

        Image closeButton = new Image(new TextureRegion(game.getTexture("settingswindow"), 276, 339, 91, 97));
        float butSize = size / 4.8f;
        closeButton.setSize(butSize*.9f, butSize*.9f);
        closeButton.setOrigin(Align.center);
        // Scaling the absolute edge coordinates by .995 and .98 moves the close button inward by
        // an amount that depends on the window's position.
        closeButton.setPosition(mainWindow.getX(Align.right) * .995f, mainWindow.getY(Align.top) * .98f, Align.right);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                remove();
                RunnerGame.playSoundByName("changescreen", .5f);
                // The listener receives a null event and zero coordinates, so it serves only as a
                // notification that the dialog closed.
                listener.clicked(null, 0, 0);
            }
        });

        addActor(mainWindow);
        addActor(closeButton);

        GraphLabel gameTitle = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("rateStr"));
        gameTitle.setColor(new Color(-18));
        gameTitle.setScale(0.75f);

        gameTitle.setPosition(mainWindow.getX() + mainWindow.getWidth() / 2, mainWindow.getY(Align.top) - butSize / 2.8f, Align.center);
        addActor(gameTitle);

        // The OK button and its label are created before the star loop because the star listeners
        // capture both.
        Image sendButton = new Image(game.getTexture("panelButton"));

        GraphLabel sendLabel = new GraphLabel(RunnerGame.arialBlackFont, "OK");

        // five stars centred on the window
        float starSize = 0.85f * butSize;
        float starGap = starSize * 1.1f;

        // Starting two gaps left of the centre puts the third star (index 2) exactly on the
        // window's centre, giving offsets of -2, -1, 0, +1 and +2 gaps.
        float startX = mainWindow.getX(Align.center) - 2 * starGap;

        for (int i = 0; i < 5; i++) {
            final int index = i;
            starButtons[i] = new Image(game.getTexture("starIcon"));
            starButtons[i].setSize(starSize * .9f, starSize * .9f);
            starButtons[i].setOrigin(Align.center);
            // The stars' y is 1.05 times the window's absolute centre y, not a fixed offset from
            // it.
            starButtons[i].setPosition(startX + i * starGap, mainWindow.getY(Align.center) * 1.05f, Align.center);
            starButtons[i].setColor(Color.BLACK);
            starButtons[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    selectedStars = index + 1;
                    for (int j = 0; j < 5; j++) {
                        // Tapping the third star (index 2) turns stars 0 to 2 white and stars 3
                        // and 4 black, so tapping a lower star dims the stars above it again.
                        starButtons[j].setColor(j <= index ? Color.WHITE : Color.BLACK);
                    }
                    sendButton.setVisible(true);
                    sendLabel.setVisible(true);
                }
            });
            addActor(starButtons[i]);
        }

        // The OK button is 2.5 times as wide as a star.
        sendButton.setSize(starSize * .9f * 2.5f, starSize * .9f);
        sendButton.setPosition(mainWindow.getX(Align.center), mainWindow.getY(Align.bottom) + mainWindow.getHeight() * .2f, Align.center);
        sendButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                remove();
                RunnerGame.playSoundByName("changescreen", .5f);
                listener.clicked(null, 0, 0);
                // The star count is embedded in both strings, for example "sendRate - 4".
                game.trackEvent("runnerball", "sendRate - " + selectedStars, "sendRate - " + selectedStars);

                // Only four or five stars open a store page; iOS is checked first, then the
                // isGameRunning flag, then Android, and any other case opens nothing.
                if(selectedStars > 3){
                    if (Gdx.app.getType() == Application.ApplicationType.iOS){
                        Gdx.net.openURI("https://apps.apple.com/uz/app/runner-ball-bounce-wisely/idAPP_STORE_ID");
                    }else if(RunnerGame.isGameRunning){
                        Gdx.net.openURI("https://appgallery.huawei.com/app/APP_GALLERY_ID");
                    }else if (Gdx.app.getType() == Application.ApplicationType.Android) {
                        Gdx.net.openURI("https://play.google.com/store/apps/details?id=PLAY_STORE_APP_ID");
                    }
                }
            }
        });
        addActor(sendButton);

        sendLabel.setScale(0.5f);
        sendLabel.setPosition(sendButton.getX(Align.center), sendButton.getY(Align.center) * 1.01f, Align.center);
        sendLabel.setTouchable(Touchable.disabled);
        addActor(sendLabel);

        // Hidden until the first star tap, because invisible actors receive no hits.
        sendButton.setVisible(false);
        sendLabel.setVisible(false);
    }
}
