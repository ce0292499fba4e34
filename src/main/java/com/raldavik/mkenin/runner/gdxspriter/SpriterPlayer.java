package com.raldavik.mkenin.runner.gdxspriter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.raldavik.mkenin.runner.spriter.Loader;
import com.raldavik.mkenin.runner.spriter.SpriterData;

import java.io.File;
import java.util.HashMap;

/**
 * Loads each image file of a Spriter file as a Sprite, for SpriterDrawer.
 */
public class SpriterPlayer implements Loader<Sprite> {
    SpriterData data;
    HashMap<String, Sprite> sprites = new HashMap<>();

    public SpriterPlayer(SpriterData data) {
        this.data = data;
    }

    /**
     * Takes the .scml file itself: its images are named relative to its directory and read as
     * internal files.
     */
    public void setFolder(File scmlFile) {
        for (String name : data.files) {
            // Gdx.files.internal reads the path from the app's internal files; each file gets its
            // own Texture, which dispose() frees.
            sprites.put(name, new Sprite(new Texture(Gdx.files.internal(new File(scmlFile.getParentFile(), name).getPath()))));
        }
    }

    @Override
    public Sprite get(String ref) {
        // Null for a name that setFolder did not load.
        return sprites.get(ref);
    }

    public void dispose() {
        // Frees the textures; sprites handed out by get() are unusable afterwards.
        for (Sprite sprite : sprites.values()) sprite.getTexture().dispose();
        sprites.clear();
    }
}
