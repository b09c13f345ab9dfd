package com.solvefen.mileage.domain

/** What the tax-reserve percentage is applied to. */
enum class ReserveBasis {
    /** % of gross earnings. */
    GROSS,
    /** % of profit after your own costs. */
    PROFIT_AFTER_COSTS
}
