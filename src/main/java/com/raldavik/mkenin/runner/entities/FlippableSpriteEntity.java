/*
 * Body-bound animated sprite that can be drawn upside down. Each draw recentres the sprite on the
 * body, applies the vertical offset in the flipped direction, culls, and then sets the current
 * frame before flipping.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerGame;

public class FlippableSpriteEntity extends Entity {
	float power = 1f;
	com.badlogic.gdx.graphics.g2d.TextureRegion[] frames;
	Sprite sprite;
	public boolean flipped = false;
	public FlippableSpriteEntity(Body b, float width, float height, float offsetY, float animSpeed, String name, boolean flip) {
		super(b, width, height, offsetY);

		Texture t = RunnerGame.assetLoader.getTexture(name);
		// Frames are 128 pixels wide and span the texture's full height, taken from the first row.
		com.badlogic.gdx.graphics.g2d.TextureRegion[][] matrix = com.badlogic.gdx.graphics.g2d.TextureRegion.split(t, 128, t.getHeight());
		frames = matrix[0];
		this.flipped = flip;
		playAnimation(frames, 1f/animSpeed, false, false);


		sprite = new Sprite(frames[0]);
		sprite.setSize(this.width, this.height);
		sprite.setCenter(b.getPosition().x*100,b.getPosition().y*100+this.offsetY);
		sprite.setOriginCenter();
	}

	@Override
	public void draw(SpriteBatch sb, float minX, float maxX, float minY, float maxY){
		if(!visible){
			return;
		}
		float posX = body.getPosition().x*100;
		float posY = body.getPosition().y*100;
		// When flipped, the offset is subtracted, so the image sits mirrored below the body
		// instead of above it.
		if(flipped){
			posY -= offsetY;
		}else{
			posY += offsetY;
		}

		if(posX-cullRadius > maxX
				|| posY-cullRadius > maxY
				|| posX+cullRadius < minX
				|| posY+cullRadius < minY)
			return;

		sprite.setCenter(posX, posY);
		com.badlogic.gdx.graphics.g2d.TextureRegion frame = animation.getFrame();
		sprite.setRegion(frame);
		// The flip changes only the sprite's own copy of the region coordinates. The shared frames
		// stay unflipped, and because setRegion runs first on every draw, flips do not build up
		// across frames.
		if(flipped)
			sprite.flip(false, true);
		sprite.draw(sb);
	}

    public float        getScale    (){           return power;                   }
    public void         setScale    (float scale){this.power = scale;               }
}
