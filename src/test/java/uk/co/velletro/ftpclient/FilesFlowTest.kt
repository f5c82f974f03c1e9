package uk.co.velletro.ftpclient

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.os.Environment
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The file jobs through MainActivity against a real FTP server on 127.0.0.1, inside the trial. */
@RunWith(RobolectricTestRunner::class)
class FilesFlowTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var home: File
    private lateinit var server: TestFtpServer
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        home = tmp.newFolder("home")
        File(home, "docs/sub").mkdirs()
        File(home, "docs/sub/deep.txt").writeText("deep")
        File(home, "a.txt").writeText("alpha")
        File(home, "b.txt").writeText("bravo!")
        server = TestFtpServer(home)
        store().setTermsAccepted(true)
        launchMain().let { (s, a) -> scenario = s; activity = a }
    }

    @After
    fun stop() = server.close()

    private fun node(text: String) = compose.onNodeWithText(text)

    /** Waits for [text]; on a timeout the app's log, which tells why, is printed. */
    private fun waitFor(text: String) {
        try {
            compose.waitUntil(15_000) {
                compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
            }
        } catch (e: ComposeTimeoutException) {
            println(File(activity.filesDir, "log/android.log").takeIf { it.exists() }?.readText())
            throw e
        }
    }

    private fun waitUntil(condition: () -> Boolean) = compose.waitUntil(15_000, condition)

    private fun connect(password: String = PASSWORD) {
        waitFor("Connect")
        node("Host").performTextInput("127.0.0.1")
        node("Port").performTextReplacement(server.port.toString())
        node("Username").performTextInput(USER)
        node("Password").performTextReplacement(password)
        node("Connect").performClick()
    }

    private fun checkboxOf(name: String): SemanticsNodeInteraction =
        compose.onNode(isToggleable() and hasParent(hasText(name)))

    /** Answers the system picker that the app just started, as Android would, with [result]. */
    private fun answerPicker(result: Intent) {
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
    }

    private fun publicDownloads() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    @Test
    fun connectListDisconnectAndTheConnectionIsKept() {
        connect(password = "wrong")
        waitFor("Status: Connect failed")
        node("(not connected)").assertExists()

        node("Password").performTextReplacement(PASSWORD)
        node("Connect").performClick()
        waitFor("docs/")
        node("a.txt").assertExists()
        node("Disconnect").performClick()
        waitFor("(not connected)")

        // Relaunched, the form holds the saved connection; each protocol keeps its own port.
        scenario.close()
        launchMain()
        waitFor("127.0.0.1")
        node(server.port.toString()).assertExists()
        node("SFTP").performClick()
        node("22").assertExists()
        node("FTP").performClick()
        node(server.port.toString()).assertExists()
    }

    @Test
    fun openAFolderGoUpAndRefresh() {
        connect()
        waitFor("docs/")
        node("docs/").performClick()
        waitFor("sub/")
        node("/docs").assertExists()
        node("Up").performClick()
        waitFor("a.txt")
        File(home, "c.txt").writeText("new")
        node("Refresh").performClick()
        waitFor("c.txt")
    }

    @Test
    fun uploadTwoPickedDocuments() {
        val picked = tmp.newFolder("picked")
        File(picked, "one.txt").writeText("first file")
        File(picked, "two.bin").writeBytes(ByteArray(5000) { it.toByte() })
        TestDocumentsProvider.register(picked)
        connect()
        waitFor("docs/")

        node("Upload…").performClick()
        val clip = ClipData.newRawUri("", TestDocumentsProvider.documentUri("one.txt"))
        clip.addItem(ClipData.Item(TestDocumentsProvider.documentUri("two.bin")))
        answerPicker(Intent().apply { clipData = clip })

        waitFor("Status: Uploaded 2 file(s)")
        assertEquals("first file", File(home, "one.txt").readText())
        assertEquals(5000L, File(home, "two.bin").length())
        waitFor("two.bin")
    }

    @Test
    fun downloadSelectionToPublicDownloadsThenToAPickedTree() {
        connect()
        waitFor("docs/")
        node("a.txt").performClick()
        checkboxOf("docs/").performClick()
        node("Download (2)").performClick()
        waitFor("Status: Downloaded 2, failed 0")
        assertEquals("alpha", File(publicDownloads(), "a.txt").readText())
        assertEquals("deep", File(publicDownloads(), "docs/sub/deep.txt").readText())
        // A refresh lists the root again, not the last folder that the folder scan went into.
        File(home, "more").mkdirs()
        node("Refresh").performClick()
        waitFor("more/")

        val tree = tmp.newFolder("tree")
        TestDocumentsProvider.register(tree)
        node("Settings").performClick()
        node("(public Download)").assertExists()
        node("Change folder…").performClick()
        answerPicker(Intent().setData(TestDocumentsProvider.treeUri()))
        waitFor("tree")
        assertEquals(TestDocumentsProvider.treeUri().toString(), store().getDownloadTreeUri())

        node("Files").performClick()
        node("Select all").performClick()
        node("Download (2)").performClick()
        waitFor("Status: Downloaded 2, failed 0")
        assertEquals("alpha", File(tree, "a.txt").readText())
        assertEquals("bravo!", File(tree, "b.txt").readText())

        // The picked tree is restored on the next launch.
        scenario.close()
        launchMain()
        waitFor("Settings")
        node("Settings").performClick()
        node("tree").assertExists()
    }

    @Test
    fun deleteTwoSelectedFiles() {
        connect()
        waitFor("docs/")
        node("a.txt").performClick()
        node("b.txt").performClick()
        node("Delete (2)").performClick()
        waitFor("Status: Deleted 2, failed 0")
        assertFalse(File(home, "a.txt").exists() || File(home, "b.txt").exists())
        waitUntil { compose.onAllNodesWithText("a.txt").fetchSemanticsNodes().isEmpty() }
        node("docs/").assertExists()
    }

    @Test
    fun compareWithTheDownloadFolder() {
        publicDownloads().mkdirs()
        File(publicDownloads(), "a.txt").writeText("alpha")
        File(publicDownloads(), "b.txt").writeText("bravo")
        File(publicDownloads(), "local.txt").writeText("local")
        connect()
        waitFor("docs/")
        node("Compare").performClick()
        waitFor("Compare: diff=2 | local=3 remote=2")
        node("b.txt  [size differs: remote 6 B / local 5 B]").assertExists()
        node("local.txt  [only on local, 5 B]").assertExists()
        node("Close").performClick()

        File(publicDownloads(), "b.txt").writeText("bravo!")
        File(publicDownloads(), "local.txt").delete()
        node("Compare").performClick()
        waitFor("(no differences)")
    }

    @Test
    fun logTabShowsAndClearsAndSettingsChangeTheLanguage() {
        connect()
        waitFor("docs/")
        node("Log").performClick()
        waitFor("[INFO] Connected")
        val logFile = File(activity.filesDir, "log/android.log")
        assert(logFile.readText().contains("[INFO] Connected"))
        node("Clear").performClick()
        waitUntil { compose.onAllNodesWithText("Connected", substring = true).fetchSemanticsNodes().isEmpty() }
        assertFalse(logFile.exists())

        node("Settings").performClick()
        node("Version").assertExists()
        node("1.0").assertExists()
        node("(public Download)").assertExists()
        node("Deutsch").performClick()
        waitFor("Dateien")
        node("Sprache").assertExists()
        assertEquals("de", store().getLanguage())
        scenario.close()
        launchMain()
        waitFor("Dateien")
    }
}
