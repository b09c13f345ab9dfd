/*
 * Totals business-trip miles and estimates a deduction by pricing each trip at the MileageRates
 * rate for its start time, flagging any trip without a rate.
 */
package com.solvefen.mileage.domain

import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.db.TripClass
import com.solvefen.mileage.tracking.METERS_PER_MILE

object DeductionMath {
    fun compute(trips: List<Trip>): DeductionResult {
        var businessMiles = 0.0
        var ratedMiles = 0.0
        var estDeduction = 0.0
        var unknownRate = false
        val ratesUsed = mutableSetOf<Double>()   // distinct rates applied

        for (trip in trips) {
            if (trip.classification != TripClass.BUSINESS) continue
            val miles = trip.distanceM / METERS_PER_MILE
            businessMiles += miles
            val rate = MileageRates.rateFor(trip.startedAtMs)
            // An unrated trip still adds to businessMiles but not ratedMiles or the deduction, so
            // the two totals can differ; e.g. 10 mi at rate 0.5 adds 5.0.
            if (rate == null) unknownRate = true else {
                ratedMiles += miles
                estDeduction += miles * rate
                ratesUsed.add(rate)
            }
        }
        return DeductionResult(businessMiles, ratedMiles, estDeduction, unknownRate, ratesUsed.sorted())
    }
}
