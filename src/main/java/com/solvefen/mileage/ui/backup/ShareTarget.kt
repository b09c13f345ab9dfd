package com.solvefen.mileage.ui.backup

import android.net.Uri
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A file to hand to the system share sheet, with its MIME type. */
data class ShareTarget(val uri: Uri, val mime: String)

/** File name of a shared backup, like the saved ones: `mileage-backup-yyyyMMdd-HHmm.json` or `.cmbak`. */
fun shareBackupName(nowMs: Long, encrypted: Boolean = false): String {
    val stamp = SimpleDateFormat("yyyyMMdd-HHmm", Locale.US).format(Date(nowMs))
    return "mileage-backup-$stamp.${if (encrypted) "cmbak" else "json"}"
}
