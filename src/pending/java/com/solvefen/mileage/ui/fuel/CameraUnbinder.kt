package com.solvefen.mileage.ui.fuel

import android.content.Context
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

/** Unbinds every CameraX use case when the containing DisposableEffect leaves composition. */
private class CameraUnbinder(
    private val scope: DisposableEffectScope,
    private val context: Context,
) : DisposableEffectResult {
    override fun dispose() {
        // Failures are swallowed because teardown must not throw; this unbinds all use cases, not
        // only this screen's.
        runCatching { ProcessCameraProvider.getInstance(context).get().unbindAll() }
    }
}
