package com.cleversolutions.ads

/**
 * The app's own ("last page") ad, shown when no network has an ad; it leads to destinationURL.
 */
class LastPageAdContent(val destinationURL: String)
