/*
 * Builds the JSON body as soon as an instance is created and posts it on a new thread, so
 * constructing an instance is what sends. The body is Gson's tree of the shared form data with the
 * session and merchant IDs added.
 */
package events

import analytics.AnalyticsState
import android.content.Context
import com.google.gson.Gson
import model.FormData
import util.Logger
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Sends the session's collected data to [AnalyticsState.serverUrl] as one JSON body, on a thread
 * of its own. Nothing is sent when no server URL is set; a failed request is logged, not thrown.
 */
internal class EventSender(val appContext: Context?, val context: Context) {

    init {
        val url = AnalyticsState.serverUrl
        if (url != null) {
            // Null form data becomes an empty FormData; Gson leaves null properties out by
            // default, so the body can then hold only the two IDs.
            val body = Gson().toJsonTree(AnalyticsState.formData ?: FormData()).asJsonObject
            body.addProperty("sessionId", AnalyticsState.sessionId)
            body.addProperty("merchantId", AnalyticsState.merchantId)
            // The body is fixed here, on the caller's thread, so later changes to the shared state
            // don't reach it.
            Thread { send(url, body.toString()) }.start()
        }
    }

    private fun send(url: String, body: String) {
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
            // Reading the code waits for the server's answer. A status outside 2xx becomes an
            // exception so it is logged like a network error; for example, 404 logs "<url>
            // answered 404".
            val code = connection.responseCode
            connection.disconnect()
            if (code !in 200..299) {
                throw IOException("$url answered $code")
            }
        } catch (e: Exception) {
            Logger.logError(javaClass.simpleName, e)
        }
    }
}
