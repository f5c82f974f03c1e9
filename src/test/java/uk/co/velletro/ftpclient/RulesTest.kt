/*
 * Pins down the plain rules behind transfers and the licence screen by calling them directly with
 * hand-built inputs. These are remote path normalising, the recursive download planner and its
 * limits, the directory comparer and its texts, the licence JSON parsers and day arithmetic, and
 * the translated texts. The last test reaches the app's SettingsStore through Robolectric's
 * application context and lets LicenseViewModel judge the stored trial state. The only thing the
 * tests share is the two remote-entry builders.
 */
package uk.co.velletro.ftpclient

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uk.co.velletro.ftpclient.core.CompareDiff
import uk.co.velletro.ftpclient.core.DiffKind
import uk.co.velletro.ftpclient.core.DirectoryComparer
import uk.co.velletro.ftpclient.core.DownloadItem
import uk.co.velletro.ftpclient.core.Licensing
import uk.co.velletro.ftpclient.core.LocalFileInfo
import uk.co.velletro.ftpclient.core.RecursiveDownloadPlanner
import uk.co.velletro.ftpclient.core.RemoteEntry
import uk.co.velletro.ftpclient.proto.TransportException
import uk.co.velletro.ftpclient.proto.joinRemote
import uk.co.velletro.ftpclient.proto.normalizeVirtualPath
import uk.co.velletro.ftpclient.ui.Lang
import uk.co.velletro.ftpclient.ui.LicenseClient
import uk.co.velletro.ftpclient.ui.LicenseViewModel

/** The rules the jobs rest on: remote paths, the download plan, the compare, the licence, the UI texts. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * Builds a remote file entry; the size defaults to 1 byte unless a test needs a given one,
     * while folders always carry 0.
     */
    private fun file(name: String, size: Long = 1) = RemoteEntry(name, size, false)
    private fun dir(name: String) = RemoteEntry(name, 0, true)

    @Test
    fun remotePaths() {
        // "./" is dropped and "b/.." cancels out, giving "/a/c"; climbing above the root stops at
        // "/".
        assertEquals("/a/c", normalizeVirtualPath("/a/./b/../c"))
        assertEquals("/", normalizeVirtualPath("../../.."))
        // A relative path resolves against the second argument: "/a" plus "../x" gives "/x".
        assertEquals("/x", normalizeVirtualPath("../x", "/a"))
        // Backslashes count as separators, and a trailing separator is removed.
        assertEquals("/a/b", normalizeVirtualPath("\\a\\b\\"))
        // A drive-letter segment is rejected with a PATH error rather than normalised.
        val e = assertThrows(TransportException::class.java) { normalizeVirtualPath("/c:/x") }
        assertEquals(TransportException.Kind.PATH, e.kind)

        // The root joins without doubling the slash, and joinRemote normalises the parent first,
        // so "/a/../b/" plus "f" gives "/b/f".
        assertEquals("/f", joinRemote("/", "f"))
        assertEquals("/b/f", joinRemote("/a/../b/", "f"))
    }

    @Test
    fun planFlattensNestedFoldersWithSafeLocalNames() = runBlocking {
        // Folder listings keyed by remote path; getValue throws for any path not in the map, so
        // the test also fails if the planner lists a folder it should not.
        val tree = mapOf(
            "/top" to listOf(file("a.txt"), dir(".."), dir("sub")),
            "/top/.." to listOf(file("x")),
            "/top/sub" to listOf(file("b\\c."), dir("empty")),
            "/top/sub/empty" to emptyList(),
        )
        // In go the listing function, the remote start folder and the local base name "top."; the
        // base loses its trailing dot and becomes "top".
        val plan = RecursiveDownloadPlanner.plan({ tree.getValue(it) }, "/top", "top.")
        // The items come out in this order: a.txt, then the ".." folder's file, then sub's file.
        // The remote path keeps ".." as listed, while its local segment becomes "_dotdot". "b\\c."
        // loses its trailing dot and has the backslash turned into "_". The empty folder adds
        // nothing.
        assertEquals(
            listOf(
                DownloadItem("/top/a.txt", "top/a.txt"),
                DownloadItem("/top/../x", "top/_dotdot/x"),
                DownloadItem("/top/sub/b\\c.", "top/sub/b_c"),
            ),
            plan,
        )
        assertEquals("_", RecursiveDownloadPlanner.sanitizeSegment(" ... "))
        assertEquals("ab", RecursiveDownloadPlanner.sanitizeSegment("a\u0000\u0007b"))
    }

    @Test
    fun planStopsAtTheDepthAndFileLimits() {
        // Every folder holds another folder: the walk stops at MAX_DEPTH.
        assertThrows(RecursiveDownloadPlanner.PlanningException::class.java) {
            // Every folder lists another folder "d", so the walk never bottoms out; it must throw
            // PlanningException at MAX_DEPTH instead of recursing on.
            runBlocking { RecursiveDownloadPlanner.plan({ listOf(dir("d")) }, "/", "root") }
        }
        // Exactly MAX_FILES files in one folder are allowed, and one file more must throw.
        val many = List(RecursiveDownloadPlanner.MAX_FILES) { file("f$it") }
        val atLimit = runBlocking { RecursiveDownloadPlanner.plan({ many }, "/r", "r") }
        assertEquals(RecursiveDownloadPlanner.MAX_FILES, atLimit.size)
        assertThrows(RecursiveDownloadPlanner.PlanningException::class.java) {
            runBlocking { RecursiveDownloadPlanner.plan({ many + file("one-more") }, "/r", "r") }
        }
    }

    @Test
    fun compareReportsEachSideAndSizesSortedByName() {
        // Remote entries come first, local ones second.
        val diffs = DirectoryComparer.compare(
            listOf(file("same", 5), file("z-remote", 2048), file("bigger", 9), dir("folder")),
            listOf(LocalFileInfo("same", 5, false), LocalFileInfo("bigger", 8, false), LocalFileInfo("a-local", 1, false), LocalFileInfo("folder", 0, true)),
        )
        // Results are sorted by name. "same" (equal sizes) and "folder" (a folder on both sides)
        // are left out. SIZE_DIFFERS carries the remote size and then the local one (9, 8), while
        // each one-sided diff carries only its own side's size.
        assertEquals(
            listOf(
                CompareDiff("a-local", DiffKind.LOCAL_ONLY, localSize = 1),
                CompareDiff("bigger", DiffKind.SIZE_DIFFERS, 9, 8),
                CompareDiff("z-remote", DiffKind.REMOTE_ONLY, 2048),
            ),
            diffs,
        )
        // 2048 bytes is exactly 2 KB and shows with one decimal.
        assertEquals("z-remote  [only on remote, 2.0 KB]", DirectoryComparer.describe(diffs[2]))
        // The summary prints the diff count followed by the local and remote counts as they were
        // passed in.
        assertEquals("diff=3 | local=3 remote=3", DirectoryComparer.summary(diffs, 3, 3))
        // Below 1024 a size stays in bytes, and 1536 / 1024 gives 1.5 KB. A negative size shows as
        // "?". 2^50 bytes is 1024 TB, so TB is the largest unit and bigger sizes keep counting in
        // it.
        assertEquals("1023 B", DirectoryComparer.humanSize(1023))
        assertEquals("1.5 KB", DirectoryComparer.humanSize(1536))
        assertEquals("?", DirectoryComparer.humanSize(-1))
        assertEquals("1024.0 TB", DirectoryComparer.humanSize(1L shl 50))
    }

    @Test
    fun licenceRepliesParseAndBadTextGivesNotOk() {
        // Fields missing from a reply fall back to defaults: without days_left the trial reply has
        // 0 days.
        assertEquals(Licensing.TrialReply(true, 9, false), Licensing.parseTrialJson("""{"ok":true,"days_left":9,"expired":false}"""))
        assertEquals(Licensing.TrialReply(false, 0, true), Licensing.parseTrialJson("""{"ok":false,"expired":true}"""))
        assertEquals(Licensing.ActivateReply(true, "Activated"), Licensing.parseActivateJson("""{"ok":true,"message":"Activated"}"""))
        assertEquals(Licensing.ActivateReply(false, "Code not found"), Licensing.parseActivateJson("""{"ok":false,"message":"Code not found"}"""))
        assertEquals(Licensing.StatusReply(true, 1, 3), Licensing.parseStatusJson("""{"ok":true,"bound":1,"max_bind":3}"""))
        assertEquals(Licensing.DeactivateReply(false, false, "Not bound"), Licensing.parseDeactivateJson("""{"ok":false,"bound":false,"message":"Not bound"}"""))
        // An HTML error page, empty text and a JSON array must each parse to a reply with ok false
        // rather than throw.
        for (bad in listOf("<html>502</html>", "", "[1]")) {
            assertFalse(Licensing.parseTrialJson(bad).ok)
            assertFalse(Licensing.parseActivateJson(bad).ok)
            assertFalse(Licensing.parseStatusJson(bad).ok)
            assertFalse(Licensing.parseDeactivateJson(bad).ok)
        }
        // deviceKey gives the same key for the same id and different keys for different ids.
        assertEquals(Licensing.deviceKey("id-1"), Licensing.deviceKey("id-1"))
        assertFalse(Licensing.deviceKey("id-1") == Licensing.deviceKey("id-2"))
        // Surrounding spaces and lower case are accepted; shorter groups, or spaces in place of
        // the hyphens, are not.
        assertTrue(Licensing.looksLikeCode(" ABCD-1234-efgh "))
        assertFalse(Licensing.looksLikeCode("ABC-12"))
        assertFalse(Licensing.looksLikeCode("ABCD 1234 EFGH"))
    }

    @Test
    fun deactivateTextsAreInTheChosenLanguage() {
        val expected = mapOf(
            "ru" to listOf("Деактивировать это устройство", "Отмена"),
            "ja" to listOf("このデバイスを解除", "キャンセル"),
            "ko" to listOf("이 기기 활성화 해제", "취소"),
            "ar" to listOf("إلغاء تنشيط هذا الجهاز", "إلغاء"),
            "hi" to listOf("इस डिवाइस को निष्क्रिय करें", "रद्द करें"),
            "tr" to listOf("Bu cihazı devre dışı bırak", "İptal"),
        )
        // The language code is the assertion message, so a failure names the language.
        for ((lang, texts) in expected) {
            assertEquals(lang, texts, listOf(Lang.tr(lang, "deactivate"), Lang.tr(lang, "cancel")))
        }
    }

    @Test
    fun trialDaysByServerCacheAndLocalAnchor() {
        // One day in milliseconds; now sits at day 100 of the epoch.
        val day = 86_400_000L
        val now = 100 * day
        // The cached server count of 10 was stored 3 days and 1 ms ago; only whole elapsed days
        // count, so 10 - 3 = 7.
        assertEquals(7, Licensing.offlineDaysLeft(10, now - 3 * day - 1, now))
        // An anchor less than a day old leaves the full TRIAL_DAYS, while one exactly TRIAL_DAYS
        // days old leaves 0.
        assertEquals(Licensing.TRIAL_DAYS, Licensing.anchorDaysLeft(now - day + 1, now))
        assertEquals(0, Licensing.anchorDaysLeft(now - Licensing.TRIAL_DAYS * day, now))
        // A clock set back never adds days.
        assertEquals(Licensing.TRIAL_DAYS, Licensing.anchorDaysLeft(now + 5 * day, now))
        // Without a server figure the local count decides; with both, the smaller one wins: min(3,
        // 5) = 3 and min(6, 4) = 4.
        assertEquals(5, Licensing.combinedDaysLeft(null, 5))
        assertEquals(3, Licensing.combinedDaysLeft(3, 5))
        assertEquals(4, Licensing.combinedDaysLeft(6, 4))
    }

    @Test
    fun judgedScreenTakesTheStricterDaysAndTheServersExpiry() {
        // A fresh local anchor and a server cache of 3 days, both written just now to the store
        // MainActivity opens.
        val s = store()
        s.trialLocalAnchor = System.currentTimeMillis()
        s.trialDaysLeft = 3
        s.trialCachedAt = System.currentTimeMillis()
        // Each call builds a new LicenseViewModel over the same store, runs evaluate to completion
        // and returns the screen it settled on.
        fun judge() = LicenseViewModel().run {
            init(s, LicenseClient(ApplicationProvider.getApplicationContext()))
            runBlocking { evaluate() }
            screen.value
        }
        // With the anchor set just now, the cached server count of 3 is what the trial screen
        // shows.
        assertEquals(LicenseViewModel.Screen.Trial(3), judge())
        // A server-side expiry leads to the paywall even though both counts still have days left.
        s.trialExpiredServer = true
        assertEquals(LicenseViewModel.Screen.Paywall, judge())
    }
}
