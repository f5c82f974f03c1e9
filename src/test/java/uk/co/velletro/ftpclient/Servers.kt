/*
 * Starts real FTP and SFTP servers on the loopback address for the transport tests. Each binds a
 * free port, serves a given folder to the single USER/PASSWORD account and stops through close(),
 * so each fits a use block. TestFtpServer can add explicit TLS with a keystore made by the JDK's
 * keytool, or hide UTF8 from FEAT. TestSftpServer exposes its generated host-key fingerprint for
 * pinning tests.
 */
package uk.co.velletro.ftpclient

import java.io.File
import java.net.ServerSocket
import org.apache.ftpserver.FtpServer
import org.apache.ftpserver.FtpServerFactory
import org.apache.ftpserver.command.AbstractCommand
import org.apache.ftpserver.command.CommandFactoryFactory
import org.apache.ftpserver.ftplet.DefaultFtpReply
import org.apache.ftpserver.ftplet.FtpRequest
import org.apache.ftpserver.impl.FtpIoSession
import org.apache.ftpserver.impl.FtpServerContext
import org.apache.ftpserver.listener.ListenerFactory
import org.apache.ftpserver.ssl.SslConfigurationFactory
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory
import org.apache.ftpserver.usermanager.impl.BaseUser
import org.apache.ftpserver.usermanager.impl.WritePermission
import org.apache.sshd.common.keyprovider.KeyPairProvider
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.auth.password.PasswordAuthenticator
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import org.apache.sshd.sftp.server.SftpSubsystemFactory
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory
import uk.co.velletro.ftpclient.proto.AcceptOnFirstUseVerifier

/**
 * The one account both servers accept; PASSWORD also protects the TLS keystore.
 */
const val USER = "user"
const val PASSWORD = "secret"

/**
 * Apache FtpServer on 127.0.0.1 serving [home] to USER; with [tls], explicit TLS on a fresh
 * keystore; without [utf8], a FEAT reply that does not offer UTF8.
 */
class TestFtpServer(home: File, tls: Boolean = false, utf8: Boolean = true) : AutoCloseable {
    /**
     * Binds port 0 to get a free port from the system, closes that socket and hands the number to
     * the listener.
     */
    val port: Int = ServerSocket(0).use { it.localPort }
    private val server: FtpServer

    init {
        val listener = ListenerFactory()
        listener.serverAddress = "127.0.0.1"
        listener.port = port
        if (tls) {
            // The keystore goes in home's parent, outside the served folder, so listings of home
            // never show it.
            val keystore = File(home.parentFile, "ftp.p12")
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            ProcessBuilder(
                keytool, "-genkeypair", "-alias", "ftp", "-keyalg", "RSA", "-keysize", "2048",
                "-storetype", "PKCS12", "-keystore", keystore.path, "-storepass", PASSWORD,
                "-keypass", PASSWORD, "-dname", "CN=localhost", "-validity", "2",
            ).inheritIO().start().waitFor()
            val ssl = SslConfigurationFactory()
            ssl.keystoreFile = keystore
            ssl.keystorePassword = PASSWORD
            listener.sslConfiguration = ssl.createSslConfiguration()
            // Explicit TLS: the client connects in plain text and then upgrades with AUTH TLS.
            listener.isImplicitSsl = false
        }
        val users = PropertiesUserManagerFactory().createUserManager()
        users.save(
            BaseUser().apply {
                name = USER
                password = PASSWORD
                homeDirectory = home.absolutePath
                // WritePermission lets the account upload, rename and delete.
                authorities = listOf(WritePermission())
            },
        )
        val factory = FtpServerFactory()
        factory.addListener("default", listener.createListener())
        factory.userManager = users
        if (!utf8) {
            // A FEAT reply of just "211 End" lists no features, so the client sees no UTF8.
            val feat = object : AbstractCommand() {
                override fun execute(session: FtpIoSession, context: FtpServerContext, request: FtpRequest) {
                    session.resetState()
                    session.write(DefaultFtpReply(211, "End"))
                }
            }
            // Added on top of the factory's default commands, so the other commands still work, as
            // the GBK test's listing shows.
            factory.commandFactory = CommandFactoryFactory().apply { addCommand("FEAT", feat) }.createCommandFactory()
        }
        server = factory.createServer()
        server.start()
    }

    override fun close() = server.stop()
}

/** Apache SSHD with its SFTP subsystem on 127.0.0.1 serving [root] to USER. */
class TestSftpServer(root: File) : AutoCloseable {
    private val server = SshServer.setUpDefaultServer().apply {
        host = "127.0.0.1"
        // Port 0 lets SSHD pick a free port, which port reads back after start.
        port = 0
        keyPairProvider = SimpleGeneratorHostKeyProvider()
        passwordAuthenticator = PasswordAuthenticator { u, p, _ -> u == USER && p == PASSWORD }
        subsystemFactories = listOf(SftpSubsystemFactory())
        // The client's "/" maps to root.
        fileSystemFactory = VirtualFileSystemFactory(root.toPath())
        start()
    }
    val port: Int get() = server.port

    /** The server's real host-key fingerprint, as the client computes it. */
    val fingerprint: String =
        AcceptOnFirstUseVerifier.fingerprint((server.keyPairProvider as KeyPairProvider).loadKeys(null).first().public)

    /**
     * stop(true) stops the server at once instead of waiting for sessions to end.
     */
    override fun close() = server.stop(true)
}
