/*
 * Runs the Transport contract against servers started in-process on 127.0.0.1. Plain FTP, FTP with
 * explicit TLS and SFTP each go through exercise, which takes a fresh temporary tree through a
 * refused login, listings, directory changes, upload, download, rename, delete and close in one
 * fixed order. Two more tests cover FTP falling back to GBK when FEAT offers no UTF8, and SFTP
 * host-key pinning. Results are checked both through the transport and in the server's folder on
 * disk.
 */
package uk.co.velletro.ftpclient

import java.io.ByteArrayInputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.apache.commons.net.ftp.FTPClient
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uk.co.velletro.ftpclient.core.ConnectionConfig
import uk.co.velletro.ftpclient.core.FileSink
import uk.co.velletro.ftpclient.core.LocalSource
import uk.co.velletro.ftpclient.core.Protocol
import uk.co.velletro.ftpclient.core.TransferProgress
import uk.co.velletro.ftpclient.proto.FtpTransport
import uk.co.velletro.ftpclient.proto.SftpTransport
import uk.co.velletro.ftpclient.proto.Transport
import uk.co.velletro.ftpclient.proto.TransportException

/** FtpTransport (plain and explicit TLS) and SftpTransport against real servers on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class TransportTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * 200,000 bytes whose values change along the array, so any dropped, repeated or reordered
     * byte fails assertArrayEquals.
     */
    private val payload = ByteArray(200_000) { (it % 251).toByte() }

    /**
     * The server tree has big.bin and docs at the root, with docs holding inner.txt and an empty
     * folder sub.
     */
    private fun serverTree(): File = tmp.newFolder("home").apply {
        File(this, "docs/sub").mkdirs()
        File(this, "docs/inner.txt").writeText("inner")
        File(this, "big.bin").writeBytes(payload)
    }

    /**
     * Each openInput returns a new stream over the same bytes.
     */
    private fun source(name: String, bytes: ByteArray) = object : LocalSource {
        override val name = name
        override val size = bytes.size.toLong()
        override fun openInput() = ByteArrayInputStream(bytes)
    }

    /**
     * Runs block and returns the TransportException it throws, after checking that its message
     * contains the given text. If block finishes without one the test fails, and any other
     * exception propagates.
     */
    private fun assertFails(message: String, block: suspend () -> Unit): TransportException = runBlocking {
        try {
            block()
            fail("expected: $message")
            // fail already throws; this throw gives the try block the type Nothing, so the whole
            // expression types as TransportException.
            throw AssertionError()
        } catch (e: TransportException) {
            assertTrue(e.message, e.message!!.contains(message))
            e
        }
    }

    /** Every call of the transport contract, against a server serving [home]. */
    private fun exercise(t: Transport, config: ConnectionConfig, home: File) = runBlocking {
        // The refused login must be a CONNECT failure, and the same transport must then connect
        // with the right password.
        val refused = assertFails("") { t.connect(config.copy(password = "wrong")) }
        assertEquals(TransportException.Kind.CONNECT, refused.kind)
        t.connect(config)

        // Sorted by name before indexing, so index 0 is big.bin and index 1 is docs.
        val listing = t.list("/").sortedBy { it.name }
        assertEquals(listOf("big.bin", "docs"), listing.map { it.name })
        assertEquals(payload.size.toLong(), listing[0].size)
        assertFalse(listing[0].isDirectory)
        assertTrue(listing[1].isDirectory)

        // changeDirectory answers with the new absolute folder.
        assertEquals("/docs", t.changeDirectory("docs"))
        assertEquals(listOf("inner.txt", "sub"), t.list("/docs").map { it.name }.sorted())
        // Relative paths resolve against the current folder; the root lists the root from anywhere.
        assertEquals(listOf("inner.txt", "sub"), t.list(".").map { it.name }.sorted())
        assertEquals("/docs/sub", t.changeDirectory("sub"))
        // From /docs/sub, ".." lists /docs.
        assertEquals(listOf("inner.txt", "sub"), t.list("..").map { it.name }.sorted())
        assertEquals(listOf("big.bin", "docs"), t.list("/").map { it.name }.sorted())
        assertEquals("/docs", t.changeDirectory(".."))
        // The error message must name the missing path.
        assertFails("/missing") { t.changeDirectory("/missing") }

        val up = mutableListOf<TransferProgress>()
        t.upload("/docs/new.bin", source("new.bin", payload)) { up += it }
        assertArrayEquals(payload, File(home, "docs/new.bin").readBytes())
        // The last progress report counts every byte.
        assertEquals(payload.size.toLong(), up.last().bytesDone)

        val down = mutableListOf<TransferProgress>()
        // The test never creates local/, so the download has to write into a folder that does not
        // exist yet.
        val target = File(tmp.root, "local/big.bin")
        t.download("/big.bin", FileSink(target)) { down += it }
        assertArrayEquals(payload, target.readBytes())
        // The final progress report carries the file name, with bytes done and total both equal to
        // the payload size.
        assertEquals(TransferProgress("big.bin", payload.size.toLong(), payload.size.toLong()), down.last())

        t.rename("/docs/new.bin", "/docs/renamed.bin")
        assertTrue(File(home, "docs/renamed.bin").exists())
        t.delete("/docs/renamed.bin")
        assertFalse(File(home, "docs/renamed.bin").exists())

        // These relative names resolve against the current folder, /docs, so small.txt lands in
        // docs on the server.
        t.upload("small.txt", source("small.txt", byteArrayOf(1))) {}
        assertTrue(File(home, "docs/small.txt").exists())
        t.rename("small.txt", "moved.txt")
        t.download("moved.txt", FileSink(File(tmp.root, "local/moved.txt"))) {}
        assertArrayEquals(byteArrayOf(1), File(tmp.root, "local/moved.txt").readBytes())
        t.delete("moved.txt")
        // docs is back to its starting contents, showing that rename and delete touched only the
        // uploaded files.
        assertEquals(listOf("inner.txt", "sub"), File(home, "docs").list()!!.sorted())

        t.close()
        // After close, every call fails with "Not connected".
        assertFails("Not connected") { t.list("/") }
    }

    @Test
    fun ftp() {
        val home = serverTree()
        TestFtpServer(home).use {
            exercise(FtpTransport(), ConnectionConfig(Protocol.FTP, "127.0.0.1", it.port, USER, PASSWORD), home)
        }
    }

    @Test
    fun ftpsWithExplicitTls() {
        val home = serverTree()
        TestFtpServer(home, tls = true).use {
            exercise(FtpTransport(), ConnectionConfig(Protocol.FTP, "127.0.0.1", it.port, USER, PASSWORD, useTls = true), home)
        }
    }

    @Test
    fun ftpFallsBackToGbkWithoutUtf8() {
        val home = serverTree()
        TestFtpServer(home, utf8 = false).use {
            val t = FtpTransport()
            runBlocking { t.connect(ConnectionConfig(Protocol.FTP, "127.0.0.1", it.port, USER, PASSWORD)) }
            // Reads FtpTransport's private client field by reflection to see the encoding it
            // chose.
            val client = FtpTransport::class.java.getDeclaredField("client").apply { isAccessible = true }.get(t)
            // With UTF8 missing from FEAT the control encoding is GBK, and listing still returns
            // big.bin and docs.
            assertEquals("GBK", (client as FTPClient).controlEncoding)
            assertEquals(2, runBlocking { t.list("/") }.size)
            t.close()
        }
    }

    @Test
    fun sftp() {
        val home = serverTree()
        TestSftpServer(home).use {
            exercise(SftpTransport(), ConnectionConfig(Protocol.SFTP, "127.0.0.1", it.port, USER, PASSWORD), home)
        }
    }

    @Test
    fun sftpHostKeyMustMatchThePinnedFingerprint() {
        TestSftpServer(serverTree()).use {
            val config = ConnectionConfig(Protocol.SFTP, "127.0.0.1", it.port, USER, PASSWORD)
            val pinned = SftpTransport()
            // Pinned to the server's real fingerprint, the connection succeeds.
            runBlocking { pinned.connect(config.copy(knownHostFingerprint = it.fingerprint)) }
            pinned.close()
            assertFails("SFTP connect failed") {
                // A fingerprint of the same form but different content must be refused with "SFTP
                // connect failed".
                SftpTransport().connect(config.copy(knownHostFingerprint = "SHA256:" + "A".repeat(43)))
            }
        }
    }
}
