package com.raldavik.mkenin.runner.spriter;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the animations of one entity by time: update() moves the time on by one frame, and
 * getObjects() gives the objects of the current frame, placed at the player's position, scaled
 * and flipped.
 */
public class AnimationPlayer {
    /** Milliseconds of animation that one update() plays: a frame at 60 frames per second. */
    static final int FRAME_TIME = 16;

    public int time;
    public boolean looping = true;

    SpriterData.Entity entity;
    SpriterData.Animation animation;
    float x, y, scale = 1;
    boolean flippedX, flippedY;
    private final ArrayList<Timeline.Key.ObjectInfo> objects = new ArrayList<>();

    public AnimationPlayer(SpriterData.Entity entity) {
        this.entity = entity;
        // Starts on the entity's first animation; an entity without animations throws here.
        animation = entity.animations.get(0);
    }

    public void setAnimation(String name) {
        // The name must exist: getAnimation gives null otherwise.
        animation = entity.getAnimation(name);
        time = 0;
    }

    /** A looping animation starts over past its length; another one stops at its end. */
    public void update() {
        // A fixed step per call, whatever time really passed.
        time += FRAME_TIME;
        if (time >= animation.length) {
            // Length 1000, time 1008: looping gives 8, otherwise 1000. A length of 0 keeps time at
            // 0.
            time = looping && animation.length > 0 ? time % animation.length : animation.length;
        }
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /** Mirrors the animation around the player's position along the axes given as true. */
    public void flip(boolean x, boolean y) {
        // XOR, so flipping the same axis twice restores it.
        flippedX ^= x;
        flippedY ^= y;
    }

    public void flipX() {
        flip(true, false);
    }

    public List<Timeline.Key.ObjectInfo> getObjects() {
        SpriterData.MainlineKey frame = animation.frameAt(time);
        while (objects.size() < frame.timelines.length) objects.add(new Timeline.Key.ObjectInfo());
        float scaleX = flippedX ? -scale : scale, scaleY = flippedY ? -scale : scale;
        for (int i = 0; i < frame.timelines.length; i++) {
            Timeline.Key.ObjectInfo info = objects.get(i);
            animation.timelines.get(frame.timelines[i]).objectAt(time, animation.length, looping, info);
            // Offsets are scaled, mirrored, then moved to the player's position: offset 10, scale
            // 2, flipped on x, x 100 gives 80.
            info.position.x = x + info.position.x * scaleX;
            info.position.y = y + info.position.y * scaleY;
            info.scale.x *= scaleX;
            info.scale.y *= scaleY;
            // One mirror turns the angle the other way; two make a half turn, which the scales' signs give.
            if (flippedX != flippedY) info.angle = -info.angle;
        }
        // A view of the reused list, valid until the next call overwrites it.
        return objects.subList(0, frame.timelines.length);
    }
}
