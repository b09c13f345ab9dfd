package com.solvefen.mileage.domain

/**
 * Where a detected amount mapped: app/cash display offer, pure app base, or tip.
 * SKIP = map it yourself (cash offer, ambiguous tip, ...).
 */
enum class PayField { OFFERED, BASE, TIPS, SKIP }
