/*
 * Extra-life pickup using 128x128 frames of the extralive texture, with an optional button image
 * near its body. createButton must run before drawButton, because drawButton uses the button
 * without a null check. hasButton reports whether it has been created.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.raldavik.mkenin.runner.RunnerGame;

public class ExtraLifeEntity extends Entity {
    Image button;
    public ExtraLifeEntity(Body body, float width, float height) {
        super(body, width, height);
        Texture t = RunnerGame.assetLoader.getTexture("extralive");
        TextureRegion[][] matrix = com.badlogic.gdx.graphics.g2d.TextureRegion.split(t, 128, 128);
        setFrames(matrix[0], 0.1f);
        removable = true;
    }

    public void createButton(RunnerGame game){
        button = new Image(new TextureRegion(game.getTexture("pausePlay"), 286, 602, 100, 84));
        // The button is as tall as halfHeight and 1.2 times as wide, so a halfHeight of 50 gives
        // 60x50. Its top-left corner sits on the body position scaled by 100.
        float h = 1f*halfHeight;
        float w = 1.2f*h;
        button.setSize(w, h);
        button.setPosition(body.getPosition().x*100,body.getPosition().y*100, Align.topLeft);
    }

    public Body getBody() {
        return body;
    }

    public boolean hasButton() {
        return button != null;
    }

    public void drawButton(SpriteBatch sb) {
        button.draw(sb, 1f);
    }
}
