/*
 * Magnet pickup drawn as one static image that pulses in size, with a quantity label such as x3
 * and an optional button. tick bounces each axis scale between 0.85 and 1. draw renders the image,
 * then the button, then the label. isPaid is true once createButton has been called.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.raldavik.mkenin.runner.RunnerGame;
import com.raldavik.mkenin.runner.graph.GraphActor;

public class MagnetEntity extends Entity {
    Image button;
    float scaleX = 1f, scaleY = 1f;
    /**
     * The two axes shrink at different rates, so they fall out of step instead of scaling
     * uniformly.
     */
    float scaleSpeedX = -0.2f, scaleSpeedY = -0.15f;
    GraphActor label;

    public MagnetEntity(Body body, float width, float height, int quantity) {
        super(body, width, height);
        Texture t = RunnerGame.assetLoader.getTexture("magnet");
        TextureRegion[] magnet = new TextureRegion[]{new TextureRegion(t)};
        setFrames(magnet, 0.1f);
        label = new GraphActor(RunnerGame.arialBlackFont, "x"+quantity);
        label.setScale(0.8f);
        // The label sits 30 units right of and 20 units above the scaled body position. It is
        // placed once here, so it does not follow a moving body.
        label.setPositionAligned(body.getPosition().x*100+30,body.getPosition().y*100+20, Align.center);
        removable = true;
    }

    public void createButton(RunnerGame game) {
        button = new Image(new TextureRegion(game.getTexture("pausePlay"), 286, 602, 100, 84));
        // The button is 0.9 times halfHeight tall and 1.2 times that wide. Its top-right corner is
        // just left of and below the body point.
        float h = 0.9f*halfHeight;
        float w = 1.2f*h;
        button.setSize(w, h);
        button.setPosition(body.getPosition().x*100-5,body.getPosition().y*100-10, Align.topRight);
    }

    @Override
    public void draw(SpriteBatch sb, float minX, float maxX, float minY, float maxY) {
        if(!visible)
            return;
        float posX = body.getPosition().x*100;
        float posY = body.getPosition().y*100+offsetY;

        if(posX-cullRadius > maxX
                || posY-cullRadius > maxY
                || posX+cullRadius < minX
                || posY+cullRadius < minY)
            return;

        double angle = Math.toDegrees(body.getAngle());
        com.badlogic.gdx.graphics.g2d.TextureRegion frame = animation.getFrame();
        sb.draw(frame,
                posX - halfWidth, posY - halfHeight, halfWidth, halfHeight,
                width, height, scaleX, scaleY, (float) angle);
        drawButton(sb);
        label.drawWithAlpha(sb, 1);
    }

    @Override
    public void tick(float deltaTime) {
        super.tick(deltaTime);
        scaleX = scaleX + scaleSpeedX*deltaTime;
        // Each axis clamps and reverses at its limits. Starting at 1 with a speed of -0.2, X
        // reaches 0.85 after 0.75 units of deltaTime and is back at 1 after 1.5.
        if(scaleSpeedX < 0 && scaleX < 0.85f) {scaleX = 0.85f; scaleSpeedX = -scaleSpeedX;}
        if(scaleSpeedX > 0 && scaleX > 1f) {scaleX = 1f; scaleSpeedX = -scaleSpeedX;}
        scaleY = scaleY + scaleSpeedY*deltaTime;
        if(scaleSpeedY < 0 && scaleY < 0.85f) {scaleY = 0.85f; scaleSpeedY = -scaleSpeedY;}
        if(scaleSpeedY > 0 && scaleY > 1f) {scaleY = 1f; scaleSpeedY = -scaleSpeedY;}
    }

    public void drawButton(SpriteBatch sb) {
        if(button != null) button.draw(sb, 1f);
    }



    public boolean isPaid() {
        return button != null;
    }
}
