/*
 * Immutable connection settings; TLS is off and no host fingerprint is stored unless given.
 */
package uk.co.velletro.ftpclient.core

data class ConnectionConfig(
    val protocol: Protocol,
    val host: String,
    val port: Int,
    val username: String,
    val password: String,
    val useTls: Boolean = false,
    val knownHostFingerprint: String? = null,
)
