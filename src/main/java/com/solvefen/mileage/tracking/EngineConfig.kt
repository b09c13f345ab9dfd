/*
 * Engine tuning values as an immutable data class; override any default with copy or named
 * arguments.
 */
package com.solvefen.mileage.tracking

data class EngineConfig(
    val maxAccuracyM: Float = 50f,
    val maxSpeedMps: Double = 55.0,
    val minMoveM: Double = 8.0,
    val gapTimeoutMs: Long = 5 * 60_000L,
    val dwellSplitMs: Long = 3 * 60_000L,
    val maxFixAgeMs: Long = 2 * 60_000L,
    val reanchorAfterJumps: Int = 3,
)
