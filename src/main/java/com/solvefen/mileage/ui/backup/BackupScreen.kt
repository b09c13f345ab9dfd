/*
 * Draws the backup screen and sends every user action to BackupViewModel. View-model flows decide
 * what is shown: counts, status message, share target, passphrase prompt and whether a remembered
 * passphrase exists. Each system file picker returns a URI to the matching view-model call.
 * Encrypted flows go through a prompt that the view model publishes: PassphraseDialog gathers the
 * input, submitPassphrase checks it, and the characters go back through confirmPassphrase, or
 * cancelPassphrase ends the prompt. A non-null share target opens the system chooser and is then
 * handed back with consumeShare.
 */
package com.solvefen.mileage.ui.backup

import android.content.ClipData
import android.content.Intent
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.solvefen.mileage.backup.BackupCounts
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun BackupScreen(vm: BackupViewModel) {
    // Each collectAsState recomposes the screen when its flow emits. A null counts hides the
    // summary card, a null message hides the status line, and a null prompt keeps the dialog out
    // of composition.
    val counts by vm.counts.collectAsState()
    val message by vm.message.collectAsState()
    val shareTarget by vm.shareTarget.collectAsState()
    val prompt by vm.passphrasePrompt.collectAsState()
    val ctx = LocalContext.current

    // The tab's state is restored, not rebuilt, so the counts are loaded again each time it shows.
    LaunchedEffect(vm) { vm.refresh() }

    // Hand the backup file to the system chooser so the user can email it to themselves.
    LaunchedEffect(shareTarget) {
        // The effect restarts only when shareTarget changes. The null check makes it do nothing
        // while no target is pending.
        shareTarget?.let { target ->
            val send = Intent(Intent.ACTION_SEND).apply {
                type = target.mime
                // The URI goes in EXTRA_STREAM and again as ClipData so that
                // FLAG_GRANT_READ_URI_PERMISSION covers it and the app the user picks can read the
                // file.
                putExtra(Intent.EXTRA_STREAM, target.uri)
                clipData = ClipData.newRawUri("Mileage backup", target.uri)
                putExtra(Intent.EXTRA_SUBJECT, "Mileage backup")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            ctx.startActivity(Intent.createChooser(send, "Email backup to yourself"))
            vm.consumeShare()
        }
    }

    val rememberedAvailable by vm.rememberedAvailable.collectAsState()
    // Typed input goes to confirmPassphrase with the checkbox choice and the context. The
    // fingerprint path gives unlockRemembered a callback that it later calls with the stored
    // characters.
    prompt?.let { p ->
        PassphraseDialog(
            prompt = p,
            canRemember = rememberedAvailable,
            onDismiss = { vm.cancelPassphrase() },
            onSubmit = { chars, remember -> vm.confirmPassphrase(ctx, chars, remember) },
            onUnlock = { onChars -> vm.unlockRemembered(onChars) },
        )
    }

    // Every picker callback gets null when the user backs out, so a view-model call happens only
    // with a chosen URI.
    val exportLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
            if (uri != null) vm.export(ctx, uri)
        }
    val importLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri != null) vm.importBackup(ctx, uri)
        }
    // requestEncryptedExport gets only the URI and no context. The context reaches the view model
    // later, through confirmPassphrase, once the passphrase is entered.
    val exportEncryptedLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/octet-stream")) { uri ->
            if (uri != null) vm.requestEncryptedExport(uri)
        }
    val exportCsvLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
            if (uri != null) vm.exportCsv(ctx, uri)
        }
    val exportPdfLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/pdf")) { uri ->
            if (uri != null) vm.exportPdf(ctx, uri)
        }

    // Scrolling comes before padding in the chain, so the padding scrolls with the content instead
    // of staying fixed around it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Backup", style = MaterialTheme.typography.headlineMedium)
        Text(
            "Everything stays on this phone. No account needed. " +
                "Export a backup file before switching phones.",
        )

        counts?.let { c ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.Top) {
                    Text("Shifts: ${c.shifts}")
                    Text("Trips: ${c.trips}")
                    Text("GPS fixes: ${c.fixes}")
                    Text("History entries: ${c.audits}")
                    Text("Stops: ${c.stops}")
                    Text("Earnings: ${c.earnings}")
                    Text("Vehicle expenses: ${c.expenses}")
                }
            }
        }

        message?.let { Text(it, color = MaterialTheme.colorScheme.primary) }

        Button(
            onClick = {
                val stamp = SimpleDateFormat("yyyyMMdd-HHmm", Locale.US).format(Date())
                exportLauncher.launch("mileage-backup-$stamp.json")
            },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Save backup file (.json)") }

        OutlinedButton(
            onClick = { vm.shareBackup(ctx) },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Email backup to myself, not encrypted (.json)") }
        Text(
            "Opens the share sheet — pick Gmail to send the backup to your own inbox.",
        )

        OutlinedButton(
            onClick = {
                val stamp = SimpleDateFormat("yyyyMMdd-HHmm", Locale.US).format(Date())
                exportEncryptedLauncher.launch("mileage-backup-$stamp.cmbak")
            },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Save backup file, encrypted (.cmbak)") }
        Text("Sealed with a passphrase you type. Safe to email to yourself; the app never stores it.")

        OutlinedButton(
            onClick = { vm.requestEncryptedShare() },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Email backup to myself — encrypted (.cmbak)") }

        // The button appears only while the view model reports a remembered passphrase. After
        // forgetRemembered, the flow decides whether it disappears.
        if (rememberedAvailable) {
            OutlinedButton(
                onClick = { vm.forgetRemembered() },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Forget remembered backup passphrase") }
        }

        OutlinedButton(
            onClick = {
                importLauncher.launch(arrayOf("application/json", "application/octet-stream"))
            },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Restore from backup file (.json/.cmbak)") }
        Text("Restore replaces everything on this phone. End any open shift first.")

        OutlinedButton(
            onClick = {
                val stamp = SimpleDateFormat("yyyyMMdd-HHmm", Locale.US).format(Date())
                exportCsvLauncher.launch("mileage-report-$stamp.zip")
            },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Export CSV (mileage, earnings, expenses)") }
        Text("Mileage log, earnings, expenses, and stops as CSV files for taxes and records.")

        OutlinedButton(
            onClick = {
                val stamp = SimpleDateFormat("yyyyMMdd-HHmm", Locale.US).format(Date())
                exportPdfLauncher.launch("mileage-report-$stamp.pdf")
            },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Export PDF report") }
        Text(
            "Printable summary with mileage log and estimates for taxes and records.",
        )
    }
}

@Composable
private fun PassphraseDialog(
    prompt: PassphrasePrompt,
    canRemember: Boolean,
    onDismiss: () -> Unit,
    onSubmit: (CharArray, Boolean) -> Unit,
    onUnlock: ((CharArray) -> Unit) -> Unit,
) {
    // These remember calls sit inside prompt?.let, so the dialog's state is dropped when the
    // prompt becomes null. Each new prompt starts with empty fields, no error and the checkbox
    // off.
    val first = remember { mutableStateOf("") }
    val second = remember { mutableStateOf("") }
    val rememberChoice = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Every prompt that is not Import counts as an export. Only exports show the confirmation
    // field and the remember checkbox.
    val isExport = prompt !is PassphrasePrompt.Import
    // The typed path checks the first field's text and passes the user's checkbox choice.
    fun submitTyped() = submitPassphrase(isExport, onSubmit, error, second, first, first.value, rememberChoice.value)

    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(if (isExport) "Choose a backup passphrase" else "Enter backup passphrase")
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    if (isExport) {
                        "Only this passphrase opens the file — the app never stores it. " +
                            "Lose it and the backup is unrecoverable."
                    } else {
                        "Type the passphrase this backup was sealed with."
                    },
                )
                OutlinedTextField(
                    value = first.value,
                    onValueChange = { first.value = it; error.value = null },
                    label = { Text("Passphrase") },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    singleLine = true,
                )
                if (isExport) {
                    OutlinedTextField(
                        value = second.value,
                        onValueChange = { second.value = it; error.value = null },
                        label = { Text("Confirm passphrase") },
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                        singleLine = true,
                    )
                    // The remember option appears only on Android Q (API 29) and later. Below
                    // that, rememberChoice stays false and is always submitted as false.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clickable { rememberChoice.value = !rememberChoice.value },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Checkbox(
                                checked = rememberChoice.value,
                                onCheckedChange = { rememberChoice.value = it },
                            )
                            Text("Remember on this phone, fingerprint to reuse")
                        }
                    }
                }
                // Fingerprint path: reuse the remembered passphrase instead of typing it.
                if (canRemember && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    OutlinedButton(
                        onClick = {
                            onUnlock { chars ->
                                val asString = chars.concatToString()
                                // The characters are copied into a String first, and then the
                                // array passed by the view model is zeroed.
                                chars.fill('\u0000')
                                // On export, the remembered passphrase fills both fields, and the
                                // user still seals with the button, with the checkbox value as is.
                                // On import, it is submitted at once with remember set to false,
                                // since it is already stored.
                                if (isExport) {
                                    first.value = asString
                                    second.value = asString
                                } else {
                                    submitPassphrase(isExport, onSubmit, error, second, first, asString, false)
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Unlock with fingerprint") }
                }
                // The error text set by submitPassphrase appears here until the next edit clears
                // it.
                error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(onClick = { submitTyped() }) { Text(if (isExport) "Seal backup" else "Unlock") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

// Validate the passphrase, clear the on-screen fields, and hand the chars on.
// Shared by the typed and fingerprint paths so both get the same length/confirm checks.
private fun submitPassphrase(
    isExport: Boolean,
    onSubmit: (CharArray, Boolean) -> Unit,
    error: MutableState<String?>,
    second: MutableState<String>,
    first: MutableState<String>,
    value: String,
    remember: Boolean,
) {
    // Length is checked first, so a 7-character passphrase shows the length error even if the
    // confirmation also differs. Imports must meet the same 8-character minimum.
    if (value.length < 8) {
        error.value = "Use at least 8 characters."
        return
    }
    // Only exports compare with the confirmation field. Imports never show that field, so its
    // value is ignored.
    if (isExport && value != second.value) {
        error.value = "Passphrases do not match."
        return
    }
    // The fields are cleared only after both checks pass. On an error, the typed text stays so the
    // user can fix it.
    val chars = value.toCharArray()
    first.value = ""
    second.value = ""
    // A new CharArray is handed on, and this function keeps no reference to it. Zeroing it after
    // use is up to the receiver.
    onSubmit(chars, remember)
}
