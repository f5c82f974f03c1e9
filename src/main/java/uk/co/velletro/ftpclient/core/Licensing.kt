package uk.co.velletro.ftpclient.core

import java.security.MessageDigest
import org.json.JSONObject

/**
 * Pure licence rules: the device key, the parsers for the licence server's replies and the trial
 * arithmetic. Reply fields are snake_case, as LicenseClient sends its own.
 */
object Licensing {
    /** Length of the trial, in days, counted from the first judged launch. */
    const val TRIAL_DAYS = 14

    private const val DAY_MS = 24L * 60 * 60 * 1000
    private const val INVALID = "Invalid server reply"

    /** A code is letters, digits and dashes, 8 to 64 of them once trimmed. */
    private val CODE_RE = Regex("""[A-Za-z0-9-]{8,64}""")

    data class TrialReply(val ok: Boolean, val daysLeft: Int, val expired: Boolean)
    data class ActivateReply(val ok: Boolean, val message: String)
    data class StatusReply(val ok: Boolean, val bound: Int, val maxBind: Int)
    data class DeactivateReply(val ok: Boolean, val bound: Boolean, val message: String)

    /** Stable device key: the hex SHA-256 of the Android ID, so the ID itself is never sent. */
    fun deviceKey(androidId: String): String =
        MessageDigest.getInstance("SHA-256").digest(androidId.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }

    /** `{"ok":true,"days_left":12,"expired":false}`; unparsable text gives ok = false. */
    fun parseTrialJson(text: String): TrialReply = parse(text, TrialReply(false, 0, false)) {
        TrialReply(it.optBoolean("ok"), it.optInt("days_left"), it.optBoolean("expired"))
    }

    /** `{"ok":true,"message":"…"}`. */
    fun parseActivateJson(text: String): ActivateReply = parse(text, ActivateReply(false, INVALID)) {
        ActivateReply(it.optBoolean("ok"), it.optString("message"))
    }

    /** `{"ok":true,"bound":1,"max_bind":3}`. */
    fun parseStatusJson(text: String): StatusReply = parse(text, StatusReply(false, 0, 0)) {
        StatusReply(it.optBoolean("ok"), it.optInt("bound"), it.optInt("max_bind"))
    }

    /** `{"ok":true,"bound":false,"message":"…"}`: bound tells whether this device was bound. */
    fun parseDeactivateJson(text: String): DeactivateReply = parse(text, DeactivateReply(false, false, INVALID)) {
        DeactivateReply(it.optBoolean("ok"), it.optBoolean("bound"), it.optString("message"))
    }

    private fun <T> parse(text: String, failed: T, read: (JSONObject) -> T): T =
        runCatching { read(JSONObject(text)) }.getOrDefault(failed)

    /** The server's [daysLeft], less the whole days gone since it was cached at [cachedAt]. */
    fun offlineDaysLeft(daysLeft: Int, cachedAt: Long, now: Long): Int =
        daysLeft - daysBetween(cachedAt, now)

    /** The trial days left by the local clock, counted from the first launch at [anchor]. */
    fun anchorDaysLeft(anchor: Long, now: Long): Int = TRIAL_DAYS - daysBetween(anchor, now)

    /** The stricter of the two judgements; without a server answer the local one alone. */
    fun combinedDaysLeft(cache: Int?, anchor: Int): Int = if (cache == null) anchor else minOf(cache, anchor)

    fun looksLikeCode(code: String): Boolean = CODE_RE.matches(code.trim())

    // A clock set back before the start counts as no time gone, never as extra days.
    private fun daysBetween(from: Long, to: Long): Int = ((to - from).coerceAtLeast(0) / DAY_MS).toInt()
}
