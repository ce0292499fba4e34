/*
 * Presents the app's own ad content through MediationAdBase: init registers it for the waterfall's
 * ad type at a zero price, and onPresent builds the dialog on the activity the base class gives.
 * The same createView also builds the view of the banner form.
 */
package com.cleversolutions.lastpagead

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.mediation.MediationAdBase
import com.cleversolutions.internal.Logger
import com.cleversolutions.internal.mediation.WaterfallRequest

/**
 * The app's own ad as a fullscreen ad: a full-screen dialog that opens the destination on a tap
 * and closes with Back. Its price is not known.
 */
internal class LastPageFullscreenAd(
    private val content: LastPageAdContent,
    waterfall: WaterfallRequest
) : MediationAdBase() {

    init {
        init(waterfall.adType, waterfall, 0.0, null)
        setPriceAccuracy(2)
    }

    override fun getNetworkName(): String = NETWORK

    override fun onInvalidate() {}

    override fun onPresent() {
        // Without an activity the dialog cannot be built, so presenting throws instead of
        // reporting the ad as shown.
        val activity = getActivity() ?: throw ActivityNotFoundException()
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(createView(activity, content) { onAdClicked() })
        // Disposal is tied to the dismissal, so Back or any other way the dialog closes releases
        // the ad.
        dialog.setOnDismissListener { scheduleDispose() }
        dialog.show()
        onAdShown()
    }

    companion object {
        const val NETWORK = "LastPageAd"

        /**
         * A view of the destination that opens it when tapped.
         */
        fun createView(context: Context, content: LastPageAdContent, onClick: () -> Unit): View =
            TextView(context).apply {
                text = content.destinationURL
                gravity = Gravity.CENTER
                setOnClickListener {
                    // The click is reported before the intent starts, so it counts even when no
                    // app can open the URL and the failure is only logged.
                    onClick()
                    try {
                        context.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(content.destinationURL))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    } catch (e: ActivityNotFoundException) {
                        Logger.w("Last Page Ad: nothing opens ${content.destinationURL}")
                    }
                }
            }
    }
}
