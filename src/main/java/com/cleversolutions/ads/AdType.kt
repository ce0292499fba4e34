package com.cleversolutions.ads

/**
 * Ad formats. Each has one bit of the placement flags that managers keep: Banner 1,
 * Interstitial 2, Rewarded 4; None has no bit.
 */
enum class AdType(private val flag: Int) {
    Banner(1),
    Interstitial(2),
    Rewarded(4),
    None(0);

    /**
     * Flags of several types combine with or: 2 or 4 gives 6 for interstitial and rewarded.
     */
    fun toFlag(): Int = flag
}
