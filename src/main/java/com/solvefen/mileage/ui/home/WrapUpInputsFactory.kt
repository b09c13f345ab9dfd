package com.solvefen.mileage.ui.home

import com.solvefen.mileage.data.db.Shift

/** Builds [HomeViewModel.WrapUpInputs] from the five values the wrap-up combine gathers. */
internal object WrapUpInputsFactory : suspend (
    Shift?, Shift?, Int, HomeMoney, Long?,
) -> HomeViewModel.WrapUpInputs {
    /**
     * Argument order must match the WrapUpInputs constructor: open shift, ended shift, review
     * count, money, end-odometer nudge id; swapping the two Shift or the nullable values would
     * still compile.
     */
    override suspend operator fun invoke(
        open: Shift?, ended: Shift?, reviewCount: Int, money: HomeMoney, endOdoNudgeId: Long?,
    ): HomeViewModel.WrapUpInputs =
        HomeViewModel.WrapUpInputs(open, ended, reviewCount, money, endOdoNudgeId)
}
