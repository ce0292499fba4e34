package com.raldavik.mkenin.runner.spriter;

import java.util.ArrayList;

/**
 * A parsed Spriter (SCML) file: the names of its image files, relative to the .scml's directory,
 * and its entities with their animations.
 */
public class SpriterData {
    public final ArrayList<String> files = new ArrayList<>();
    public final ArrayList<Entity> entities = new ArrayList<>();

    public Entity getEntity(int index) {
        // Throws for an index out of range.
        return entities.get(index);
    }

    public static class Entity {
        public String name;
        public final ArrayList<Animation> animations = new ArrayList<>();

        public Animation getAnimation(String name) {
            for (Animation animation : animations) {
                if (animation.name.equals(name)) return animation;
            }
            // Null when no animation has that name; names are compared exactly.
            return null;
        }
    }

    /**
     * Its mainline keys say from which time on which timelines are shown, in drawing order; the
     * timelines hold each object's key frames. Times are in milliseconds.
     */
    public static class Animation {
        public String name;
        public int length;
        public final ArrayList<MainlineKey> mainline = new ArrayList<>();
        public final ArrayList<Timeline> timelines = new ArrayList<>();

        /** The last mainline key at or before the time. */
        MainlineKey frameAt(int time) {
            // Keys must be in time order; key 0 is given even for a time before it, and an empty
            // mainline throws.
            int i = mainline.size() - 1;
            while (i > 0 && mainline.get(i).time > time) i--;
            return mainline.get(i);
        }
    }

    public static class MainlineKey {
        public int time;
        /**
         * Indices into Animation.timelines, in drawing order.
         */
        public int[] timelines;
    }
}
