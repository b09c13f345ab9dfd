package com.solvefen.mileage.data.db

/** What a business trip was for; stored by name (see [Converters]). */
enum class TripPurpose { DELIVERY, RETURN_TO_STORE, REPOSITION, OTHER }
