/*
 * Reports to a listener whether a mediation ad unit loaded or failed.
 */
package com.cleversolutions.internal.mediation

import com.cleversolutions.ads.mediation.MediationAdBase

interface MediationCallback {

    fun onLoaded(unit: MediationAdBase)

    fun onFailed(unit: MediationAdBase)

}
