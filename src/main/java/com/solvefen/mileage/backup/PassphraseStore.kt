package com.solvefen.mileage.backup

import android.content.Context
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.CancellationSignal
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec

/**
 * Remembers the backup passphrase on this device, locked behind fingerprint.
 *
 * The passphrase is sealed with an AES key held in the Android Keystore and unlocked only via
 * [BiometricPrompt] with a crypto object (API 29+). The ciphertext sits in SharedPreferences;
 * it cannot be decrypted without the device's biometric. The key is invalidated when new
 * fingerprints are enrolled.
 */
class PassphraseStore(private val context: Context) {

    /**
     * MODE_PRIVATE keeps the sealed blob readable only by this app; the blob is Base64 of nonce
     * followed by ciphertext.
     */
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    /**
     * Holds at most one live prompt; prompt() cancels the previous one before starting another.
     */
    private var inFlight: CancellationSignal? = null

    /** True if a passphrase has been remembered on this device. */
    fun hasRemembered(): Boolean = prefs.contains(KEY_BLOB)

    /**
     * Drops both the blob and the Keystore key, so the next seal generates a fresh key.
     */
    fun clear() {
        prefs.edit().remove(KEY_BLOB).apply()
        deleteKey()
    }

    /** Cancel any in-progress biometric prompt (lifecycle hook for the UI). */
    fun cancel() {
        inFlight?.cancel()
        inFlight = null
    }

    /** Biometric sealing needs BiometricPrompt.CryptoObject (API 29). */
    fun biometricAllowed(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /** Seal [passphrase] behind fingerprint so future backup operations can use it. The passphrase
     *  is zeroed once the authenticated encryption has been attempted. */
    fun seal(passphrase: CharArray, onDone: () -> Unit, onError: (String) -> Unit) {
        // Encrypt ciphers are made before the prompt because the Keystore only releases a
        // key-bound cipher through authentication.
        val cipher = try {
            encryptCipher()
        } catch (e: KeyPermanentlyInvalidatedException) {
            // A new fingerprint was enrolled since the key was made; dropping it lets the next try
            // make a fresh one.
            clear()
            onError("Fingerprints changed — try again."); return
        } catch (e: Exception) {
            onError("Could not ready the phone's key store."); return
        }
        prompt(
            title = "Remember backup passphrase",
            subtitle = "Confirm your fingerprint to store it on this phone",
            cipher = cipher,
            onAuthenticated = { authed ->
                try {
                    // The temporary String and byte copies are not wiped; only the caller's array
                    // is zeroed in finally.
                    val ciphertext = authed.doFinal(passphrase.concatToString().toByteArray(Charsets.UTF_8))
                    prefs.edit()
                        .putString(KEY_BLOB, Base64.encodeToString(authed.iv + ciphertext, Base64.NO_WRAP))
                        .apply()
                    onDone()
                } catch (e: Exception) {
                    onError("Could not store the passphrase.")
                } finally {
                    // Runs on success and on failure, so the passphrase array is blank after any
                    // authenticated attempt; it is not wiped when the prompt errors or the cipher
                    // cannot be made.
                    passphrase.fill('\u0000')
                }
            },
            onError = onError,
        )
    }

    /** Unlock the remembered passphrase behind fingerprint, handing back a fresh [CharArray] so
     *  the caller can wipe it when finished. */
    fun unlock(onChars: (CharArray) -> Unit, onError: (String) -> Unit) {
        val blob = try {
            // A missing blob reports an error and returns before any Keystore work.
            Base64.decode(prefs.getString(KEY_BLOB, null) ?: run {
                onError("No passphrase is remembered on this phone."); return
            }, Base64.NO_WRAP)
        } catch (e: Exception) {
            onError("The remembered passphrase is damaged."); return
        }
        val cipher = try {
            decryptCipher(blob)
        } catch (e: KeyPermanentlyInvalidatedException) {
            // A new fingerprint was enrolled since sealing, so the key is no longer usable.
            clear()
            onError("Fingerprints changed — type the passphrase instead."); return
        } catch (e: Exception) {
            onError("Could not ready the phone's key store."); return
        }
        prompt(
            title = "Unlock backup passphrase",
            subtitle = "Confirm your fingerprint",
            cipher = cipher,
            onAuthenticated = { authed ->
                try {
                    // Skips the 12-byte nonce; GCM checks the tag, so a changed blob fails here
                    // rather than yielding wrong text.
                    val plain = authed.doFinal(blob.copyOfRange(GCM_NONCE_BYTES, blob.size))
                    // Hands over a fresh array that the caller owns and should wipe.
                    onChars(String(plain, Charsets.UTF_8).toCharArray())
                } catch (e: Exception) {
                    onError("Could not unlock the remembered passphrase.")
                }
            },
            onError = onError,
        )
    }

    // --- Biometric prompt with a crypto object ---------------------------------

    private fun prompt(
        title: String,
        subtitle: String,
        cipher: Cipher,
        onAuthenticated: (Cipher) -> Unit,
        onError: (String) -> Unit,
    ) {
        // Only one prompt may be outstanding; a second seal or unlock cancels the first, which
        // reports a cancel error.
        cancel()
        val signal = CancellationSignal().also { inFlight = it }
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                inFlight = null
                // A user or system cancel is not a real failure; it is reported with an empty message.
                if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED ||
                    errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED
                ) {
                    // An empty message means a cancel, so callers can stay silent instead of
                    // showing an error.
                    onError("")
                } else {
                    onError(friendlyError(errorCode, errString))
                }
            }
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                inFlight = null
                // Only the cipher returned by the authenticated result is usable; a missing crypto
                // object counts as failure.
                val authedCipher = result.cryptoObject?.cipher
                if (authedCipher == null) onError("Fingerprint check failed.") else onAuthenticated(authedCipher)
            }
            // A single bad read is not final, so nothing is reported and the prompt stays open.
            override fun onAuthenticationFailed() { /* transient bad read; the system reprompts */ }
        }
        try {
            BiometricPrompt.Builder(context)
                .setTitle(title)
                .setSubtitle(subtitle)
                // Tapping Cancel calls only this listener, not the callback, so the cancel is reported here.
                .setNegativeButton("Cancel", context.mainExecutor) { _, _ -> inFlight = null; onError("") }
                .build()
                .authenticate(BiometricPrompt.CryptoObject(cipher), signal, context.mainExecutor, callback)
        } catch (e: Exception) {
            // If the prompt cannot be shown, no callback will come, so the signal is dropped here.
            inFlight = null
            // -1 matches no known code, so the exception message is used, or a generic text if it
            // is blank.
            onError(friendlyError(-1, e.message ?: ""))
        }
    }

    private fun friendlyError(code: Int, raw: CharSequence): String = when (code) {
        BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT,
        BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT ->
            "Too many fingerprint attempts — type the passphrase instead."
        BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE,
        BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT ->
            "Fingerprint is unavailable right now — type the passphrase instead."
        BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS ->
            "No fingerprint is enrolled on this phone — type the passphrase instead."
        else -> raw.toString().ifBlank { "Fingerprint check failed." }
    }

    // --- Keystore -------------------------------------------------------------

    private fun keyStore(): KeyStore = KeyStore.getInstance(KEYSTORE).apply { load(null) }

    private fun ensureKey() {
        // Reuses an existing key so blobs sealed earlier stay decryptable.
        if (keyStore().containsAlias(KEY_ALIAS)) return
        val spec = KeyGenParameterSpec.Builder(
            KEY_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setUserAuthenticationRequired(true)
            // Enrolling a new fingerprint destroys the key.
            .setInvalidatedByBiometricEnrollment(true)
            .build()
        KeyGenerator.getInstance(KEY_ALGORITHM, KEYSTORE).apply { init(spec) }.generateKey()
    }

    private fun deleteKey() {
        try {
            val ks = keyStore()
            if (ks.containsAlias(KEY_ALIAS)) ks.deleteEntry(KEY_ALIAS)
        } catch (_: Exception) { /* nothing to delete */ }
    }

    private fun encryptCipher(): Cipher {
        ensureKey()
        val key = keyStore().getKey(KEY_ALIAS, null)
        return Cipher.getInstance(TRANSFORM).apply { init(Cipher.ENCRYPT_MODE, key) }
    }

    private fun decryptCipher(blob: ByteArray): Cipher {
        ensureKey()
        // A blob no longer than the nonce has no ciphertext or tag and is rejected before key use.
        require(blob.size > GCM_NONCE_BYTES) { "short blob" }
        val key = keyStore().getKey(KEY_ALIAS, null)
        return Cipher.getInstance(TRANSFORM).apply {
            // The nonce is read from the first 12 bytes of the blob; the tag is 128 bits.
            init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(GCM_TAG_BITS, blob, 0, GCM_NONCE_BYTES))
        }
    }

    companion object {
        private const val PREFS = "backup_crypto"
        private const val KEY_BLOB = "remembered_passphrase"
        /**
         * Changing the alias orphans existing keys and makes remembered passphrases unreadable.
         */
        private const val KEY_ALIAS = "mileage_backup_passphrase_v1"
        private const val KEYSTORE = "AndroidKeyStore"
        private const val KEY_ALGORITHM = KeyProperties.KEY_ALGORITHM_AES
        private const val TRANSFORM = "AES/GCM/NoPadding"
        private const val GCM_TAG_BITS = 128
        private const val GCM_NONCE_BYTES = 12
    }
}
