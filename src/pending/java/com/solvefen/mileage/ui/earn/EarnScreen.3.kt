/*
 * Renders one earning as a Material card in Jetpack Compose, stacking text lines and then a row of
 * buttons. Helpers such as shiftLine, payStateLine and deliveryLine each return an optional line,
 * and a null result leaves that line out. The card only displays data and holds no state of its
 * own. Every action goes back to the caller through callbacks, and canFinalize decides which
 * callback the third button fires.
 */
package com.solvefen.mileage.ui.earn

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solvefen.mileage.data.db.Earning
import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.repo.confirmedTotal
import com.solvefen.mileage.ui.formatDateTime
import com.solvefen.mileage.ui.formatMoney

// Card for one earning: total, breakdown, shift, delivery, pay state, note and
// its action buttons.
@Composable
private fun EarningCard(
    e: Earning,
    shifts: List<Shift>,
    trips: List<Trip>,
    linkedTripIds: List<Long>,
    duplicate: Boolean,
    onEdit: () -> Unit,
    onDetail: () -> Unit,
    /** Whether this pay can be finalized now. */
    canFinalize: Boolean,
    /** Shown instead of finalizing when this pay can't be finalized yet. */
    onSecondary: () -> Unit,
    onFinalize: () -> Unit
) {
    Card(Modifier.fillMaxWidth()) {
        Column(
            Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The heading uses confirmedTotal(e) rather than any single amount field, followed by
            // the platform name.
            Text("${formatMoney(confirmedTotal(e))} • ${e.platform}", style = MaterialTheme.typography.titleMedium)
            if (duplicate) Text(
                "Possible duplicate — same pay entered twice?",
                color = MaterialTheme.colorScheme.error
            )
            // Keyed on e, so the breakdown is rebuilt only when a different (unequal) earning
            // arrives and is reused across other recompositions.
            val breakdown = remember(e) { payBreakdownParts(e) }
            if (breakdown.isEmpty()) {
                Text("No amounts entered yet")
            } else {
                // Each part shows as its label then its formatted amount, with bullets between
                // parts.
                Text(breakdown.joinToString(" • ") { "${it.label} ${formatMoney(it.amount)}" })
            }
            // A null from shiftLine means no shift text is shown.
            shiftLine(e, shifts)?.let { Text(it) }
            // When the pay was logged, if recorded.
            if (e.loggedAtMs > 0L) {
                Text(
                    "Logged ${formatDateTime(e.loggedAtMs)}",
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // The pending line appears only for positive pendingTips, so zero or a negative value
            // shows nothing.
            if (e.pendingTips > 0) Text("+${formatMoney(e.pendingTips)} pending")
            // Pay state line; shown in the error color when flagged.
            payStateLine(e)?.let { (text, atRisk) ->
                Text(
                    text,
                    color = if (atRisk) {
                        MaterialTheme.colorScheme.error
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    }
                )
            }
            // The trips linked to this pay, when any.
            deliveryLine(e, trips, linkedTripIds)?.let { Text(it) }
            // Blank or whitespace-only notes are hidden.
            if (e.note.isNotBlank()) Text(e.note)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                OutlinedButton(onClick = onEdit) {
                    // When tips are pending this button reads "Finalize" but still calls onEdit,
                    // so two buttons can carry that label at once.
                    Text(if (e.pendingTips > 0) "Finalize" else "Edit")
                }
                OutlinedButton(onClick = onDetail) { Text("Details") }
                // Exactly one third button is shown: a filled Finalize calling onFinalize, or an
                // outlined "Finish day" calling onSecondary.
                if (canFinalize) {
                    Button(onClick = onFinalize) { Text("Finalize") }
                } else {
                    OutlinedButton(onClick = onSecondary) { Text("Finish day") }
                }
            }
        }
    }
}
