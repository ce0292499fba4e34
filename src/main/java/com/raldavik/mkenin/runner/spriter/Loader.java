package com.raldavik.mkenin.runner.spriter;

/**
 * Hands out the loaded resource (an image, say) of a file of the Spriter data, by the file's name.
 */
public interface Loader<R> {
    /**
     * The name as listed in SpriterData.files.
     */
    R get(String ref);
}
