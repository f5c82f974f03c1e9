package uk.co.velletro.ftpclient.proto

import java.net.SocketAddress
import java.security.MessageDigest
import java.security.PublicKey
import java.util.Base64

import org.apache.sshd.client.keyverifier.ServerKeyVerifier
import org.apache.sshd.client.session.ClientSession

/**
 * Stable SSH fingerprint verification. If [expectedFingerprint] is set the
 * key must match it (reject otherwise). If it is null or blank, the
 * fingerprint is reported to [onFirstSeen] for trust-on-first-use pinning
 * and accepted.
 *
 * NOTE: when expectedFingerprint is null the first connection is accepted
 * without prior verification (TOFU).
 */
class AcceptOnFirstUseVerifier(
    private val expectedFingerprint: String?,
    private val onFirstSeen: (String) -> Unit = {},
) : ServerKeyVerifier {

    override fun verifyServerKey(session: ClientSession, remoteAddress: SocketAddress, serverKey: PublicKey): Boolean {
        val fp = fingerprint(serverKey)
        if (!expectedFingerprint.isNullOrBlank()) {
            // A set fingerprint must match exactly; a mismatch rejects the key and never falls
            // back to first-use acceptance.
            return constantTimeEquals(fp, expectedFingerprint)
        }
        onFirstSeen(fp) // TOFU: report for out-of-band pinning
        return true
    }

    companion object {
        fun fingerprint(key: PublicKey): String {
            // Hashes the encoded key bytes; the result is "SHA256:" plus unpadded Base64, which is
            // 43 characters for the 32-byte digest.
            val bytes = MessageDigest.getInstance("SHA-256").digest(key.encoded)
            return "SHA256:" + Base64.getEncoder().withoutPadding().encodeToString(bytes)
        }

        private fun constantTimeEquals(a: String, b: String): Boolean {
            if (a.length != b.length) return false
            var diff = 0
            // OR-ing each XOR keeps scanning after a mismatch, so once lengths match the loop
            // always visits every character.
            for (i in a.indices) diff = diff or (a[i].code xor b[i].code)
            return diff == 0
        }
    }
}
