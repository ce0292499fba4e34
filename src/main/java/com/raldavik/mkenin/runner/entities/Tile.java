/*
 * Single-frame entity drawn 3 percent larger than requested, so a tile 100 wide draws 103 wide,
 * using the given region or a 64 pixel cell from the tiles sheet.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerGame;

public class Tile extends Entity {
    public boolean active = false;

    public Tile(Body body, float width, float height, TextureRegion texture) {
        super(body, width * 1.03f, height * 1.03f);
        TextureRegion[] frames = new TextureRegion[1];
        if (texture == null)
            frames[0]  = new TextureRegion(RunnerGame.assetLoader.getTexture("tiles"), 64, 64, 64, 64);
        else
            frames[0]  = texture;
        setFrames(frames, 1.0f);
    }
}
