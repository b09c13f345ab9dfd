package com.solvefen.mileage.ui.home

import com.solvefen.mileage.data.db.Earning
import com.solvefen.mileage.domain.WrapUp
import com.solvefen.mileage.domain.WrapUpState

/** Picks the wrap-up state from the combined inputs and the earnings list. */
internal suspend fun selectWrapUp(
    inputs: HomeViewModel.WrapUpInputs,
    list: List<Earning>,
): WrapUpState? = WrapUp.select(
    openShift = inputs.open,
    latestEnded = inputs.ended,
    uncertainTrips = inputs.reviewCount,
    payEntered = inputs.money.profit?.earningsEntered == true,
    endOdoNudgeId = inputs.endOdoNudgeId,
    awaitingFinals = list.size,
)
