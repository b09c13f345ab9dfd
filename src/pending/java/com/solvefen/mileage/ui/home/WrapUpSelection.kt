package com.solvefen.mileage.ui.home

import com.solvefen.mileage.data.db.Earning
import com.solvefen.mileage.domain.WrapUp
import com.solvefen.mileage.domain.WrapUpState

/** Picks the wrap-up state from the combined inputs and the earnings list. */
private suspend fun selectWrapUp(
    inputs: HomeViewModel.WrapUpInputs,
    list: List<Earning>,
): WrapUpState = WrapUp.select(
    open = inputs.open,
    ended = inputs.ended,
    reviewCount = inputs.review,
    hasProfit = inputs.mon.profit?.earningsEntered == true,
    latestOdometerM = inputs.odo,
    earningsCount = list.size,
)
