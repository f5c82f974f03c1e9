package uk.co.velletro.ftpclient.ui

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import uk.co.velletro.ftpclient.core.Licensing

/**
 * Drives the trial / paywall / activation flow.
 *
 * Persistence and the licence transport are supplied via [init].
 */
class LicenseViewModel : ViewModel() {

    sealed class Screen {
        data object Loading : Screen()
        data class Trial(val daysLeft: Int) : Screen()
        data object Paywall : Screen()
    }

    data class ActivationState(
        val busy: Boolean = false,
        val message: String? = null,
        val ok: Boolean = false,
    )

    private val _screen = MutableStateFlow<Screen>(Screen.Loading)
    val screen: StateFlow<Screen> = _screen.asStateFlow()

    private val _activated = MutableStateFlow(false)
    val activated: StateFlow<Boolean> = _activated.asStateFlow()

    /**
     * Holds (bound, maxBind). It is null until a status reply with maxBind > 0 arrives, and again
     * after deactivation.
     */
    private val _activations = MutableStateFlow<Pair<Int, Int>?>(null)
    val activations: StateFlow<Pair<Int, Int>?> = _activations.asStateFlow()

    private val _activation = MutableStateFlow(ActivationState())
    val activation: StateFlow<ActivationState> = _activation.asStateFlow()

    private lateinit var store: SettingsStore
    private lateinit var client: LicenseClient

    /**
     * SupervisorJob keeps one failed child from cancelling the others. The scope lives until
     * onCleared.
     */
    private val vmScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var hourlyStarted = false

    companion object {
        const val BUY_URL = "https://shop.vendor.example/ftp-client"
        const val PRICE_LABEL = "\u00a35.59"
    }

    /** Purchase URL. */
    val buyUrl: String = BUY_URL

    override fun onCleared() {
        super.onCleared()
        vmScope.cancel()
    }

    /** Re-sync and judge once an hour while the scope stays alive. */
    private fun startHourlySync() {
        // Repeated evaluate calls start at most one hourly loop.
        if (hourlyStarted) return
        hourlyStarted = true
        vmScope.launch {
            while (isActive) {
                // 60 × 60 × 1000 = 3,600,000 ms, one hour.
                delay(60L * 60 * 1000)
                _screen.value = syncAndJudge()
            }
        }
    }

    /** Bind persistence and the licence transport. */
    fun init(store: SettingsStore, client: LicenseClient) {
        this.store = store
        this.client = client
        _activated.value = store.activated
    }

    /** Decide and emit the current screen, then reconcile with the server. */
    suspend fun evaluate() {
        // Before init this returns at once and the screen stays Loading.
        if (!::store.isInitialized) return
        if (store.activated) {
            // Activated licences reuse Trial with Int.MAX_VALUE as the "no limit" marker, so they
            // never reach Paywall.
            _screen.value = Screen.Trial(Int.MAX_VALUE)
            refreshActivations()
            return
        }
        // First run anchors the local trial clock.
        if (store.trialLocalAnchor == 0L) {
            store.trialLocalAnchor = System.currentTimeMillis()
        }
        // Emit the locally judged screen first, then the server-reconciled one.
        _screen.value = judgedScreen()
        _screen.value = syncAndJudge()
        startHourlySync()
    }

    /** Re-sync the server once and judge, persisting only what the server says. */
    private suspend fun syncAndJudge(): Screen {
        // Any transport failure becomes null here, so the cached trial values are never
        // overwritten by a failed check.
        val t = runCatching { client.checkTrial() }.getOrNull()
        if (t?.ok == true) {
            store.trialDaysLeft = t.daysLeft
            store.trialCachedAt = System.currentTimeMillis()
            store.trialExpiredServer = t.expired
        }
        // If unreachable, the prior cache is kept untouched.
        return judgedScreen()
    }

    /** Pure judged screen from persisted state + the current clock. */
    private fun judgedScreen(): Screen {
        val s = store
        if (s.activated) return Screen.Trial(Int.MAX_VALUE)
        val now = System.currentTimeMillis()
        // A trialCachedAt of 0 means the server was never reached, so only the local anchor
        // counts.
        val cache = if (s.trialCachedAt == 0L) null else
            Licensing.offlineDaysLeft(s.trialDaysLeft, s.trialCachedAt, now)
        val anchor = Licensing.anchorDaysLeft(s.trialLocalAnchor, now)
        val days = Licensing.combinedDaysLeft(cache, anchor)
        // A server-reported expiry forces Paywall even when days remain; zero or fewer days also
        // gives Paywall.
        return if (!s.trialExpiredServer && days > 0) Screen.Trial(days) else Screen.Paywall
    }

    /** Free the current bind slot on the server and re-judge the screen. */
    suspend fun deactivate(): Boolean {
        if (!::store.isInitialized) return false
        val r = runCatching { client.deactivate(store.licenseCode) }.getOrElse {
            _activation.value = ActivationState(false, it.message ?: "Network error", false)
            return false
        }
        // A server reply that the code is not bound still counts as success, so local activation
        // is cleared anyway.
        if (!r.ok && !r.notBound) {
            _activation.value = ActivationState(false, r.message, false)
            return false
        }
        store.activated = false
        store.licenseCode = ""
        _activated.value = false
        _activations.value = null
        _screen.value = judgedScreen()
        _activation.value = ActivationState(false, r.message, true)
        return true
    }

    /** Refresh the activation count for an activated licence. */
    fun refreshActivations() {
        if (!::store.isInitialized) return
        if (store.activated) {
            vmScope.launch {
                val r = runCatching { client.status(store.licenseCode) }.getOrNull()
                if (r != null && r.ok && r.maxBind > 0) _activations.value = r.bound to r.maxBind
            }
        }
    }

    /** Activate the licence on this device. */
    suspend fun activate(code: String, email: String): Boolean {
        _activation.value = ActivationState(busy = true)
        val r = runCatching { client.activate(code, email) }.getOrElse {
            _activation.value = ActivationState(false, it.message ?: "Network error", false)
            return false
        }
        _activation.value = ActivationState(false, r.message, r.ok)
        if (r.ok) {
            store.activated = true
            // The stored code is trimmed, so later status and deactivate calls send it without
            // surrounding whitespace.
            store.licenseCode = code.trim()
            _activated.value = true
            _screen.value = Screen.Trial(Int.MAX_VALUE)
            refreshActivations()
        }
        return r.ok
    }
}
