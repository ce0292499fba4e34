/*
 * Declares an empty type that MediationNetwork.initAppOpenAd returns.
 */
package com.cleversolutions.ads.mediation

interface AppOpenAdLoader
