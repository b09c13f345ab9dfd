/*
 * Trip start or end position, matched against hub radii by TripClassifier.
 */
package com.solvefen.mileage.domain

data class TripEndpoint(val lat: Double, val lng: Double)
