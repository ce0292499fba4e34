/*
 * Water surface drawn from the single-frame water texture at a fixed centre computed once from the
 * given corner. onContact restarts the animation, and an alpha value is kept for callers to read
 * and set.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerGame;

public class WaterEntity extends Entity {
	float posX, posY;
	float alpha = 1;
	com.badlogic.gdx.graphics.g2d.TextureRegion[] frames;

	public WaterEntity(Body b, float x, float y, float width, float height,
                       com.badlogic.gdx.graphics.g2d.TextureRegion region) {
		super(b, width, height);
		// The given x and y are the lower-left corner. Adding halfWidth and halfHeight gives the
		// centre, so (0, 0) with a size of 200x40 gives (100, 20).
		this.posX = x+halfWidth;
		this.posY = y+halfHeight;

		Texture t = RunnerGame.assetLoader.getTexture("water");
		frames = new com.badlogic.gdx.graphics.g2d.TextureRegion[1];
		frames[0] = new com.badlogic.gdx.graphics.g2d.TextureRegion(t);
		playAnimation(frames, 0.125f, false, false);
	}

	@Override
	public void draw(SpriteBatch sb, float minX, float maxX, float minY, float maxY){
		// This draw ignores the visible bounds and the visible flag, so the water is drawn on
		// every call.
		com.badlogic.gdx.graphics.g2d.TextureRegion frame = animation.getFrame();
		sb.draw(frame, posX-halfWidth, posY-halfHeight, halfWidth, halfHeight,
                width, height, 1f, 1f, 0);
	}

	/**
	 * Called each step while a body touches the water; plays the water frames again.
	 */
	public void onContact() {
		animation.restart(false);
	}

	public float        getAlpha    (){           return alpha;                   }
	public void         setAlpha    (float alpha){this.alpha = alpha;               }
}
