package com.solvefen.mileage.data.db

/** Tax class of a trip; stored by name (see [Converters]). */
enum class TripClass { BUSINESS, PERSONAL, COMMUTE, NEEDS_REVIEW }
