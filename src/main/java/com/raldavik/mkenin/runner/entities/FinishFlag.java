/*
 * Finish flag with no physics body. It stores a fixed point, draws the current frame of a 128x152
 * sheet centred there, and remembers once activate has been called.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.raldavik.mkenin.runner.RunnerGame;

public class FinishFlag extends Entity{
    float posX, posY;
    com.badlogic.gdx.graphics.g2d.TextureRegion[] frames;
    boolean reached = false;
    public FinishFlag(float posX, float posY, float width, float height){
        super(null, width, height);
        // The given position is shifted by a full width and height, so (100, 200) with a size of
        // 64x76 becomes (164, 276). draw, getX and getY all use this shifted point as the centre.
        this.posX = posX+width;
        this.posY = posY+height;

        Texture t = RunnerGame.assetLoader.getTexture("finishflag");
        TextureRegion[][] matrix = com.badlogic.gdx.graphics.g2d.TextureRegion.split(t, 128, 152);
        frames = matrix[0];
        playAnimation(frames, 0.066666667f, false, false);
    }

    @Override
    public void draw(SpriteBatch sb, float minX, float maxX, float minY, float maxY) {
        // Skips drawing when the cull radius around the stored point lies wholly outside the
        // visible bounds.
        if(posX-cullRadius > maxX
                || posY-cullRadius > maxY
                || posX+cullRadius < minX
                || posY+cullRadius < minY)
            return;
        com.badlogic.gdx.graphics.g2d.TextureRegion frame = animation.getFrame();
        sb.draw(frame,
                posX-halfWidth, posY-halfHeight, halfWidth, halfHeight,
                width, height, 1f, 1f, 0f);
    }

    /**
     * Sets reached, so isActivated returns true from then on. It also changes the animation's play
     * mode and then calls disposeAnimation.
     */
    public void activate(){
        reached = true;
        animation.setPlayMode(true, 2);
        disposeAnimation();
    }

    public float getX(){
        return posX;
    }

    public float getY(){
        return posY;
    }

    public boolean isActivated(){
        return reached;
    }
}
