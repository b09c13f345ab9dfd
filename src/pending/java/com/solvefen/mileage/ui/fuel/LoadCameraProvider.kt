package com.solvefen.mileage.ui.fuel

import android.content.Context
import androidx.camera.lifecycle.ProcessCameraProvider

/** Blocks until the camera provider future resolves. */
private suspend fun loadCameraProvider(context: Context): ProcessCameraProvider =
    ProcessCameraProvider.getInstance(context).get()
