/*
 * Holds an odometer reading in miles and a total price, either of which may be null.
 */
package com.solvefen.mileage.domain

data class FuelSpend(
    val odoMi: Double?,
    val totalPrice: Double?,
)
