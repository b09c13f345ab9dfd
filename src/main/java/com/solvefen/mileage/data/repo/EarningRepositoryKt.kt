/*
 * Top-level helpers compute local-midnight boundaries for today, a trailing seven-day window and a
 * Monday-start week. All of them go through startOfTodayMs, so each result falls at 00:00 in the
 * default time zone. A last helper goes from an Earning straight to its confirmed total.
 */
@file:JvmName("EarningRepositoryKt")

package com.solvefen.mileage.data.repo

import com.solvefen.mileage.data.db.Earning
import com.solvefen.mileage.domain.EarningMath
import java.util.Calendar

/** Epoch millis of local 00:00:00.000 for "today". */
fun startOfTodayMs(nowMs: Long = System.currentTimeMillis()): Long =
    Calendar.getInstance().apply {
        timeInMillis = nowMs
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

/** Start of the trailing 7-day window (today + the 6 prior days). */
fun weekStartMs(nowMs: Long = System.currentTimeMillis()): Long =
    Calendar.getInstance().apply {
        timeInMillis = startOfTodayMs(nowMs)
        // Stepping back six days from today's midnight covers seven whole days including today.
        // For a Wednesday-noon input the result is the previous Thursday at 00:00.
        add(Calendar.DAY_OF_YEAR, -6)
    }.timeInMillis

/** Monday-start calendar week (Mon 00:00) containing [timeMs]. */
fun calendarWeekStartMs(timeMs: Long): Long =
    Calendar.getInstance().apply {
        timeInMillis = startOfTodayMs(timeMs)
        // Step back at most a week to reach Monday
        var steps = 0
        // Sunday needs six steps back and Monday needs none; the seven-step cap bounds the loop.
        while (get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY && steps < 7) {
            add(Calendar.DAY_OF_YEAR, -1)
            steps++
        }
    }.timeInMillis

/** Confirmed total straight off an entity - convenience over [EarningMath.confirmedTotal]. */
fun Earning.confirmedTotal(): Double = EarningMath.confirmedTotal(
    basePay, tips, incentives,
    bonuses, extra, adjustments
)

/** The same total in plain-function form, for `sumOf(::confirmedTotal)` and the like. */
@JvmName("confirmedTotalOf")
fun confirmedTotal(e: Earning): Double = e.confirmedTotal()
