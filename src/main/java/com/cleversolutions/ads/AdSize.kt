package com.cleversolutions.ads

import android.content.Context
import kotlin.math.roundToInt

/**
 * Banner size in dp. Sizes are compared by value, so one size keys one banner queue.
 */
data class AdSize(val width: Int, val height: Int) {

    /**
     * Rounds to the nearest pixel: 320 dp at density 2.75 gives 880 px; 50 dp gives 137.5, rounded
     * to 138.
     */
    fun getWidthPixels(context: Context): Int =
        (width * context.resources.displayMetrics.density).roundToInt()

    fun getHeightPixels(context: Context): Int =
        (height * context.resources.displayMetrics.density).roundToInt()

    /**
     * The sizes made here are fixed: none adapts its height to the width, nor flexes.
     */
    fun isAdaptive(): Boolean = false

    /**
     * Always false, as isAdaptive is.
     */
    val isFlexible: Boolean get() = isAdaptive()

    override fun toString(): String = "${width}x$height"

    companion object {
        /**
         * The standard 320x50 banner.
         */
        @JvmField
        val Default = AdSize(320, 50)

        @JvmField
        val BANNER = Default

        @JvmField
        val LEADERBOARD = AdSize(728, 90)

        @JvmField
        val MEDIUM_RECTANGLE = AdSize(300, 250)
    }
}
