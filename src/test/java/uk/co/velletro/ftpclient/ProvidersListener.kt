package uk.co.velletro.ftpclient

import java.nio.file.spi.FileSystemProvider
import org.junit.runner.notification.RunListener

/**
 * Loads the installed file-system providers (sshd-sftp registers one) before any test, so that
 * Robolectric's sandbox never loads them through its own class loader and breaks the JVM.
 */
class ProvidersListener : RunListener() {
    init {
        FileSystemProvider.installedProviders()
    }
}
