/*
 * At startup, creates an ssh folder in private app storage and makes the SSH library resolve the
 * user home folder there.
 */
package uk.co.velletro.ftpclient

import android.app.Application
import java.io.File
import org.apache.sshd.common.util.io.PathUtils

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        val home = File(filesDir, "ssh").apply { mkdirs() }
        PathUtils.setUserHomeFolderResolver { home.toPath() }
    }
}
