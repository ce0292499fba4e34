package com.cleversolutions.internal

import android.net.Uri
import android.util.Log
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.CallScheduler
import com.cleversolutions.internal.mediation.MediationController
import com.google.gson.Gson
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL

/**
 * Loads the remote settings of a manager from the settings server and hands them to
 * MediationController.applySettingsFrom; they are also cached for the next start. The server is
 * the address in the system property [SERVER_PROPERTY]; without it, or when the server has no
 * answer, nothing is handed on and the manager's timeout applies the settings it has.
 */
internal class RemoteSettingsLoader(
    controller: MediationController,
    private val enabledPlacements: Int,
    private val framework: String,
    private val userId: String
) : Runnable {

    private val controllerRef = WeakReference(controller)
    private val mediationId = controller.getMediationId()

    /**
     * True once the request is under way; offline it waits for a connection instead.
     */
    private val started = enabledPlacements != 0 && CallScheduler.dispatchBackground(this)

    init {
        // The request begins at construction; run() only moves the load onto the I/O thread.
        if (started) run()
    }

    /**
     * A manager with no ad type enabled needs no settings.
     */
    fun isNeedUpdate(): Boolean = enabledPlacements != 0

    fun isLoaded(): Boolean = started

    override fun run() {
        // The network request never runs on the caller's thread.
        CallScheduler.postIo { load() }
    }

    private fun load() {
        val server = System.getProperty(SERVER_PROPERTY)
        // An empty property counts as unset.
        if (server.isNullOrEmpty()) {
            Logger.w("Remote settings: no settings server is set ($SERVER_PROPERTY)")
            return
        }
        // appendQueryParameter encodes each value, so the id, user tag and framework may hold any
        // characters.
        val url = Uri.parse(server).buildUpon()
            .appendQueryParameter("id", mediationId)
            .appendQueryParameter("v", CAS.getVersion())
            .appendQueryParameter("types", enabledPlacements.toString())
            .appendQueryParameter("tag", userId)
            .appendQueryParameter("fw", framework)
            .build().toString()
        var connection: HttpURLConnection? = null
        try {
            connection = (URL(url).openConnection() as HttpURLConnection).apply {
                // Ten seconds each for connecting and reading, so a server that hangs frees the
                // I/O thread.
                connectTimeout = 10_000
                readTimeout = 10_000
                useCaches = false
                setRequestProperty("User-Agent", "CAS/" + CAS.getVersion())
            }
            val status = connection.responseCode
            if (status != HttpURLConnection.HTTP_OK) {
                Logger.w("Remote settings: server answered $status")
                return
            }
            val body = connection.inputStream.bufferedReader().use { it.readText() }
            val data = Gson().fromJson(body, AdsSettingsData::class.java)
                ?: throw IllegalStateException("Empty settings")
            // Cached only after the body parsed, and before applying, so the cache is written even
            // if the manager is gone.
            AdsPriceFormatter.writeCache(AdsSession.context, mediationId, body)
            // Weak reference: a manager collected meanwhile is skipped.
            controllerRef.get()?.applySettingsFrom(data)
        } catch (e: Throwable) {
            // Catches every throwable, so no failure leaves the I/O thread; written even outside
            // debug mode.
            Log.w("CAS", "Remote settings load failed: $e")
        } finally {
            // Runs on every exit, including the early return on a status other than 200.
            connection?.disconnect()
        }
    }

    companion object {
        /**
         * The settings server's address, for example http://127.0.0.1:8090/settings
         */
        const val SERVER_PROPERTY = "cas.settings.server"
    }
}
