package com.solvefen.mileage.domain

/** Spend on a non-fuel cost, dated by odometer reading when known. */
data class CostSpend(val odoMi: Double?, val amount: Double)
