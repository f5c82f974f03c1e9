/*
 * Sends four kinds of licence request to a server, each as a suspend function that moves to the IO
 * dispatcher, builds a JSON body or query string, and hands it to one of two blocking HTTP
 * helpers. The helpers return the status code and raw response text. Any failure other than
 * coroutine cancellation gives status 0 and null text. Each operation passes the text to a
 * matching Licensing parser and combines the HTTP status with the parsed ok flag in its own result
 * class. Requests that identify the device all use deviceKey.
 */
package uk.co.velletro.ftpclient.ui

import android.content.Context
import android.provider.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uk.co.velletro.ftpclient.core.Licensing
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException

/**
 * Small network client for the licence backend.
 *
 *   - POST /license/trial → trial record for this device
 *   - POST /license/activate → bind this device to a licence code
 *   - GET  /license/status?code=… → how many devices are bound to the code
 *     and the maximum allowed
 *   - POST /license/deactivate → free a seat
 *
 * Built on HttpURLConnection. All calls switch to [kotlinx.coroutines.Dispatchers.IO].
 */
class LicenseClient(context: Context) {
    /**
     * Keeps the application context rather than the caller's, so a long-lived client does not hold
     * on to an Activity.
     */
    private val appContext = context.applicationContext

    /** Device identifier derived from the Android ID via `Licensing.deviceKey`. */
    fun deviceKey(): String {
        // Settings.Secure can return null for ANDROID_ID, and the fixed fallback keeps the input
        // to Licensing.deviceKey non-null.
        val androidId = Settings.Secure.getString(
            appContext.contentResolver, Settings.Secure.ANDROID_ID
        ) ?: "fallback-device"
        return Licensing.deviceKey(androidId)
    }

    data class TrialResult(
        val ok: Boolean,
        val daysLeft: Int,
        val expired: Boolean,
        val message: String = ""
    )

    /**
     * Ask the server for the trial record of this device.
     */
    suspend fun checkTrial(): TrialResult = withContext(Dispatchers.IO) {
        val body = """{"device_key":"${deviceKey()}"}"""
        val (status, response) = httpJson("https://licensing.example/license/trial", body)
        /**
         * An error body is never parsed here. Any non-200 status gives ok=false with the status in
         * the message, and a failed connection gives "HTTP 0".
         */
        if (status != HttpURLConnection.HTTP_OK || response == null) {
            return@withContext TrialResult(ok = false, daysLeft = 0, expired = false, message = "HTTP $status")
        }
        val parsed = Licensing.parseTrialJson(response)
        /**
         * On this path TrialResult keeps its default empty message.
         */
        TrialResult(parsed.ok, parsed.daysLeft, parsed.expired)
    }

    data class ActivateResult(
        val ok: Boolean,
        val message: String
    )

    suspend fun activate(code: String, email: String): ActivateResult = withContext(Dispatchers.IO) {
        val cleanCode = code.trim()
        val machine = deviceKey()
        /**
         * The email is trimmed and lowercased, so the same address typed with different case or
         * spacing is sent the same way.
         */
        val cleanEmail = email.trim().lowercase()
        val body = """{"code":"$cleanCode","machine_code":"$machine","email":"$cleanEmail"}"""
        val (status, response) = httpJson("https://licensing.example/license/activate", body)
        /**
         * Only a missing body returns early. A non-200 response that has a body is still parsed,
         * so the server's message reaches the caller.
         */
        if (response == null) {
            return@withContext ActivateResult(false, "HTTP $status")
        }
        val parsed = Licensing.parseActivateJson(response)
        /**
         * Success needs both HTTP 200 and the parsed ok flag. For example, a 403 whose body claims
         * ok still gives false.
         */
        ActivateResult(status == HttpURLConnection.HTTP_OK && parsed.ok, parsed.message)
    }

    data class StatusResult(
        val ok: Boolean,
        val bound: Int,
        val maxBind: Int
    )

    suspend fun status(code: String): StatusResult = withContext(Dispatchers.IO) {
        val (status, response) = httpGetJson("https://licensing.example/license/status?code=${code.trim()}")
        /**
         * A failed request or an empty error stream gives zero counts with ok=false.
         */
        if (response == null) return@withContext StatusResult(false, 0, 0)
        val parsed = Licensing.parseStatusJson(response)
        StatusResult(status == HttpURLConnection.HTTP_OK && parsed.ok, parsed.bound, parsed.maxBind)
    }

    data class DeactivateResult(val ok: Boolean, val notBound: Boolean, val message: String)

    suspend fun deactivate(code: String): DeactivateResult = withContext(Dispatchers.IO) {
        val body = """{"code":"${code.trim()}","machine_code":"${deviceKey()}"}"""
        val (status, response) = httpJson("https://licensing.example/license/deactivate", body)
        if (response == null) return@withContext DeactivateResult(false, false, "HTTP $status")
        val parsed = Licensing.parseDeactivateJson(response)
        DeactivateResult(
            status == HttpURLConnection.HTTP_OK && parsed.ok,
            !parsed.bound,
            parsed.message
        )
    }

    private fun httpGetJson(url: String): Pair<Int, String?> = try {
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 10_000
            readTimeout = 15_000
            requestMethod = "GET"
        }
        val status = conn.responseCode
        // Non-2xx bodies are read from errorStream, which may be null and then leaves the text
        // null.
        val stream = if (status in 200..299) conn.inputStream else conn.errorStream
        val text = stream?.bufferedReader()?.use { it.readText() }
        conn.disconnect()
        status to text
    } catch (t: Throwable) {
        // Cancellation is rethrown so the calling coroutine still cancels. Every other failure,
        // including timeouts and bad URLs, becomes status 0 with no body.
        if (t is CancellationException) throw t
        0 to null
    }

    private fun httpJson(url: String, jsonBody: String): Pair<Int, String?> {
        return try {
            val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 10_000
                readTimeout = 15_000
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                doOutput = true
            }
            // The body must be written before responseCode is read, because reading the status
            // sends the request.
            conn.outputStream.use { it.write(jsonBody.toByteArray(Charsets.UTF_8)) }
            val status = conn.responseCode
            val stream = if (status in 200..299) conn.inputStream else conn.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() }
            conn.disconnect()
            status to text
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
            0 to null
        }
    }
}
