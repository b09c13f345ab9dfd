package com.solvefen.mileage.ui.fuel

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.solvefen.mileage.ocr.PhotoStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Picked-photo path: the photo is copied to a temp file on the IO dispatcher and then goes
 * through the same `processPhotoFile` as a viewfinder capture. On failure the working flag is
 * cleared and the error message is shown.
 */
private suspend fun importPhoto(
    context: Context,
    uri: Uri,
    scope: CoroutineScope,
    draft: CaptureDraft,
    mode: CaptureMode,
    onDone: () -> Unit,
    photos: PhotoStore,
    active: MutableState<Boolean>,
    error: MutableState<String?>,
    working: MutableState<Boolean>,
) {
    try {
        // Only the copy runs on IO; processing resumes on the caller's dispatcher.
        val tmp = withContext(Dispatchers.IO) { copyPhotoToTemp(context, uri) }
        processPhotoFile(scope, context, draft, mode, onDone, photos, active, error, working, tmp)
    } catch (e: Exception) {
        // Clearing the flag here covers failures from both the copy and processing.
        working.value = false
        // Exceptions without a message fall back to a generic line so the error is never blank.
        error.value = e.message ?: "Could not read that photo"
    }
}
