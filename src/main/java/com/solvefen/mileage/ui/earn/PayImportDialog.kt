/*
 * Lets the user review amounts read from a screen capture, assign each one to a pay field, and
 * then save the result. PayImportDialog seeds one assignment per candidate from its suggested
 * field and holds them in Compose state. It recomputes the totals through sumPayFields on every
 * recomposition, so each chip tap that rewrites an assignment refreshes the summary card. Only the
 * confirm button passes the current totals to onSave, while Cancel and outside dismissal call
 * onDismiss.
 */
package com.solvefen.mileage.ui.earn

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solvefen.mileage.domain.PayCandidate
import com.solvefen.mileage.domain.PayField
import com.solvefen.mileage.ui.formatMoney

/**
 * Pure helper: given the candidates and a parallel list of field
 * assignments (index-aligned with [candidates]), derive the [PayImportTotals] the
 * caller will eventually save.
 *
 * Rules: sum OFFERED-assigned values as offered (null if none assigned);
 * sum BASE-assigned values into base; sum TIPS-assigned values into tips; skip
 * SKIP-assigned. No double-count (never BASE+OFFERED). Never writes anything.
 */
fun sumPayFields(candidates: List<PayCandidate>, assignments: List<PayField>): PayImportTotals {
    // offered starts as null so that "nothing assigned to Offered" differs from a sum of zero, and
    // the first OFFERED value turns null into 0.0 before adding. For example, values 8.0 and 2.5
    // assigned OFFERED and TIPS give offered 8.0, base 0.0 and tips 2.5.
    var offered: Double? = null
    var base = 0.0
    var tips = 0.0
    // Only indices present in both lists are summed, so mismatched sizes drop the extra entries
    // instead of throwing. For example, 3 candidates with 2 assignments sums just the first 2.
    val n = candidates.size.coerceAtMost(assignments.size)
    for (i in 0 until n) {
        when (assignments[i]) {
            PayField.OFFERED -> offered = (offered ?: 0.0) + candidates[i].value
            PayField.BASE -> base += candidates[i].value
            PayField.TIPS -> tips += candidates[i].value
            PayField.SKIP -> Unit
        }
    }
    return PayImportTotals(offered = offered, base = base, tips = tips)
}

/**
 * The when is exhaustive, so a new PayField constant fails to compile here until it gets a label.
 */
private fun chipLabel(f: PayField): String = when (f) {
    PayField.OFFERED -> "Offered"
    PayField.BASE -> "Base"
    PayField.TIPS -> "Tips"
    PayField.SKIP -> "Skip"
}

/**
 * Reviewed import: the user assigns each candidate amount to Offered, Base,
 * Tips or Skip. The initial assignment comes from each candidate's suggested
 * field; nothing is saved until the confirm button is pressed.
 *
 * - An optional warning header and any warnings are shown above the totals.
 */
@Composable
fun PayImportDialog(
    candidates: List<PayCandidate>,
    warnings: List<String>,
    showWarningHeader: Boolean,
    onSave: (PayImportTotals) -> Unit,
    onDismiss: () -> Unit,
) {
    // Field assignment per candidate; seeded from each candidate's suggested field.
    val assignments = remember(candidates) {
        // Keyed on candidates, so a different candidate list discards the user's choices and
        // reseeds from the suggestions. The spread into a snapshot list makes each element write
        // trigger recomposition, and the list starts with exactly one entry per candidate.
        mutableStateListOf(*candidates.map { it.suggested }.toTypedArray())
    }
    // This is deliberately not remembered, because reading the snapshot list here makes every chip
    // change recompute the totals. The confirm lambda captures the value from the latest
    // composition.
    val totals = sumPayFields(candidates, assignments)
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onSave(totals) }) { Text("Save to day") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
        title = { Text("Review on-screen amounts") },
        text = {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The fixed OCR caution item is added only when the flag is set, and each warning
                // string then becomes its own item after it.
                if (showWarningHeader) {
                    item {
                        Text(
                            "OCR is unreliable on this app's UI - verify each value " +
                                "matches the screen capture before saving.",
                            color = MaterialTheme.colorScheme.error,
                        )
                    }
                }
                for (w in warnings) {
                    item {
                        Text(w, color = MaterialTheme.colorScheme.error)
                    }
                }
                item {
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                            Text("This import", style = MaterialTheme.typography.titleMedium)
                            // The local copy lets the null check smart-cast the nullable offered
                            // to Double for formatMoney.
                            val off = totals.offered
                            Text("Offered: ${if (off == null) "unknown" else off.formatMoney()}")
                            Text("Base: ${totals.base.formatMoney()} • Tips: ${totals.tips.formatMoney()}")
                            // The confirmed total is base plus tips and leaves offered out. For
                            // example, offered 8.0, base 6.0 and tips 2.5 show a confirmed 8.5.
                            Text("Confirmed total: ${(totals.base + totals.tips).formatMoney()}")
                        }
                    }
                }
                // i indexes both candidates and assignments, which relies on the two lists having
                // been seeded at the same size.
                itemsIndexed(candidates) { i, c ->
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(c.value.formatMoney(), style = MaterialTheme.typography.titleMedium)
                            Text(
                                c.line,
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            // The row scrolls horizontally so chips wider than the dialog stay
                            // reachable.
                            Row(
                                Modifier
                                    .horizontalScroll(rememberScrollState())
                                    .padding(top = 2.dp),
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                            ) {
                                // One chip is shown per PayField in declaration order. Selection
                                // is exclusive because each chip compares against the single
                                // stored field, and tapping the selected chip just rewrites the
                                // same value.
                                PayField.values().forEach { f ->
                                    FilterChip(
                                        selected = assignments[i] == f,
                                        onClick = { assignments[i] = f },
                                        label = { Text(chipLabel(f)) },
                                    )
                                }
                            }
                        }
                    }
                }
            }
        },
    )
}
