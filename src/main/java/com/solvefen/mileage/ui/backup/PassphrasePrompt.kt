package com.solvefen.mileage.ui.backup

import android.net.Uri

/** What the passphrase dialog is for; the view model runs it once the passphrase is confirmed. */
sealed class PassphrasePrompt {
    /** Save an encrypted backup to the picked document. */
    data class Export(val uri: Uri) : PassphrasePrompt()

    /** Write an encrypted backup to the share folder and open the share sheet. */
    data object Share : PassphrasePrompt()

    /** Restore the picked encrypted backup. */
    data class Import(val uri: Uri) : PassphrasePrompt()
}
