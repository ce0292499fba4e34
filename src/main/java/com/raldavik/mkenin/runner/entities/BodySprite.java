/*
 * A sprite placed at a pixel position with a size and rotation, which can optionally follow a
 * physics body. attachBody records the gap between the sprite position and the body position
 * (multiplied by 100), and each syncToBody call reapplies that gap and rebuilds the sprite's
 * transform. Drawing is skipped when the sprite is off the view rectangle.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

public class BodySprite extends Entity {
	Sprite sprite;
	float posX, posY, rotation;
	float offsetX, offsetY2;  // offset of the sprite from the body's position
	public boolean active = false;
	public boolean underWater = false;
	float anchorX, anchorY;

    public BodySprite(float x, float y, float w, float h, float rotation, TextureRegion region) {
    	// No body yet, so Entity.init skips registering user data; the full w and h go into the
    	// half-size fields.
    	super(null, w, h);
    	this.posX = x;
    	this.posY = y;
    	this.rotation = rotation;

    	sprite = new Sprite(region);

        updateSprite();
	}

	private void updateSprite() {
		// halfWidth here holds the full width w, so the anchor is half the size, rotated: w=100,
		// h=40 at 90 degrees gives (-20, 50), placing the centre there relative to posX, posY.
		Vector2 anchor = new Vector2(halfWidth/2, halfHeight/2);
		anchor.rotate(rotation);

		sprite.setSize(halfWidth, halfHeight);

		sprite.setOriginCenter();
		sprite.setRotation(rotation);
    	sprite.setCenter(posX + anchor.x, posY + anchor.y);

	}

	@Override
	public void tick(float dt) {
	}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float left, float right, float bottom, float top) {
		// Only drawn while the frame animation reports a play count of zero and the entity is
		// visible.
		if (animation.getPlayCount() != 0 || !visible)
			return;

		// out of view
		if (posX - cullRadius > right || posY - cullRadius > top)
			return;
		// A sprite is culled only when the cull square lies wholly past one edge of the view.
		if (posX + cullRadius < left || posY + cullRadius < bottom)
			return;

    	sprite.draw(batch);
	}

	public void attachBody(Body body, float offsetX, float offsetY) {
		this.body = body;
		this.anchorX = offsetX;
		this.anchorY = offsetY;

		// With posX 300 and a body x of 2.5 (250 after scaling), offsetX becomes 50, and the
		// sprite keeps that gap as the body moves.
		float x = body.getPosition().x * 100.0f;
		float y = body.getPosition().y * 100.0f;
		this.offsetX = posX - x;
		this.offsetY2 = posY - y;
	}

	/**
	 * Does nothing until attachBody has run; only position follows the body, while rotation stays
	 * as constructed.
	 */
	public void syncToBody(float dt) {
		if (body == null)
			return;

    	float x = body.getPosition().x * 100.0f;
    	float y = body.getPosition().y * 100.0f;
		
			posX = x + offsetX;
			posY = y + offsetY2;
			updateSprite();

	}

	public void setLight(float scale) {
		// Tints all three colour channels equally with alpha fixed at 1: 1 leaves the image
		// unchanged, 0 turns it black.
		sprite.setColor(scale, scale, scale, 1);
	}


}
