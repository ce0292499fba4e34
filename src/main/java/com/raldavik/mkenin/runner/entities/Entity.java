/*
 * Base game object that ties a Box2D body to a frame animation and draws the current frame at the
 * body's position, multiplied by 100 and rotated by the body angle. tick advances the animation,
 * and draw skips entities whose cull square lies outside the view rectangle. The entity stores
 * itself as the body's user data, so code holding the body can get back to it.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.handlers.FrameAnimation;

public class Entity extends BaseEntity {
	protected Body body;   // this is *not* a handle on a Body; it actually is a Body.
	protected FrameAnimation animation;
	protected float halfWidth, halfHeight;
	protected float width, height;
	/**
	 * Pixel shift added to y when drawing.
	 */
	protected float offsetY;
	/**
	 * Larger half-extent plus a 64-pixel margin: half sizes 32 and 20 give 96.
	 */
	protected float cullRadius;

	public boolean visible = true;
	public boolean popped = false;
	public float scale = 1.0f;

	public Entity(Body body, float halfWidth, float halfHeight) {
		init(body, halfWidth, halfHeight, 0);
	}

	public Entity(Body body, float halfWidth, float halfHeight, float offsetY) {
		init(body, halfWidth, halfHeight, offsetY);
	}

	protected void init(Body body, float halfWidth, float halfHeight, float offsetY) {
		this.body = body;
		// A null body is allowed (BodySprite attaches one later) and skips registration.
		if (body != null)
			body.setUserData(this);

		animation = new FrameAnimation();
		this.halfWidth = halfWidth;
		this.halfHeight = halfHeight;
		this.width = 2 * halfWidth;
		this.height = 2 * halfHeight;
		this.cullRadius = Math.max(halfWidth, halfHeight) + 64;

		this.offsetY = offsetY;
	}

	public void animate(TextureRegion[] frames, float frameDuration, boolean loop, boolean restart, boolean reverse) {
		// A reversed animation starts from the last frame index.
		int direction = reverse ? frames.length - 1 : 0;
		animation.setPlayMode(loop, direction);
		// Without restart the animation is stopped before the new frames are set.
		if (!restart)
			animation.stop();
		animation.reset(frames, frameDuration, reverse);
        if (restart)
        	animation.restart(reverse);
	}

	@Override
	public float getWidth() { return width; }
	@Override
	public float getHeight() { return height; }
	@Override
	public void dispose() { }

	@Override
	public boolean touches(Body body) {
		// Identity comparison with the entity's own body.
		return this.body == body;
	}

	@Override
	public void tick(float dt) {
		animation.update(dt);
	}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float left, float right, float bottom, float top) {
    	if (!visible)
    		return;

    	// Needs a non-null body; BodySprite, which may have none, overrides draw.
    	float x = body.getPosition().x * 100.0f;
    	float y = body.getPosition().y * 100.0f + offsetY;

		// out of view
		if (x - cullRadius > right || y - cullRadius > top)
			return;
		if (x + cullRadius < left || y + cullRadius < bottom)
			return;

    	// assume anchor point is x,y
    	float angle = (float)Math.toDegrees(body.getAngle());
    	TextureRegion img = animation.getFrame();
		// The origin at the half sizes makes rotation pivot on the body centre, and subtracting
		// them centres the image on the body.
		batch.draw(
			img, 
			x - halfWidth, y - halfHeight, 
			halfWidth, halfHeight, 
			width, height, 
			1f, 1f, 
			angle
		);
	}

	public void setFrames(TextureRegion[] frames, float frameDuration) {
		animation.setFrames(frames, frameDuration);
	}

	public void playAnimation(TextureRegion[] frames, float frameDuration, boolean loop, boolean restart) {
		animate(frames, frameDuration, loop, restart, false);
	}

	public void disposeAnimation() {
		// Only rewinds the animation; the frames are not released.
		animation.rewind();
	}
	
}
