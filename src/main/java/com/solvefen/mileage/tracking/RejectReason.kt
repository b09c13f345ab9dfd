package com.solvefen.mileage.tracking

/** Why a GPS fix was dropped. */
enum class RejectReason { POOR_ACCURACY, TIME_REGRESSION, IMPLAUSIBLE_JUMP, STALE_FIX }
