package com.solvefen.mileage.domain

/** Parser output: candidates sorted best-first plus any grouping warnings. */
data class PayParseResult(
    val candidates: List<PayCandidate> = emptyList(),
    val warnings: List<String> = emptyList(),
)
