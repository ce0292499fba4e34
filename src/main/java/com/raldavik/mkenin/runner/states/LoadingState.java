/*
 * Splash screen shown while assets load. init builds the logo, a progress slider and two text
 * labels; update fades the logo in, waits, and once the loader queue is empty either switches
 * state or exits; render draws it all with the UI camera. init must run before update, because
 * update uses the slider and percent label; any exception there is printed and the frame goes on.
 * exit unloads only the logo texture.
 */
package com.raldavik.mkenin.runner.states;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Align;
import com.raldavik.mkenin.runner.RunnerGame;
import com.raldavik.mkenin.runner.graph.GraphActor;
import com.raldavik.mkenin.runner.handlers.StateStack;

public class LoadingState extends AbstractState {

    Sprite logoSprite;
    Sprite sliderSprite;

    GraphActor loadingLabel;
    GraphActor percentLabel;

    //выцветание заставки
    private float fadeProgress = 0.f;
    /**
     * Starts at three seconds as a minimum splash time, and is reset to one second once loading
     * finishes.
     */
    private float waitTimer    = 3.0f;
    boolean loaded = false;

    public LoadingState(StateStack stateHandler) {
        super(stateHandler);
    }

    @Override
    public void update(float delta) {
        // Ждём, пока закончится вывод нашей заставки
        if(fadeProgress < 1.f) {

            // At half a unit per second the logo is fully opaque after two seconds; for example, a
            // 0.016 s frame adds 0.008.
            fadeProgress += .5f * delta;

            if (fadeProgress > 1.0f)
                fadeProgress = 1.0f;
        }

        // The timer is decremented every frame in this test. When the empty queue is first seen it
        // is reset to 1, so the inner check fails and the switch comes one second later.
        if((waitTimer -= delta) <= 0) {
            // Проверяем, загрузились ли все текстуры
            if(loaded == false && RunnerGame.assetLoader.isQueueEmpty()) {
                loaded = true;
                waitTimer = 1.0f;
            }

            if(waitTimer <= 0 && loaded) {
                // Переходим к игре либо закрываем приложение
                if (RunnerGame.assetLoader.isLoaded()) {
                    RunnerGame.assetLoader.startLoading();
                    handler.switchState(22352);
                } else {
                    Gdx.app.exit();
                }
                // Returning here skips the slider and label updates after the switch or exit.
                return;
            }
        }

        try {
            // The width is twice the progress value: a progress of 50 gives 100 units, centred on
            // the screen at height 40.
            this.sliderSprite.setSize(RunnerGame.assetLoader.getProgress() * 2, 50);
            this.sliderSprite.setCenter(RunnerGame.halfWorldWidth, 40);
            this.percentLabel.setText(RunnerGame.assetLoader.getProgress()+"%");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void render() {
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Until init has created the logo, the screen is only cleared.
        if(logoSprite != null) {
            batch.setProjectionMatrix(guiCamera.combined);
            batch.begin();
            logoSprite.setAlpha(fadeProgress);
            logoSprite.draw(batch);
            this.sliderSprite.draw(batch);
            this.loadingLabel.draw(batch);
            this.percentLabel.draw(batch);
            batch.end();
        }
    }

    @Override
    public void init() {
        // Uses a 1024×512 region starting 256 pixels down the logo texture, stretched to the world
        // width and 853 units high.
        TextureRegion logoTexture = new TextureRegion(RunnerGame.assetLoader.getTexture("logo"), 0,256,1024,512);
        logoSprite = new Sprite(logoTexture);
        logoSprite.setSize(RunnerGame.worldWidth, 853);
        //labels
        String loadingText = this.game.getLocalizedString("loadingStr");

        this.loadingLabel = new GraphActor(RunnerGame.senseiFont, loadingText);
        this.loadingLabel.setScale(0.7f);
        this.loadingLabel.setPositionAligned(RunnerGame.halfWorldWidth, 100, Align.center);
        this.loadingLabel.setTint(com.badlogic.gdx.graphics.Color.WHITE);
        //percent label
        this.percentLabel = new GraphActor(RunnerGame.senseiFont, "");
        this.percentLabel.setScale(0.3f);
        this.percentLabel.setPositionAligned(RunnerGame.halfWorldWidth, 42, Align.center);
        this.percentLabel.setTint(com.badlogic.gdx.graphics.Color.BLACK);

        this.sliderSprite = new Sprite(RunnerGame.assetLoader.getTexture("slidermiddle"));
    }

    @Override
    public void exit() {
        RunnerGame.assetLoader.unloadTexture("logo");
    }
}
