package com.cleversolutions.ads.mediation

/**
 * Thrown by a network when the settings hold no unit id for the requested format.
 */
class NotFoundIDException(message: String = "ID not found") : Exception(message)
