/*
 * Runs the backup screen's file work: plain JSON, CSV ZIP and PDF exports, passphrase-encrypted
 * export, share and import, and the dashboard counts. Each operation launches in viewModelScope
 * and reports its result or error by writing a line into message. Encrypted work has two steps: a
 * request method, or importBackup on an encrypted file, sets passphrasePrompt, and
 * confirmPassphrase later takes that prompt and runs the matching action. shareTarget and message
 * stay set until the UI calls consumeShare or clearMessage. A passphrase can be remembered only on
 * API 29 and up, and only when PassphraseStore allows biometrics.
 */
package com.solvefen.mileage.ui.backup

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solvefen.mileage.BuildConfig
import com.solvefen.mileage.backup.BackupCounts
import com.solvefen.mileage.backup.BackupCrypto
import com.solvefen.mileage.backup.BackupManager
import com.solvefen.mileage.backup.PassphraseStore
import com.solvefen.mileage.data.repo.SettingsStore
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Drives backup/import file I/O: the dashboard counts and JSON
 * export/import. Streams go through the app's ContentResolver; reads
 * validate via [BackupManager].
 */
class BackupViewModel(
    private val backup: BackupManager,
    private val settingsStore: SettingsStore,
    private val passphrases: PassphraseStore,
) : ViewModel() {
    /**
     * Stays null until the first backup.counts() call started by refresh finishes.
     */
    val counts = MutableStateFlow<BackupCounts?>(null)
    /**
     * Each operation overwrites this line, and confirmPassphrase may append a remember note to it.
     */
    val message = MutableStateFlow<String?>(null) // one-shot feedback line

    /** One-shot system-share event (emailing a backup to yourself). */
    val shareTarget = MutableStateFlow<ShareTarget?>(null)

    /** One-shot encrypted export/import sheet. */
    val passphrasePrompt = MutableStateFlow<PassphrasePrompt?>(null)
    /** Whether a remembered passphrase can be unlocked. */
    val rememberedAvailable = MutableStateFlow(false)

    init {
        // Starts loading counts at once, so the dashboard does not wait for a UI call.
        refresh()
    }

    /**
     * Calls can overlap, and whichever coroutine finishes last sets counts.
     */
    fun refresh() {
        viewModelScope.launch { counts.value = backup.counts() }
    }

    fun export(context: Context, uri: Uri) {
        viewModelScope.launch {
            try {
                // Mode "wt" truncates an existing target, so a shorter backup leaves no old bytes
                // behind; !! turns a null stream into an exception that the catch reports.
                val out = context.contentResolver.openOutputStream(uri, "wt")!!
                out.use {
                    val result = backup.export(it)
                    // The message is set before the stream closes, so if close throws, the catch
                    // replaces it with the failure text.
                    message.value = "Exported ${result.trips} trips, ${result.fixes} fixes."
                }
            } catch (e: Exception) {
                message.value = "Export failed: ${e.message}"
            }
        }
    }

    /** Exports a ZIP of CSV files. */
    fun exportCsv(context: Context, uri: Uri) {
        viewModelScope.launch {
            try {
                val out = context.contentResolver.openOutputStream(uri, "wt")!!
                out.use {
                    val result = backup.exportCsvZip(it)
                    message.value = "Exported ${result.trips} trips, ${result.earnings} " +
                        "earnings, ${result.expenses} expenses, ${result.stops} stops."
                }
            } catch (e: Exception) {
                message.value = "CSV export failed: ${e.message}"
            }
        }
    }

    /** Exports a PDF report using the current settings. */
    fun exportPdf(context: Context, uri: Uri) {
        viewModelScope.launch {
            try {
                // first() takes a single snapshot of the current settings instead of collecting
                // updates.
                val settings = settingsStore.settings.first()
                val appVersion = BuildConfig.VERSION_NAME
                context.contentResolver.openOutputStream(uri, "wt")!!.use {
                    val result = backup.exportPdf(it, settings, appVersion)
                    message.value = "Exported PDF report: ${result.shifts} shifts, ${result.trips} trips."
                }
            } catch (e: Exception) {
                message.value = "PDF export failed: ${e.message}"
            }
        }
    }

    /**
     * Writes a plain JSON backup into app cache (clearing earlier share files)
     * and hands it to the system share sheet through the app's FileProvider.
     */
    fun shareBackup(context: Context) {
        viewModelScope.launch {
            try {
                val dir = File(context.cacheDir, "share").apply { mkdirs() }
                // Deletes earlier share files so the cache holds only the newest one; listFiles
                // returns null if the directory is missing, and then nothing is deleted.
                dir.listFiles()?.forEach { it.delete() }
                val file = File(dir, shareBackupName(System.currentTimeMillis()))
                FileOutputStream(file).use { backup.export(it) }
                // This authority must match the one the app's FileProvider is registered under, or
                // getUriForFile throws and the catch reports a share failure.
                val authority = "${context.packageName}.provider"
                val uri = FileProvider.getUriForFile(context, authority, file)
                message.value =
                    "Backup ready — pick your email app to send it to yourself."
                // The UI watches this event to open the share sheet, and it stays set until
                // consumeShare clears it.
                shareTarget.value = ShareTarget(uri, "application/json")
            } catch (e: Exception) {
                message.value = "Share failed: ${e.message}"
            }
        }
    }

    /**
     * Clears the event so that a collector does not act on the same target twice.
     */
    fun consumeShare() {
        shareTarget.value = null
    }

    /** Export → prompt for a passphrase before anything is encrypted. */
    fun requestEncryptedExport(uri: Uri) {
        // The flag is updated first, so the prompt shows the remember option correctly.
        refreshRemembered()
        passphrasePrompt.value = PassphrasePrompt.Export(uri)
    }

    /** "Send backup to my email" — same prompt, then an email attachment. */
    fun requestEncryptedShare() {
        refreshRemembered()
        passphrasePrompt.value = PassphrasePrompt.Share
    }

    /** Abandons the active prompt; the remembered passphrase is kept. */
    fun cancelPassphrase() {
        passphrases.cancel()
        passphrasePrompt.value = null
    }

    fun refreshRemembered() {
        // Both checks must pass; if either fails, the remembered option stays hidden.
        rememberedAvailable.value = passphrases.biometricAllowed() && passphrases.hasRemembered()
    }

    fun forgetRemembered() {
        // The flag is recomputed from the store after clearing rather than set directly.
        passphrases.clear()
        refreshRemembered()
        message.value = "Forgot the remembered passphrase."
    }

    /** Unlocks the remembered passphrase and hands its chars to [onChars]. */
    fun unlockRemembered(onChars: (CharArray) -> Unit) {
        // Below Android 10 this returns without calling onChars, so the caller gets no callback at
        // all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
        unlockRemembered29(onChars)
    }

    /**
     * Both callbacks refresh the flag; an empty error reason leaves message unchanged.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun unlockRemembered29(onChars: (CharArray) -> Unit) =
        passphrases.unlock(
            onChars = {
                refreshRemembered()
                onChars(it)
            },
            onError = { reason ->
                if (reason.isNotEmpty()) message.value = reason
                refreshRemembered()
            },
        )

    /**
     * Passphrase entered. Runs the matching operation — export streams the
     * encrypted file, share writes it to app cache and hands it to the system
     * share sheet, import restores it. The char array is wiped in a finally.
     */
    fun confirmPassphrase(
        context: Context,
        passphrase: CharArray,
        remember: Boolean = false,
    ) {
        // The prompt is read and cleared before the launch, so a second confirm returns here while
        // the first one is still running.
        val action = passphrasePrompt.value ?: return
        passphrasePrompt.value = null
        viewModelScope.launch {
            try {
                // Remembering applies only to export and share on API 29 and up; an import never
                // seals the passphrase.
                val tryRemember = remember &&
                    action !is PassphrasePrompt.Import &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                // seal gets its own copy, so zeroing passphrase in the finally does not touch the
                // chars seal received. Sealing is awaited before the export, and a sealing failure
                // does not stop the export.
                val rememberError = if (tryRemember) sealRemembered29(passphrase.copyOf()) else null
                when (action) {
                    is PassphrasePrompt.Export -> {
                        // The same truncate-and-!! pattern as the plain export.
                        val out = context.contentResolver.openOutputStream(action.uri, "wt")!!
                        out.use {
                            val result = backup.exportEncrypted(it, passphrase)
                            message.value = "Exported encrypted backup: ${result.trips} trips, " +
                                "${result.fixes} fixes."
                        }
                    }
                    is PassphrasePrompt.Share -> {
                        val dir = File(context.cacheDir, "share").apply { mkdirs() }
                        dir.listFiles()?.forEach { it.delete() }
                        val file = File(dir, shareBackupName(System.currentTimeMillis(), encrypted = true))
                        FileOutputStream(file).use { backup.exportEncrypted(it, passphrase) }
                        val authority = "${context.packageName}.provider"
                        val uri = FileProvider.getUriForFile(context, authority, file)
                        message.value = "Encrypted backup ready — email it to yourself."
                        // The encrypted file is sent as a generic binary type, not as JSON.
                        shareTarget.value = ShareTarget(uri, "application/octet-stream")
                    }
                    is PassphrasePrompt.Import -> doImport(context, action.uri, passphrase)
                }
                // Example: an export of 3 trips and 10 fixes with remember set yields "Exported
                // encrypted backup: 3 trips, 10 fixes. Remembered on this phone." An empty reason
                // from seal is not null, so the first branch is skipped, isNullOrEmpty is true,
                // and nothing is appended.
                if (tryRemember && rememberError == null) {
                    message.value = (message.value ?: "") + " Remembered on this phone."
                } else if (!rememberError.isNullOrEmpty()) {
                    message.value = (message.value ?: "") + " (Not remembered: $rememberError)"
                }
            } catch (e: BackupCrypto.BadPassphraseException) {
                // doImport catches this exception itself, so an import never reaches this handler.
                message.value = "Wrong passphrase — nothing was restored."
            } catch (e: Exception) {
                message.value = "Encrypted backup failed: ${e.message}"
            } finally {
                // Zeroes the caller's array on every outcome, so the caller must not reuse it
                // after calling confirm.
                passphrase.fill('\u0000')
            }
        }
    }

    /** Seals the passphrase for later unlock; returns a reason only on failure. */
    @RequiresApi(Build.VERSION_CODES.Q)
    private suspend fun sealRemembered29(chars: CharArray): String? {
        // Turns the store's callbacks into a suspend call: success resumes with null and failure
        // resumes with a reason. Cancelling the coroutine cancels the store's pending work.
        val reason = suspendCancellableCoroutine<String?> { cont ->
            cont.invokeOnCancellation { passphrases.cancel() }
            passphrases.seal(chars, { cont.resume(null) }, { cont.resume(it) })
        }
        // The flag is refreshed whether sealing succeeded or failed.
        refreshRemembered()
        return reason
    }

    /**
     * Reads the picked file once. Encrypted → open the passphrase prompt;
     * anything else is restored directly.
     */
    fun importBackup(context: Context, uri: Uri) {
        viewModelScope.launch {
            try {
                // doImport opens the uri again instead of reusing these bytes, so read access to
                // the uri must still hold when confirmPassphrase runs.
                val bytes = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
                if (BackupCrypto.isEncrypted(bytes)) {
                    refreshRemembered()
                    passphrasePrompt.value = PassphrasePrompt.Import(uri)
                    message.value =
                        "This backup is encrypted — enter the passphrase to restore it."
                    // Stops here; the restore goes on in confirmPassphrase with the Import prompt.
                    return@launch
                }
                // A null passphrase selects the plain import path.
                doImport(context, uri, null)
            } catch (e: Exception) {
                message.value = "Import failed: ${e.message}"
            }
        }
    }

    /**
     * Shared by plain and encrypted restores, it catches its own failures, so its callers never
     * see an exception from it.
     */
    private suspend fun doImport(context: Context, uri: Uri, passphrase: CharArray?) {
        try {
            context.contentResolver.openInputStream(uri)!!
                .use { input ->
                    val result =
                        if (passphrase == null) backup.import(input)
                        else backup.importEncrypted(input, passphrase)
                    // Each ImportResult case maps to its own feedback line; only Done reports
                    // counts.
                    message.value = when (result) {
                        is BackupManager.ImportResult.Done ->
                            "Restored ${result.counts.trips} trips, ${result.counts.fixes} fixes."
                        BackupManager.ImportResult.InvalidFile ->
                            "That file is not a valid mileage backup."
                        BackupManager.ImportResult.ShiftOpen ->
                            "End the open shift before restoring."
                    }
                }
            // Runs after any result that did not throw, including InvalidFile and ShiftOpen.
            refresh()
        } catch (e: BackupCrypto.BadPassphraseException) {
            message.value = "Wrong passphrase — nothing was restored."
        } catch (e: Exception) {
            message.value = "Import failed: ${e.message}"
        }
    }

    /**
     * The UI calls this after showing the line, so the same feedback is not shown again.
     */
    fun clearMessage() {
        message.value = null
    }
}
