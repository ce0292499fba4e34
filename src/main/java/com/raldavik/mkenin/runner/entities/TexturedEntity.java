package com.raldavik.mkenin.runner.entities;

/**
 * Draws a square part of a texture at the given position
 */
public class TexturedEntity extends FaceActor {
    com.badlogic.gdx.scenes.scene2d.ui.b image;
    // Texture to render
    com.badlogic.gdx.graphics.m texture;

    public TexturedEntity(float x, float y, float width, float height, com.badlogic.gdx.graphics.m texture) {
        super(x, y, width, height);
        this.texture = texture;
        buildImage();
    }

    void buildImage() {
        // Square region offset by one side length from the texture's left edge
        com.badlogic.gdx.graphics.g2d.i texRegion = new com.badlogic.gdx.graphics.g2d.i(texture, texture.L(), 0, texture.L(), texture.L());

        image = new com.badlogic.gdx.scenes.scene2d.ui.b(texRegion);
        image.l0(width, height);
        image.h0(startX, startY, 1);
        s0(image);
        l0(width, height);
        g0(startX, startY);
        d0(startX, startY);

        playIdleAnimation();
    }

    // This entity has no idle animation
    void playIdleAnimation() {
    }

    @Override
    public void h(float delta) {
        super.h(delta);
    }

}
