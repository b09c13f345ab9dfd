package com.solvefen.mileage.backup

import java.security.SecureRandom
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Passphrase encryption for `.cmbak` backups.
 *
 * Layout: magic "CMBK", version byte, 16-byte salt, 12-byte nonce, then AES-256-GCM ciphertext
 * with its 16-byte tag. The key comes from PBKDF2WithHmacSHA256 over the passphrase and salt; the
 * whole header is the associated data, so a changed header fails authentication too.
 */
object BackupCrypto {

    /** Not a file this object wrote: bad magic, unknown version, or too short. */
    class InvalidFileException(message: String) : Exception(message)

    /** The file is ours but does not authenticate with the given passphrase. */
    class BadPassphraseException : Exception("Wrong passphrase")

    private val MAGIC = byteArrayOf('C'.code.toByte(), 'M'.code.toByte(), 'B'.code.toByte(), 'K'.code.toByte())
    private const val VERSION: Byte = 1
    private const val SALT_BYTES = 16
    private const val NONCE_BYTES = 12
    private const val TAG_BITS = 128
    private const val KEY_BITS = 256
    private const val ITERATIONS = 310_000
    private val HEADER_BYTES = MAGIC.size + 1 + SALT_BYTES + NONCE_BYTES

    private val random = SecureRandom()

    /** True when [bytes] start with this format's magic (plain backups start with `{`). */
    fun isEncrypted(bytes: ByteArray): Boolean =
        bytes.size >= MAGIC.size && MAGIC.indices.all { bytes[it] == MAGIC[it] }

    /** Encrypts [plaintext] under [passphrase]; the caller's arrays are left as they are. */
    fun encrypt(plaintext: ByteArray, passphrase: CharArray): ByteArray {
        val salt = ByteArray(SALT_BYTES).also { random.nextBytes(it) }
        val nonce = ByteArray(NONCE_BYTES).also { random.nextBytes(it) }
        val header = MAGIC + byteArrayOf(VERSION) + salt + nonce
        val cipher = cipher(Cipher.ENCRYPT_MODE, passphrase, salt, nonce)
        cipher.updateAAD(header)
        return header + cipher.doFinal(plaintext)
    }

    /**
     * Decrypts what [encrypt] wrote. Throws [InvalidFileException] when [data] is not in this
     * format and [BadPassphraseException] when it does not authenticate.
     */
    fun decrypt(data: ByteArray, passphrase: CharArray): ByteArray {
        if (!isEncrypted(data)) throw InvalidFileException("Not an encrypted backup")
        if (data.size < HEADER_BYTES + TAG_BITS / 8) throw InvalidFileException("Truncated backup")
        if (data[MAGIC.size] != VERSION) throw InvalidFileException("Unknown backup version ${data[MAGIC.size]}")
        val saltAt = MAGIC.size + 1
        val salt = data.copyOfRange(saltAt, saltAt + SALT_BYTES)
        val nonce = data.copyOfRange(saltAt + SALT_BYTES, HEADER_BYTES)
        val cipher = cipher(Cipher.DECRYPT_MODE, passphrase, salt, nonce)
        cipher.updateAAD(data, 0, HEADER_BYTES)
        return try {
            cipher.doFinal(data, HEADER_BYTES, data.size - HEADER_BYTES)
        } catch (e: AEADBadTagException) {
            throw BadPassphraseException()
        }
    }

    private fun cipher(mode: Int, passphrase: CharArray, salt: ByteArray, nonce: ByteArray): Cipher {
        // PBEKeySpec copies the passphrase; its copy is cleared here, the caller's is not touched.
        val spec = PBEKeySpec(passphrase, salt, ITERATIONS, KEY_BITS)
        val keyBytes = try {
            SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
        } finally {
            spec.clearPassword()
        }
        return Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(mode, SecretKeySpec(keyBytes, "AES"), GCMParameterSpec(TAG_BITS, nonce))
            keyBytes.fill(0)
        }
    }
}
