/*
 * Base class for game screens held on a StateStack. The constructor takes the game from the stack,
 * then the game's shared sprite batch and its world and UI cameras, so subclasses can draw without
 * looking them up. Subclasses must provide update, render, init and exit, while pause, resume and
 * resize do nothing unless overridden.
 */
package com.raldavik.mkenin.runner.states;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.raldavik.mkenin.runner.RunnerGame;
import com.raldavik.mkenin.runner.handlers.StateStack;

public abstract class AbstractState {

    protected SpriteBatch batch;
    protected RunnerGame game;
    protected OrthographicCamera worldCamera;
    protected OrthographicCamera guiCamera;
    protected StateStack handler;

    abstract public void update(float delta);
    abstract public void render();
    abstract public void init();
    abstract public void exit();

    /**
     * The handler is assigned first because the game comes from it, and the batch and both cameras
     * come from the game.
     */
    protected AbstractState(StateStack stateHandler) {
        handler       = stateHandler;
        game          = handler.getGame();
        batch         = game.getBatch();
        worldCamera   = game.getWorldCamera();
        guiCamera     = game.getUiCamera();
    }

    /**
     * Texture lookups are delegated to the game, so every state resolves names the same way.
     */
    public Texture getTexture(String name) {
        return this.game.getTexture(name);
    }

    public void pause() {}
    public void resume() {}
    public void resize(int width, int height) {}

}
