package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.utils.Align;

/**
 * Draws a square part of a texture at the given position
 */
public class TexturedEntity extends FaceActor {
    com.badlogic.gdx.scenes.scene2d.ui.Image image;
    // Texture to render
    com.badlogic.gdx.graphics.Texture texture;

    public TexturedEntity(float x, float y, float width, float height, com.badlogic.gdx.graphics.Texture texture) {
        super(x, y, width, height);
        this.texture = texture;
        buildImage();
    }

    void buildImage() {
        // Square region offset by one side length from the texture's left edge
        com.badlogic.gdx.graphics.g2d.TextureRegion texRegion = new com.badlogic.gdx.graphics.g2d.TextureRegion(texture, texture.getHeight(), 0, texture.getHeight(), texture.getHeight());

        image = new com.badlogic.gdx.scenes.scene2d.ui.Image(texRegion);
        image.setSize(width, height);
        image.setPosition(startX, startY, Align.center);
        addActor(image);
        setSize(width, height);
        setPosition(startX, startY);
        setOrigin(startX, startY);

        playIdleAnimation();
    }

    // This entity has no idle animation
    void playIdleAnimation() {
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

}
