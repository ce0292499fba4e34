package com.raldavik.mkenin.runner.gamedev;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.raldavik.mkenin.runner.RunnerGame;

import java.util.Random;

public class SkyBackground {

	/**
	 * -10000 is a sentinel meaning no scroll position has been seen yet; scroll() replaces it with
	 * the first value it receives.
	 */
	float lastScrollX = -10000f;
	/**
	 * One divisor per entry of mountains, in the same order: index 0-1 are the far mountains and
	 * 2-9 the foreground ones. A larger value moves that sprite more slowly, so 25 for the far
	 * range gives the deepest parallax.
	 */
	float[] parallaxFactors = { 25, 25, 8, 10, 8, 6, 10, 6, 6, 6 };
	Array<Sprite> extraSprites = new Array<Sprite>();

	Sprite[] mountains;
	Sprite sky;
	Sprite sun;
	Sprite[] clouds;
	float[] cloudSpeeds;
	int cloudCount = 5;

	public SkyBackground() {

		TextureRegion skyTex = new TextureRegion(RunnerGame.assetLoader.getTexture("sky"));

		mountains = new Sprite[10];

		// Far mountains fill slots 0-1 and foreground mountains slots 2-9; scroll() relies on this
		// split when it wraps only indices below 2.
		addFarMountains(0);

		addForegroundMountains(2);

		sky = new Sprite(skyTex);
		sky.setSize(RunnerGame.worldWidth, 853f);
		sky.setPosition(0f, 0f);

		sun = new Sprite(RunnerGame.assetLoader.getTexture("sun"));
		sun.setSize(568.6667f, 489.05334f);
		sun.setCenter(RunnerGame.halfWorldWidth + 398.06668f, 726.62964f);

		clouds = new Sprite[cloudCount];
		cloudSpeeds = new float[cloudCount];

		// Clouds are placed up to this many units below the 853 sky top, so their heights vary
		// within a band.
		int cloudsRandomSpace = (int) RunnerGame.worldCenterY / 2;

		float lastPosition = 100 + new Random().nextInt(100);

		int cloudCounter = 1;

		for (int i = 0; i < cloudCount; i++) {

			Texture cloud = RunnerGame.assetLoader.getTexture("cloud_" + cloudCounter);
			cloudSpeeds[i] = 10 + new Random().nextInt(10);
			clouds[i] = new Sprite(cloud);

			// Dividing by 0.7 makes each cloud about 1.43 times its texture size.
			clouds[i].setSize(cloud.getWidth() / 0.7f, cloud.getHeight() / 0.7f);
			clouds[i].setPosition(lastPosition, 853f - new Random().nextInt(cloudsRandomSpace) - 80f);

			cloudCounter++;
			if (cloudCounter > 3)
				cloudCounter = 1;

			// Each next cloud starts 120 units plus a random gap to the right, so the clouds never
			// overlap at creation.
			lastPosition += 120 + new Random().nextInt((int) RunnerGame.halfWorldWidth / 3);
		}

	}

	void addFarMountains(int offset) {

		Texture tex = RunnerGame.assetLoader.getTexture("far_mountains");
		TextureRegion farTex = new TextureRegion(tex);

		for (int i = 0; i < 2; i++) {

			mountains[offset + i] = new Sprite(farTex);

			// Width over height; the strip is stretched to world width and its height is scaled to
			// keep this ratio, then cut to 70%.
			float textureProportions = (float) tex.getWidth() / (float) tex.getHeight();

			mountains[offset + i].setSize(RunnerGame.worldWidth, RunnerGame.worldWidth / textureProportions * 0.7f);

			// the two copies sit side by side with a small overlap
			mountains[offset + i].setPosition(i * RunnerGame.worldWidth - (i * 20), 0f);
		}

	}

	void addForegroundMountains(int offset) {
		int n = 0;
		float lastPos = -150.3f;
		// Only eight slots are filled (offset + 0..7), so offset must be at most 2 for the
		// ten-slot array.
		for (int i = 0; i < 8; i++) {

			Texture tex = RunnerGame.assetLoader.getTexture("foreground_mountain_" + n);
			int mountW = tex.getWidth();
			int mountH = tex.getHeight();

			mountains[offset + i] = new Sprite(tex);

			// Random scale in [1.2, 1.49].
			float sizeRatio = 1.2f + (0.01f * new Random().nextInt(30));

			float newWidth = mountW * sizeRatio;

			mountains[offset + i].setSize(newWidth, mountH * sizeRatio);

			// Each mountain sinks 35% of its texture height below the bottom edge.
			mountains[offset + i].setPosition(lastPos, -mountH * 0.35f);

			// The next mountain starts at this one's width minus 10% of it and minus a random
			// overlap of 21.8 to 119.9 units, so neighbours always overlap.
			lastPos += newWidth - (10.9f * (2 + (new Random().nextInt(10)))) - (newWidth * 0.1f);

			n++;
			if (n > 2)
				n = 0;
		}

		// shuffle the drawing order of the first foreground mountains
		for (int i = 0; i < 6; i++) {
			// The shuffle only picks among the first six foreground slots, so the last two keep
			// their draw order.
			int sIndex = new Random().nextInt(6);

			Sprite swap = mountains[sIndex + offset];
			mountains[sIndex + offset] = mountains[i + offset];
			mountains[i + offset] = swap;

		}

	}

	public void draw(SpriteBatch batch) {

		sky.draw(batch);
		sun.draw(batch);
		for (int i = 0; i < mountains.length; i++) {
			mountains[i].draw(batch);
		}

		for (Sprite sprite : extraSprites) {
			sprite.draw(batch);
		}

		// Tint is set only before the clouds and is left set on the batch afterwards.
		batch.setColor(Color.WHITE);
		for (int i = 0; i < cloudCount; i++) {
			clouds[i].draw(batch);
		}

	}

	/**
	 * scrollX is an absolute scroll position, and only its change since the last call moves the
	 * mountains. Clouds drift with delta whether or not the position changed.
	 */
	public void scroll(float delta, float scrollX) {

		if (lastScrollX == -10000f) {
			lastScrollX = scrollX;
		}

		if (scrollX != lastScrollX) {
			float speed = scrollX - lastScrollX;
			if (speed > 0) {

				for (int i = 0; i < mountains.length; i++) {
					mountains[i].translate(-speed / parallaxFactors[i], 0);
					// the far mountains wrap around once they leave the screen
					if (i < 2 && mountains[i].getX() + mountains[i].getWidth() <= 0) {
						// Moves the sprite right by its own width plus world width, less 40, so
						// that it overlaps the other copy by 20 as at the start.
						mountains[i].translate(RunnerGame.worldWidth + mountains[i].getWidth() - 40, 0);
					}
				}
			} else {

				for (int i = 0; i < mountains.length; i++) {
					mountains[i].translate(-speed / parallaxFactors[i], 0);

					if (i < 2 && mountains[i].getX() > RunnerGame.worldWidth) {
						// Shifts the sprite left by its own width plus world width, less 40, so
						// that it overlaps the other copy by 20 as at the start.
						mountains[i].translate(-(RunnerGame.worldWidth + mountains[i].getWidth()) + 40, 0);
					}
				}

			}

			for (Sprite sprite : extraSprites) {
				// Extra sprites share the last parallax factor.
				sprite.translate(-speed / parallaxFactors[parallaxFactors.length - 1], 0);
			}

			lastScrollX = scrollX;
		}

		for (int i = 0; i < cloudCount; i++) {
			clouds[i].translate(-cloudSpeeds[i] * delta, 0);

			if ((clouds[i].getX() + clouds[i].getWidth() <= 0)) {

				int cloudsRandomSpace = (int) RunnerGame.worldCenterY / 2;

				// A cloud that has fully left on the left re-enters past the right edge with up to
				// 100 units of random extra distance, at a new height and speed.
				clouds[i].translate(RunnerGame.worldWidth + clouds[i].getWidth() + new Random().nextInt(100), 0);
				clouds[i].setPosition(clouds[i].getX(), 853f - new Random().nextInt(cloudsRandomSpace) - 20f);

				cloudSpeeds[i] = 10 + new Random().nextInt(10);

			}

		}

	}
}
