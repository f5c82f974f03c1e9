/*
 * Exception tagged with a Kind classifying the failure, defaulting to IO.
 */
package uk.co.velletro.ftpclient.proto

/** Typed protocol failure. */
class TransportException(
    message: String,
    cause: Throwable? = null,
    val kind: Kind = Kind.IO,
) : Exception(message, cause) {
    enum class Kind { CONNECT, PATH, IO, CANCELLED, HOST_KEY }
}
