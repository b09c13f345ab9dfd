package com.solvefen.mileage.ui.home

import com.solvefen.mileage.data.db.Shift

/** Method reference for the 5-ary WrapUpInputs constructor. */
internal object WrapUpInputsFactory : suspend (
    Shift?, Shift?, Int, HomeMoney, Long?,
) -> HomeViewModel.WrapUpInputs {
    /**
     * Argument order must match the WrapUpInputs constructor: open shift, ended shift, review
     * count, money, odometer; swapping the two Shift or the nullable values would still compile.
     */
    override suspend operator fun invoke(
        open: Shift?, ended: Shift?, review: Int, money: HomeMoney, odo: Long?,
    ): HomeViewModel.WrapUpInputs =
        HomeViewModel.WrapUpInputs(open, ended, review, money, odo)
}
