/*
 * Runs one bid HTTP call, or hands a finished result to a BidListener. A task built with a host
 * sends a GET when postBody is empty and a POST otherwise. It never calls the listener itself.
 * Instead it wraps the JSON response or BidError in a new BidRequestTask and passes that to
 * CallScheduler.postWorker. The run method of that new task checks response first, then error, and
 * calls the matching listener method.
 */
package com.cleversolutions.internal.bidding

import android.util.Log

import androidx.annotation.BinderThread

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidListener
import com.cleversolutions.basement.CallScheduler

import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

class BidRequestTask(
    private val host: String,
    private val postBody: String,
    private val error: BidError?,
    private val response: JSONObject?,
    private val listener: BidListener?
) : Runnable {

    /**
     * The new task has an empty host and copies only the listener, so its run can only deliver the
     * error and never starts another request.
     */
    fun deliverError(error: BidError) {
        CallScheduler.postWorker(
            BidRequestTask(
                host = "",
                postBody = "",
                error = error,
                response = null,
                listener = listener
            )
        )
    }

    fun deliverResponse(response: JSONObject) {
        CallScheduler.postWorker(
            BidRequestTask(
                host = "",
                postBody = "",
                error = null,
                response = response,
                listener = listener
            )
        )
    }

    @BinderThread
    private fun readErrorBody(connection: HttpURLConnection?): String? {
        try {
            // Returns null when the connection was never opened or the server sent no error body.
            val errorStream = (connection ?: return null).errorStream ?: return null
            return errorStream.bufferedReader().use { it.readText() }
        } catch (e: Throwable) {
            Log.e("CAS", "Catch Read Request error:" + e.javaClass.name, e)
            return null
        }
    }

    /**
     * Null or empty input gives an empty object. Text starting with "{" is parsed as JSON and may
     * throw. Any other text is wrapped, so "busy" becomes {"data":"busy"}.
     */
    private fun parseBody(body: String?): JSONObject {
        if (body.isNullOrEmpty()) {
            return JSONObject()
        }
        return if (body.startsWith("{")) {
            JSONObject(body)
        } else {
            JSONObject().put("data", body)
        }
    }

    @BinderThread
    private fun sendPost() {
        var connection: HttpURLConnection? = null
        try {
            val url = URL(host)
            val jsonBytes = postBody.toByteArray(Charsets.UTF_8)
            connection = (url.openConnection() as HttpURLConnection).apply {
                allowUserInteraction = false
                connectTimeout = 10_000
                readTimeout = 10_000
                requestMethod = "POST"
                useCaches = false
                doInput = true
                doOutput = true
                // A chunk length of 0 selects the default chunk size for streaming the body.
                setChunkedStreamingMode(0)
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("Accept-Charset", "UTF-8")
                setRequestProperty("Content-Length", jsonBytes.size.toString())
                setRequestProperty("x-openrtb-version", "2.5")
                setRequestProperty("User-Agent", "CAS/" + CAS.getVersion())
                setRequestProperty("Accept-Language", "en-US")
            }
            // The use block closes the output stream after the flush, which completes the request
            // body before the response code is read.
            connection.outputStream.buffered().use {
                it.write(jsonBytes)
                it.flush()
            }

            val statusCode = connection.responseCode
            if (statusCode == HttpURLConnection.HTTP_OK) {
                val responseString = connection.inputStream.bufferedReader().use { it.readText() }
                if (responseString.isNotEmpty()) {
                    try {
                        // A 200 body that is not valid JSON is reported as an error that includes
                        // the raw text, instead of escaping to the outer catch.
                        deliverResponse(JSONObject(responseString))
                    } catch (ignored: Throwable) {
                        deliverError(BidError(0, "Invalid response: $responseString", null))
                    }
                } else {
                    deliverError(BidError(0, "Empty bid response", null))
                }
            } else {
                val responseString = readErrorBody(connection)
                // For a POST, 204 counts as a failure. A status such as 503 becomes
                // "UNEXPECTED_ERROR 503", with any error body attached as parsed JSON.
                val message = when (statusCode) {
                    204 -> "NO_BID"
                    400 -> "INVALID_BID_ADVICE"
                    else -> "UNEXPECTED_ERROR $statusCode"
                }
                val customError = parseBody(responseString)
                deliverError(BidError(0, message, customError))
            }
        } catch (e: Throwable) {
            // Failures from URL parsing, connecting, or IO also land here. The connection may
            // still be null at that point, which readErrorBody allows for.
            val responseString = readErrorBody(connection)
            val customError = parseBody(responseString)
            deliverError(BidError(0, e.toString(), customError))
        } finally {
            // Runs on every path, including the early returns in sendGet, so the connection is
            // always released.
            connection?.disconnect()
        }
    }

    @BinderThread
    private fun sendGet() {
        var connection: HttpURLConnection? = null
        // Stays 0 when the failure happens before a status is read, so those BidErrors carry code
        // 0.
        var statusCode = 0
        try {
            val url = URL(host)
            connection = (url.openConnection() as HttpURLConnection).apply {
                connectTimeout = 5_000
                readTimeout = 5_000
                allowUserInteraction = false
                useCaches = false
                setRequestProperty("Accept-Charset", "UTF-8")
                setRequestProperty("Content-length", "0")
                setRequestProperty("Accept-Language", "en-US")
                setRequestProperty("x-openrtb-version", "2.5")
                setRequestProperty("User-Agent", "CAS/" + CAS.getVersion())
            }
            statusCode = connection.responseCode
            // Unlike POST, a GET 204 is delivered as a success with the body {"response":204}.
            if (statusCode == 204) {
                val emptyResponse = JSONObject().put("response", 204)
                deliverResponse(emptyResponse)
                return
            }
            if (statusCode != HttpURLConnection.HTTP_OK) {
                var message = readErrorBody(connection)
                // An empty error body is replaced with the text "OK", while the real status still
                // goes in the BidError code.
                if (message.isNullOrEmpty()) {
                    message = "OK"
                }
                deliverError(BidError(statusCode, message, null))
                return
            }
            val responseString = connection.inputStream.bufferedReader().use { it.readText() }
            // Goes through parseBody, so a plain text reply reaches the listener as {"data":text}.
            deliverResponse(parseBody(responseString))
        } catch (e: Throwable) {
            val responseString = readErrorBody(connection)
            val customError = parseBody(responseString)
            deliverError(BidError(statusCode, e.toString(), customError))
        } finally {
            connection?.disconnect()
        }
    }

    override fun run() {
        // A task carrying a response or an error only hands it to the listener
        response?.let {
            listener?.onBidResponse(it)
            return
        }
        error?.let {
            listener?.onBidError(it)
            return
        }
        // A task with no result and no host does nothing.
        if (host.isEmpty()) return
        if (postBody.isEmpty()) sendGet() else sendPost()
    }

}
