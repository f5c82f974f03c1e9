package uk.co.velletro.ftpclient.ui

import android.content.Context
import androidx.core.content.edit

/**
 * The app's persistent settings in its private SharedPreferences: the last working connection,
 * each protocol's port, the language, the accepted terms, the download tree and the licence state.
 */
class SettingsStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /** A connection that worked; protocol is a Protocol name. */
    data class SavedConnection(
        val protocol: String,
        val host: String,
        val port: String,
        val username: String,
        val password: String,
        val useTls: Boolean,
    )

    /** The saved connection, or null when none has worked yet. */
    fun loadConnection(): SavedConnection? {
        val host = prefs.getString("host", null) ?: return null
        return SavedConnection(
            prefs.getString("protocol", "FTP")!!,
            host,
            prefs.getString("port", "")!!,
            prefs.getString("username", "")!!,
            prefs.getString("password", "")!!,
            prefs.getBoolean("use_tls", false),
        )
    }

    fun saveConnection(c: SavedConnection) = prefs.edit {
        putString("protocol", c.protocol)
        putString("host", c.host)
        putString("port", c.port)
        putString("username", c.username)
        putString("password", c.password)
        putBoolean("use_tls", c.useTls)
    }

    /** The last port that worked with [protocol], or null when none has. */
    fun portFor(protocol: String): String? = prefs.getString("port_$protocol", null)

    fun savePortFor(protocol: String, port: String) = prefs.edit { putString("port_$protocol", port) }

    fun getLanguage(): String = prefs.getString("language", null) ?: Lang.defaultLanguage()

    fun setLanguage(lang: String) = prefs.edit { putString("language", lang) }

    fun getTermsAccepted(): Boolean = prefs.getBoolean("terms_accepted", false)

    fun setTermsAccepted(accepted: Boolean) = prefs.edit { putBoolean("terms_accepted", accepted) }

    /** The chosen download tree's URI, or null for the public Download folder. */
    fun getDownloadTreeUri(): String? = prefs.getString("download_tree", null)

    fun setDownloadTreeUri(uri: String) = prefs.edit { putString("download_tree", uri) }

    var activated: Boolean
        get() = prefs.getBoolean("activated", false)
        set(v) = prefs.edit { putBoolean("activated", v) }

    var licenseCode: String
        get() = prefs.getString("license_code", "")!!
        set(v) = prefs.edit { putString("license_code", v) }

    /** When the trial was first judged on this device (ms); 0 before that. */
    var trialLocalAnchor: Long
        get() = prefs.getLong("trial_anchor", 0L)
        set(v) = prefs.edit { putLong("trial_anchor", v) }

    /** The server's last days-left answer, cached at [trialCachedAt] (0: never reached). */
    var trialDaysLeft: Int
        get() = prefs.getInt("trial_days_left", 0)
        set(v) = prefs.edit { putInt("trial_days_left", v) }

    var trialCachedAt: Long
        get() = prefs.getLong("trial_cached_at", 0L)
        set(v) = prefs.edit { putLong("trial_cached_at", v) }

    var trialExpiredServer: Boolean
        get() = prefs.getBoolean("trial_expired_server", false)
        set(v) = prefs.edit { putBoolean("trial_expired_server", v) }
}
