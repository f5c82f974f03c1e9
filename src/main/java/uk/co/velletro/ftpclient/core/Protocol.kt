package uk.co.velletro.ftpclient.core

/** The transfer protocols; FTP also covers FTPS (explicit TLS). Stored by [name]. */
enum class Protocol { FTP, SFTP }
