package uk.co.velletro.ftpclient

import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import uk.co.velletro.ftpclient.ui.SettingsStore

/** Launches MainActivity as Android would and waits out the first launch's ~2.5 s splash. */
fun launchMain(): Pair<ActivityScenario<MainActivity>, MainActivity> {
    val scenario = ActivityScenario.launch(MainActivity::class.java)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600))
    lateinit var activity: MainActivity
    scenario.onActivity { activity = it }
    return scenario to activity
}

/** The app's own settings, as MainActivity opens them. */
fun store() = SettingsStore(ApplicationProvider.getApplicationContext())
