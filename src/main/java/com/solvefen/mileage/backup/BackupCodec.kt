package com.solvefen.mileage.backup

import kotlinx.serialization.json.Json

/** Turns a [BackupPayload] into JSON text and back. */
object BackupCodec {

    /** Defaults are encoded so that every export carries its `version`. */
    private val json = Json { encodeDefaults = true }

    fun encode(payload: BackupPayload): String = json.encodeToString(BackupPayload.serializer(), payload)

    /** Null when [text] is not a backup (bad JSON, missing fields, wrong types). */
    fun decode(text: String): BackupPayload? = try {
        json.decodeFromString(BackupPayload.serializer(), text)
    } catch (e: IllegalArgumentException) {
        // SerializationException is an IllegalArgumentException.
        null
    }
}
