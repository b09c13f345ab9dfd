package com.solvefen.mileage.ui.fuel

import android.graphics.Bitmap
import java.io.File

/** Loads a bitmap upright from a file, sized for on-screen editing. */
private suspend fun loadBitmap(tmp: File): Bitmap =
    decodeUpright(tmp, 1600)
