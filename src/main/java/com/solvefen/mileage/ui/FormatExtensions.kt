package com.solvefen.mileage.ui

// Extension forms of the formatters in Format.kt (a second file, so their JVM names do not clash).

fun Double.formatMoney(): String = formatMoney(this)

fun Double.formatMiles(): String = formatMiles(this)

fun Double.formatMilesLong(): String = formatMilesLong(this)

fun Long.formatDate(): String = formatDate(this)

fun Long.formatDateTime(): String = formatDateTime(this)
