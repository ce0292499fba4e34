package com.raldavik.mkenin.runner.spriter;

import java.util.ArrayList;

/**
 * The key frames of one object of an animation.
 */
public class Timeline {
    /**
     * Keys must be in rising time order, and objectAt needs at least one.
     */
    public final ArrayList<Key> keys = new ArrayList<>();

    public static class Key {
        public int time;
        /** Which way the angle turns towards the next key: 1 counter-clockwise, -1 clockwise, 0 not at all. */
        public int spin = 1;
        public ObjectInfo object;

        /**
         * An image object: the name of its file, its position, angle (degrees, counter-clockwise),
         * scale, pivot (a fraction of the image from its bottom-left corner) and alpha.
         */
        public static class ObjectInfo {
            public String ref;
            public final Point position = new Point(0, 0);
            public final Point scale = new Point(1, 1);
            public final Point pivot = new Point(0, 1);
            public float angle;
            public float alpha = 1;
        }
    }

    /**
     * Puts into out the object at the time, interpolated linearly between the key at or before
     * the time and the next one; after the last key a looping animation goes on towards the first
     * key at the animation's length, and one that does not loop holds the last key.
     */
    void objectAt(int time, int length, boolean looping, Key.ObjectInfo out) {
        // The search walks back from the last key. A time before the first key still picks key 0.
        int i = keys.size() - 1;
        while (i > 0 && keys.get(i).time > time) i--;
        Key key = keys.get(i);
        Key next = key;
        int nextTime = key.time;
        if (i + 1 < keys.size()) {
            next = keys.get(i + 1);
            nextTime = next.time;
        } else if (looping) {
            next = keys.get(0);
            // With length 1000, a last key at 800 and a first key at 0, nextTime is 1000, so time
            // 900 gives t = 0.5.
            nextTime = length + next.time;
        }
        // When the next key is the key itself (the last key without looping) or has the same time,
        // t is 0 and the key is held.
        float t = nextTime > key.time ? (float) (time - key.time) / (nextTime - key.time) : 0;
        Key.ObjectInfo a = key.object, b = next.object;
        // The spin picks the way round. With a = 350 and b = 10, spin 1 makes 370, a turn of 20
        // degrees counter-clockwise. With a = 10 and b = 350, spin -1 makes -10.
        float angle = b.angle;
        if (key.spin == 0) angle = a.angle;
        else if (key.spin > 0 && angle < a.angle) angle += 360;
        else if (key.spin < 0 && angle > a.angle) angle -= 360;
        // The image and pivot come from the earlier key and are never interpolated.
        out.ref = a.ref;
        out.position.x = a.position.x + (b.position.x - a.position.x) * t;
        out.position.y = a.position.y + (b.position.y - a.position.y) * t;
        out.scale.x = a.scale.x + (b.scale.x - a.scale.x) * t;
        out.scale.y = a.scale.y + (b.scale.y - a.scale.y) * t;
        out.pivot.x = a.pivot.x;
        out.pivot.y = a.pivot.y;
        out.angle = a.angle + (angle - a.angle) * t;
        out.alpha = a.alpha + (b.alpha - a.alpha) * t;
    }
}
