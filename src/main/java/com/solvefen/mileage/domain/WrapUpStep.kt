/*
 * Wrap-up checklist steps; their declaration order sets the total step count.
 */
package com.solvefen.mileage.domain

enum class WrapUpStep { TRIPS, PAY, ODO, FINALS }
