/*
 * Loads textures, sounds and Spriter animations either through a FIFO queue that is drained a few
 * tasks at a time, or immediately, and caches them by name in separate maps. The queueing flag,
 * true at construction and cleared by startLoading, controls both paths. While it is true, the
 * queue methods enqueue and the loaders store into the main maps; once it is false, the queue
 * methods load at once and the loaders store into the temp maps, with the flag read when each load
 * actually runs. Every loader first reads the file directly and, on any exception, retries through
 * EncryptedFileHandle.
 */
package com.raldavik.mkenin.runner.handlers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Queue;
import com.raldavik.mkenin.runner.encryption.EncryptedFileHandle;
import com.raldavik.mkenin.runner.gdxspriter.SpriterPlayer;
import com.raldavik.mkenin.runner.spriter.SpriterData;
import com.raldavik.mkenin.runner.spriter.SpriterParser;

import java.util.HashMap;

/**
 * Пошаговая загрузка и кеширование игровых ресурсов
 * Поддерживает текстуры, звуки и анимации Spriter, в том числе из шифрованных файлов
 */
public class AssetCache {
    /**
     * Pairs parsed Spriter data with its player; dispose frees only the player.
     */
    public static class SpriterBundle {
        public SpriterData data;
        public SpriterPlayer player;

        public SpriterBundle(SpriterData data, SpriterPlayer player) {
            this.data = data;
            this.player = player;
        }

        public void dispose() {
            player.dispose();
        }
    }

    /**
     * Типы загружаемых ресурсов
     */
    byte TYPE_TEXTURE = 0;
    byte TYPE_SOUND = 1;
    byte TYPE_SPRITER = 2;

    static class QueuedTask {
        byte type;
        String fileName;
        String assetName;
        boolean force;
        /**
         * Set only for Spriter tasks, by queueSpriter right after construction.
         */
        int key;

        public QueuedTask(byte type, String fileName, String assetName, boolean force) {
            this.type = type;
            this.fileName = fileName;
            this.assetName = assetName;
            this.force = force;
        }
    }

    /**
     * Counts tasks queued since the last finishLoading; it is a float so getProgress divides
     * without integer truncation.
     */
    float totalTasks = 0;
    Queue<QueuedTask> queue = new Queue<>();
    public boolean queueing = true;
    HashMap<String, Texture> textures = new HashMap<>();
    HashMap<String, Sound> sounds = new HashMap<>();
    HashMap<String, SpriterBundle> spriterAnimations = new HashMap<>();
    /**
     * The temp maps hold assets loaded while queueing is false, plus every getTempTexture result,
     * and disposeTemp frees only these.
     */
    HashMap<String, Texture> tempTextures = new HashMap<>();
    HashMap<String, SpriterBundle> tempSpriterAnimations = new HashMap<>();
    HashMap<String, Sound> tempSounds = new HashMap<>();
    /**
     * Only texture tasks add names here, through addToQueue, and isLoaded reads this list.
     */
    Queue<String> queuedNames = new Queue<>();
    /**
     * Searched last by getSpriterAnimation and freed only by disposeAll.
     */
    HashMap<String, SpriterBundle> permanentSpriterAnimations = new HashMap<>();

    private void processNext() {
        // The caller must ensure the queue is not empty; every caller in this class checks first.
        QueuedTask task = queue.first();
        queue.removeFirst();
        FileHandle file = Gdx.files.internal(task.fileName);
        if (task.type == TYPE_TEXTURE) {
            loadTexture(file, task.assetName);
        } else if (task.type == TYPE_SOUND) {
            loadSound(file, task.assetName);
        } else if (task.type == TYPE_SPRITER) {
            // Queued Spriter loads use the key that was passed to queueSpriter while queueing.
            loadSpriter(file, task.assetName, task.key);
        }
    }

    private void loadSpriter(FileHandle fileName, String name, int key) {
        SpriterData spriterData;
        try {
            spriterData = new SpriterParser(fileName.read()).parse();
        } catch (Exception e) {
            // The fallback re-reads the file through EncryptedFileHandle and passes the queued key
            // to the parser.
            spriterData = new SpriterParser(new EncryptedFileHandle(fileName).read(), key).parse();
        }

        SpriterPlayer animation = new SpriterPlayer(spriterData);
        animation.setFolder(fileName.file());
        // The target map is chosen by queueing at load time, so a task queued earlier but run
        // after startLoading lands in tempSpriterAnimations.
        if (queueing) {
            spriterAnimations.put(name, new SpriterBundle(spriterData, animation));
        } else {
            tempSpriterAnimations.put(name, new SpriterBundle(spriterData, animation));
        }
    }

    // Если файл не читается напрямую, он открывается как шифрованный
    private Texture loadTempTexture(FileHandle fileName, String name) {
        Texture texture;
        try {
            texture = new Texture(fileName);
        } catch (Exception e) {
            texture = new Texture(new EncryptedFileHandle(fileName));
        }
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // Unlike loadTexture, this always stores into tempTextures, whatever the queueing flag.
        tempTextures.put(name, texture);
        return texture;
    }

    // Если файл не читается напрямую, он открывается как шифрованный
    private void loadSound(FileHandle fileName, String name) {
        Sound sound;
        try {
            sound = Gdx.audio.newSound(fileName);
        } catch (Exception e) {
            sound = Gdx.audio.newSound(new EncryptedFileHandle(fileName));
        }
        if (queueing) {
            sounds.put(name, sound);
        } else {
            tempSounds.put(name, sound);
        }
    }

    // Если файл не читается напрямую, он открывается как шифрованный
    private Texture loadTexture(FileHandle fileName, String name) {
        Texture texture;
        try {
            texture = new Texture(fileName);
        } catch (Exception e) {
            texture = new Texture(new EncryptedFileHandle(fileName));
        }
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        if (queueing) {
            textures.put(name, texture);
        } else {
            tempTextures.put(name, texture);
        }
        return texture;
    }

    /**
     * Checks only the textures map for the queued texture names, so sounds and Spriter tasks are
     * not considered; with an empty name list it returns true.
     */
    public boolean isLoaded() {
        for (String assetName : queuedNames) {
            if (textures.get(assetName) == null) return false;
        }
        return true;
    }

    public void finishLoading() {
        while (!queue.isEmpty()) processNext();
        totalTasks = 0;
    }

    public void startLoading() {
        // Clears the texture name list and switches every later queue call to immediate loading
        // into the temp maps.
        queuedNames.clear();
        queueing = false;
    }

    public void reload(String fileName, String assetName) {
        // Disposing the main-map copy first stops loadTexture(String) from returning the cached
        // texture; in immediate mode a name already in tempTextures is still returned instead of
        // reloaded.
        unloadTexture(assetName);
        queueTexture(fileName, assetName);
    }

    public void disposeAll() {
        for (Texture texture : textures.values()) texture.dispose();
        for (Texture texture : tempTextures.values()) texture.dispose();
        for (Sound sound : sounds.values()) sound.dispose();
        for (Sound sound : tempSounds.values()) sound.dispose();
        for (SpriterBundle sa : spriterAnimations.values()) sa.dispose();
        for (SpriterBundle sa : tempSpriterAnimations.values()) sa.dispose();
        for (SpriterBundle sa : permanentSpriterAnimations.values()) sa.dispose();
        textures.clear();
        tempTextures.clear();
        sounds.clear();
        tempSounds.clear();
        spriterAnimations.clear();
        tempSpriterAnimations.clear();
        permanentSpriterAnimations.clear();
    }

    public void disposeTemp() {
        for (Texture texture : tempTextures.values()) texture.dispose();
        for (SpriterBundle sa : tempSpriterAnimations.values()) sa.dispose();
        for (Sound sound : tempSounds.values()) sound.dispose();
        tempSpriterAnimations.clear();
        tempTextures.clear();
        tempSounds.clear();
    }

    public void unloadTempTexture(String assetName) {
        Texture texture = tempTextures.remove(assetName);
        if (texture != null) texture.dispose();
    }

    public void unloadTexture(String assetName) {
        Texture texture = textures.remove(assetName);
        if (texture != null) texture.dispose();
    }

    /**
     * Lookup order is main, then temp, then permanent, so when a name is in several maps the first
     * one found wins.
     */
    public SpriterBundle getSpriterAnimation(String name) {
        if (spriterAnimations.containsKey(name)) {
            return spriterAnimations.get(name);
        } else if (tempSpriterAnimations.containsKey(name)) {
            return tempSpriterAnimations.get(name);
        } else if (permanentSpriterAnimations.containsKey(name)) {
            return permanentSpriterAnimations.get(name);
        }
        return null;
    }

    public int getProgress() {
        // With 8 tasks queued and 2 left, this gives 100 - (int)(2 / 0.08) = 75; with nothing
        // queued it gives 100.
        return totalTasks > 0 ? 100 - (int) (queue.size / (totalTasks / 100f)) : 100;
    }

    public Sound getSound(String name) {
        if (sounds.containsKey(name)) {
            return sounds.get(name);
        } else if (tempSounds.containsKey(name)) {
            return tempSounds.get(name);
        }
        return null;
    }

    public Texture getTexture(String name) {
        if (textures.containsKey(name)) {
            return textures.get(name);
        } else if (tempTextures.containsKey(name)) {
            return tempTextures.get(name);
        }
        return null;
    }

    public Texture loadTexture(String fileName, String name) {
        // Returns a cached texture from either map before touching the file, so the same name is
        // never loaded twice here.
        if (textures.containsKey(name)) {
            return textures.get(name);
        } else if (tempTextures.containsKey(name)) {
            return tempTextures.get(name);
        } else {
            return loadTexture(Gdx.files.internal(fileName), name);
        }
    }

    public boolean isQueueEmpty() {
        return queue.isEmpty();
    }

    public void queueSpriter(String fileName, String assetName, int key) {
        if (queueing) {
            queue.addLast(new QueuedTask(TYPE_SPRITER, fileName, assetName, false));
            // The key is set on the task just appended, which is the queue's last element.
            queue.last().key = key;
            totalTasks++;
        } else if (getSpriterAnimation(assetName) == null) {
            loadSpriter(Gdx.files.internal(fileName), assetName, key);
        }
    }

    public Texture getTempTexture(String fileName, String name) {
        if (tempTextures.containsKey(name)) {
            return tempTextures.get(name);
        } else {
            // Only tempTextures is checked, so a name cached in textures is loaded again into
            // tempTextures.
            return loadTempTexture(Gdx.files.internal(fileName), name);
        }
    }

    public void queueSound(String fileName, String assetName) {
        if (queueing) {
            queue.addLast(new QueuedTask(TYPE_SOUND, fileName, assetName, false));
            totalTasks++;
        } else if (getSound(assetName) == null) {
            loadSound(Gdx.files.internal(fileName), assetName);
        }
    }

    public void queueTexture(String fileName, String assetName) {
        if (queueing) {
            addToQueue(fileName, assetName, false);
        } else {
            loadTexture(fileName, assetName);
        }
    }

    public void addToQueue(String fileName, String assetName, boolean force) {
        queue.addLast(new QueuedTask(TYPE_TEXTURE, fileName, assetName, force));
        // Only texture tasks are recorded for isLoaded.
        queuedNames.addLast(assetName);
        totalTasks++;
    }

    /**
     * Runs one task whenever the queue is non-empty, then up to three more while less than about
     * 10 to 11 ms have passed since the call began, so one call runs at most four tasks.
     */
    public void updateTimed() {
        long currentTime = System.currentTimeMillis();
        if (!queue.isEmpty()) processNext();
        if (System.currentTimeMillis() - currentTime < 10) {
            if (!queue.isEmpty()) processNext();
            if (System.currentTimeMillis() - currentTime < 11) {
                if (!queue.isEmpty()) processNext();
                if (System.currentTimeMillis() - currentTime < 11 && !queue.isEmpty()) processNext();
            }
        }
    }
}
