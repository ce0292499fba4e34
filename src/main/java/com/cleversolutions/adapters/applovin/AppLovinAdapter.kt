/*
 * Configures and starts the AppLovin SDK for the mediation layer. initMain picks an SDK key,
 * applies privacy flags to the chosen context, builds the SDK settings, creates the shared sdk
 * instance, then sets the user id and targeting before starting initialization with this object as
 * listener. onSdkInitialized reports the result back to the MediationNetwork base. The mute and
 * debug callbacks use the lateinit sdk field, so they need initMain to have run first.
 */
package com.cleversolutions.adapters.applovin

import android.content.Context
import com.applovin.adview.AppLovinFullscreenActivity
import com.applovin.sdk.AppLovinGender
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.cleversolutions.adapters.MAXAdapter
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationNetwork
import java.util.Calendar
import kotlin.reflect.KClass

open class AppLovinAdapter(net: String) : MediationNetwork(net),
    AppLovinSdk.SdkInitializationListener {

    override fun getAdapterVersion(): String = "11.4.4.0"
    override fun getVersionAndVerify(): String = AppLovinSdk.VERSION
    override fun getRequiredVersion(): String = "11.4.4"
    override fun getNetworkClass(): KClass<out Any> = AppLovinFullscreenActivity::class

    /**
     * Read only in initMain, and handed to the SDK settings only when non-empty, so entries must
     * be added before initMain runs.
     */
    val initializationAdUnitIds: MutableList<String> = ArrayList()

    /**
     * Assigned in initMain. Reading it earlier throws UninitializedPropertyAccessException.
     * AppLovinBidding reaches it through getSdk().
     */
    lateinit var sdk: AppLovinSdk

    override fun initMain() {
        if (appID.isEmpty()) {
            appID = if (settings.taggedAudience == 2)
                "YOUR_APPLOVIN_SDK_KEY_2"
            else
                "YOUR_APPLOVIN_SDK_KEY_1"
        }
        // A MAX subclass gets the activity context and always sets the MAX mediation provider.
        // Other instances get the application context.
        val isMax = this is MAXAdapter

        // Add meta data to configure AppLovin
        val context: Context = if (isMax) getContextService().activity else getContextService().context
        // Manifest meta-data wins over settings, and only "1" grants consent. Without meta-data, a
        // userConsent of 0 leaves consent unset, 1 grants it, and other values deny it.
        var valueMetaData = getMetaData("AL_gdpr")
        if (valueMetaData != null) {
            AppLovinPrivacySettings.setHasUserConsent(valueMetaData == "1", context)
        } else if (settings.userConsent != 0) {
            AppLovinPrivacySettings.setHasUserConsent(settings.userConsent == 1, context)
        }
        valueMetaData = getMetaData("AL_ccpa")
        if (valueMetaData != null) {
            // Meta-data of any value other than "0" sets do-not-sell. From settings, ccpaStatus 2
            // allows sale and every other non-zero value denies it.
            AppLovinPrivacySettings.setDoNotSell(valueMetaData != "0", context)
        } else if (settings.ccpaStatus != 0) {
            AppLovinPrivacySettings.setDoNotSell(settings.ccpaStatus != 2, context)
        }

        // A taggedAudience of 1 marks the user as age-restricted and 2 as not. Other values leave it
        // untouched. The same value 2 picks the second default key above.
        if (settings.taggedAudience == 1) {
            AppLovinPrivacySettings.setIsAgeRestrictedUser(true, context)
        } else if (settings.taggedAudience == 2) {
            AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context)
        }

        // Setup adapter settings
        val alSettings = AppLovinSdkSettings(context)
        alSettings.isMuted = settings.mutedAdSounds
        if (settings.debugMode) {
            alSettings.setVerboseLogging(true)
        }
        if (settings.testDeviceIDs.isNotEmpty()) {
            alSettings.testDeviceAdvertisingIds = settings.testDeviceIDs.toList()
        }
        if (initializationAdUnitIds.isNotEmpty()) {
            alSettings.initializationAdUnitIds = initializationAdUnitIds
        }

        sdk = AppLovinSdk.getInstance(appID, alSettings, context)

        // The MAX provider is also set for a plain adapter when the manifest meta-data "AL_max"
        // equals "1".
        if (isMax || getMetaData("AL_max") == "1") {
            sdk.setMediationProvider(AppLovinMediationProvider.MAX)
        }

        if (userID.isNotEmpty()) {
            sdk.userIdentifier = userID
        }

        // Add global targeting info
        val targetingData = sdk.targetingData
        val defaults = CAS.defaults
        // Gender 1 maps to male and 2 to female. Any other value leaves the targeting gender
        // unset.
        when (defaults.gender) {
            1 -> {
                targetingData.gender = AppLovinGender.MALE
            }
            2 -> {
                targetingData.gender = AppLovinGender.FEMALE
            }
        }

        try {
            // The year of birth is the current year minus the age, so an age of 30 gives the
            // current year minus 30. An age of 0 or less sets nothing. Any throwable is logged as
            // a warning and initialization still goes on.
            if (defaults.age > 0) {
                targetingData.setYearOfBirth(Calendar.getInstance().get(Calendar.YEAR) - defaults.age)
            }
        } catch (e: Throwable) {
            warning(e.toString())
        }

        // The outcome arrives in onSdkInitialized.
        sdk.initializeSdk(this)
    }

    /**
     * Needs initMain to have assigned sdk.
     */
    override fun onMuteAdSoundsChanged(isMuted: Boolean) {
        sdk.settings.isMuted = isMuted
    }

    override fun onDebugModeChanged(isEnabled: Boolean) {
        sdk.settings.setVerboseLogging(isEnabled)
    }

    /**
     * The configuration is ignored, and success is always reported with an empty message.
     */
    override fun onSdkInitialized(config: AppLovinSdkConfiguration?) {
        onInitialized(true, "")
    }

}
