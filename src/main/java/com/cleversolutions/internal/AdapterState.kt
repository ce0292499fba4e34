package com.cleversolutions.internal

/**
 * The state of the adapters as MediationManager.adapterState gives it; no state is kept.
 */
internal class AdapterState
