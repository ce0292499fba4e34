package com.cleversolutions.ads

/**
 * The networks the SDK knows, by the names remote settings use; each is looked up as the class
 * com.cleversolutions.adapters.<Name>Adapter.
 */
object AdapterRegistry {

    /**
     * Order matters: demo settings use each name's index here as its provider index.
     */
    private val names = listOf(
        "AdMob", "AppLovin", "MAX", "IronSource", "Fyber", "FairBid", "Chartboost", "Kidoz",
        "Yandex", "Unity", "InMobi", "Pangle", "Mintegral", "myTarget", "Vungle", "Tapjoy",
        "AdColony", "Facebook", "PSVTarget"
    )

    fun adapterNames(): List<String> = names
}
