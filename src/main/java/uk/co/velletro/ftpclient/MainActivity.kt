/*
 * Runs the app's single Compose screen flow. onCreate wires the view models to storage and
 * settings and restores the saved download folder, then after a splash delay shows the terms, a
 * license gate and finally the main screen. The gate works in order: unaccepted terms show
 * TermsScreen and stop there; otherwise licenseVm.screen chooses a spinner, the paywall or
 * MainScreen. Two activity-result launchers connect the system document pickers to the view model:
 * picked files become upload sources, and a picked folder becomes the download target, saved
 * through the settings store.
 */
package uk.co.velletro.ftpclient

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch
import java.io.File
import uk.co.velletro.ftpclient.core.LogLevel
import uk.co.velletro.ftpclient.ui.Lang
import uk.co.velletro.ftpclient.ui.LicenseClient
import uk.co.velletro.ftpclient.ui.LicenseViewModel
import uk.co.velletro.ftpclient.ui.MainScreen
import uk.co.velletro.ftpclient.ui.MainViewModel
import uk.co.velletro.ftpclient.ui.PaywallScreen
import uk.co.velletro.ftpclient.ui.SettingsStore
import uk.co.velletro.ftpclient.ui.StorageBridge
import uk.co.velletro.ftpclient.ui.TermsScreen

class MainActivity : ComponentActivity() {

    private val vm: MainViewModel by viewModels()
    private val licenseVm: LicenseViewModel by viewModels()
    /**
     * Both are lateinit and assigned at the start of onCreate, before any picker callback or
     * composed content can read them.
     */
    private lateinit var storage: StorageBridge
    private lateinit var store: SettingsStore

    private val pickUpload =
        registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
            if (uris.isEmpty()) return@registerForActivityResult
            // Each URI is converted on its own, and a failing one is logged and dropped by
            // mapNotNull. For example, three picked files with one unreadable send two sources to
            // uploadAll.
            val sources = uris.mapNotNull { uri ->
                runCatching { storage.source(uri) }
                    .onFailure { vm.log(LogLevel.ERROR, "Cannot read file: ${it.message}") }
                    .getOrNull()
            }
            vm.uploadAll(sources)
        }

    private val pickDownloadDir =
        registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
            if (uri != null) {
                // The tree goes to storage first so that label() already names the new folder. Its
                // string form is saved so onCreate can restore it on a later launch.
                storage.pickDownloadTree(uri)
                store.setDownloadTreeUri(uri.toString())
                vm.onDownloadDirChange(storage.label())
                vm.log(LogLevel.INFO, "Download folder: ${storage.label()}")
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        storage = StorageBridge(this)
        store = SettingsStore(this)
        // logDir and store are set before loadStored and before any content is composed.
        vm.logDir = File(filesDir, "log")
        vm.store = store
        vm.loadStored()
        // init runs here because evaluate is only called later, from inside the composed content.
        licenseVm.init(store, LicenseClient(this))

        // restore previously chosen download folder
        store.getDownloadTreeUri()?.let { runCatching { storage.pickDownloadTree(Uri.parse(it)) } }
        // This runs whether or not a folder was restored, so the view model always receives the
        // current label.
        vm.onDownloadDirChange(storage.label())

        // Content is shown after ~2.5s on first launch only; no delay when the activity is recreated.
        val splashMs = if (savedInstanceState == null) 2500L else 0L
        // The content is set only when this runnable fires. Even with a 0 ms delay it is posted
        // and runs later, not inside onCreate.
        window.decorView.postDelayed({
            setContent {
                val ui by vm.state.collectAsState()
                // The remembered state is seeded from the store. onAgree writes both the store and
                // the state: the store keeps the choice across launches, and the state change
                // recomposes into the license flow.
                val termsAccepted = remember { mutableStateOf(store.getTermsAccepted()) }
                if (!termsAccepted.value) {
                    TermsScreen(
                        lang = store.getLanguage(),
                        onAgree = {
                            store.setTermsAccepted(true)
                            termsAccepted.value = true
                        },
                        onRefuse = { finishAffinity() },
                    )
                    // Returning here keeps the license code below out of composition until the
                    // terms are accepted.
                    return@setContent
                }
                val screen by licenseVm.screen.collectAsState()
                val act by licenseVm.activation.collectAsState()
                val scope = rememberCoroutineScope()
                // With a Unit key, evaluate runs once each time this branch enters composition,
                // including right after the terms are accepted.
                LaunchedEffect(Unit) { licenseVm.evaluate() }
                when (val s = screen) {
                    is LicenseViewModel.Screen.Loading -> {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator()
                        }
                    }
                    is LicenseViewModel.Screen.Paywall -> {
                        PaywallScreen(
                            lang = ui.language,
                            busy = act.busy,
                            status = act.message,
                            isSuccess = act.ok,
                            onBuy = {
                                runCatching {
                                    // runCatching discards the failure when no app can open the
                                    // link.
                                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(licenseVm.buyUrl)))
                                }
                            },
                            onActivate = { code, email -> scope.launch { licenseVm.activate(code, email) } },
                            onExit = { finishAffinity() },
                        )
                    }
                    is LicenseViewModel.Screen.Trial -> {
                        // The version is null if the lookup throws, and "?" if versionName is
                        // null.
                        val version =
                            runCatching { packageManager.getPackageInfo(packageName, 0).versionName ?: "?" }.getOrNull()
                        // When daysLeft equals Int.MAX_VALUE, both the trial text and the shop
                        // action are null. Any other value, such as 5, gives Lang.tr(language,
                        // "trial_left", 5) and a shop action.
                        val trialText = if (s.daysLeft == Int.MAX_VALUE) null
                            else Lang.tr(ui.language, "trial_left", s.daysLeft)
                        val onShop: (() -> Unit)? = if (s.daysLeft == Int.MAX_VALUE) null else {
                            {
                                runCatching {
                                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.vendor.example/ftp-client")))
                                }
                            }
                        }
                        MainScreen(
                            ui, vm,
                            onPickUpload = { pickUpload.launch(arrayOf("*/*")) },
                            onPickDownloadDir = { pickDownloadDir.launch(null) },
                            onDownloadSelected = {
                                vm.downloadSelected { name -> storage.sink(name) }
                            },
                            onCompare = { vm.compare(storage.listLocal()) },
                            trialText = trialText,
                            trialUrl = onShop,
                            version = version,
                            licenseVm = licenseVm,
                        )
                    }
                }
            }
        }, splashMs)
    }
}
