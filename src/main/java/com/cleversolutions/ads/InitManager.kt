package com.cleversolutions.ads

import android.location.Location

/**
 * Targeting shared by every manager (CAS.defaults). Gender: 0 unknown, 1 male, 2 female; age 0
 * is unknown.
 */
class InitManager {

    var gender: Int = 0

    var age: Int = 0

    /**
     * Null means no location is given.
     */
    var location: Location? = null
}
