/*
 * Stores and reads OdometerReading rows in the odometer table of a RoomDatabase. Writes go through
 * two adapters built once per instance, whose bind methods fill positional parameters in the order
 * of their SQL column lists. Each read prepares its own statement, resolves column positions by
 * name, steps through rows to build OdometerReading objects and closes the statement in a finally
 * block. One Converters instance turns OdoKind into text on writes and back on reads. Suspending
 * calls run through performSuspending as read-only queries or as writes in a transaction, while
 * observeAll returns a Flow tied to the odometer table.
 */
package com.solvefen.mileage.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Every statement runs against the given RoomDatabase; apart from it, the instance holds only the
 * two adapters and the converters.
 */
public class OdoDao_Impl(
    private val db: RoomDatabase,
) : OdoDao {
    /**
     * Shared by both adapters and every read loop: odoKindToString is used when binding and
     * stringToOdoKind when reading, so the pair must round-trip each OdoKind or a saved reading
     * comes back with a different kind.
     */
    private val converters: Converters = Converters()

    /**
     * INSERT OR REPLACE means a reading whose non-zero id already exists overwrites that row
     * instead of failing; for example, inserting id 7 when row 7 exists replaces row 7, while id 0
     * gets a fresh id.
     */
    private val insertAdapter: EntityInsertAdapter<OdometerReading> =
        object : EntityInsertAdapter<OdometerReading>() {
            // An id of 0 is stored as NULL so SQLite assigns a new one.
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `odometer` (`id`,`vehicleId`,`shiftId`,`atMs`,`valueMi`,`kind`,`lat`,`lng`,`photoName`,`ocrConfidence`,`note`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

            // Positions 1 to 11 follow the column list in createQuery; nullable fields bind an
            // explicit NULL, so changing the column order here without changing the SQL would put
            // values in the wrong columns.
            protected override fun bind(
                statement: SQLiteStatement,
                entity: OdometerReading,
            ) {
                statement.bindLong(1, entity.id)
                statement.bindLong(2, entity.vehicleId)
                val _tmpShiftId: Long? = entity.shiftId
                if (_tmpShiftId == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindLong(3, _tmpShiftId)
                }
                statement.bindLong(4, entity.atMs)
                statement.bindDouble(5, entity.valueMi)
                // Kind is stored as the text produced by the converter, not as an enum ordinal.
                statement.bindText(6, converters.odoKindToString(entity.kind))
                val _tmpLat: Double? = entity.lat
                if (_tmpLat == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindDouble(7, _tmpLat)
                }
                val _tmpLng: Double? = entity.lng
                if (_tmpLng == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindDouble(8, _tmpLng)
                }
                val _tmpPhotoName: String? = entity.photoName
                if (_tmpPhotoName == null) {
                    statement.bindNull(9)
                } else {
                    statement.bindText(9, _tmpPhotoName)
                }
                val _tmpOcrConfidence: Float? = entity.ocrConfidence
                if (_tmpOcrConfidence == null) {
                    statement.bindNull(10)
                } else {
                    // SQLiteStatement binds reals only as Double, so the Float is widened here and
                    // narrowed with toFloat on read; widening a Float is exact, so 0.9f comes back
                    // as the same 0.9f.
                    statement.bindDouble(10, _tmpOcrConfidence.toDouble())
                }
                // Note is bound as non-null text with no NULL branch, which matches the reads
                // calling getText on it without an isNull check.
                statement.bindText(11, entity.note)
            }
        }

    /**
     * UPDATE OR ABORT makes a constraint conflict abort this statement with an error instead of
     * replacing another row.
     */
    private val updateAdapter: EntityDeleteOrUpdateAdapter<OdometerReading> =
        object : EntityDeleteOrUpdateAdapter<OdometerReading>() {
            // The SET list writes id too, with the same value the WHERE clause matches, so the row
            // keeps its id.
            protected override fun createQuery(): String =
                "UPDATE OR ABORT `odometer` SET `id` = ?,`vehicleId` = ?,`shiftId` = ?,`atMs` = ?,`valueMi` = ?,`kind` = ?,`lat` = ?,`lng` = ?,`photoName` = ?,`ocrConfidence` = ?,`note` = ? WHERE `id` = ?"

            protected override fun bind(
                statement: SQLiteStatement,
                entity: OdometerReading,
            ) {
                statement.bindLong(1, entity.id)
                statement.bindLong(2, entity.vehicleId)
                val _tmpShiftId: Long? = entity.shiftId
                if (_tmpShiftId == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindLong(3, _tmpShiftId)
                }
                statement.bindLong(4, entity.atMs)
                statement.bindDouble(5, entity.valueMi)
                statement.bindText(6, converters.odoKindToString(entity.kind))
                val _tmpLat: Double? = entity.lat
                if (_tmpLat == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindDouble(7, _tmpLat)
                }
                val _tmpLng: Double? = entity.lng
                if (_tmpLng == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindDouble(8, _tmpLng)
                }
                val _tmpPhotoName: String? = entity.photoName
                if (_tmpPhotoName == null) {
                    statement.bindNull(9)
                } else {
                    statement.bindText(9, _tmpPhotoName)
                }
                val _tmpOcrConfidence: Float? = entity.ocrConfidence
                if (_tmpOcrConfidence == null) {
                    statement.bindNull(10)
                } else {
                    statement.bindDouble(10, _tmpOcrConfidence.toDouble())
                }
                statement.bindText(11, entity.note)
                // Parameter 12 is the WHERE id; a reading whose id has no row updates nothing and
                // raises no error.
                statement.bindLong(12, entity.id)
            }
        }

    /**
     * Runs as a write inside a transaction; insertAndReturnId yields the rowid of the written row,
     * which for an id of 0 is the id SQLite just assigned.
     */
    public override suspend fun insert(reading: OdometerReading): Long =
        performSuspending(db, false, true) { _connection: SQLiteConnection ->
            insertAdapter.insertAndReturnId(_connection, reading)
        }

    /**
     * The whole list goes through one write transaction, so an exception on any reading rolls the
     * batch back; an empty list writes nothing.
     */
    public override suspend fun insertAll(readings: List<OdometerReading>): Unit =
        performSuspending(db, false, true) { _connection: SQLiteConnection ->
            insertAdapter.insert(_connection, readings)
        }

    /**
     * The count of changed rows from handle is dropped, so the caller cannot tell whether any row
     * matched.
     */
    public override suspend fun update(reading: OdometerReading): Unit =
        performSuspending(db, false, true) { _connection: SQLiteConnection ->
            updateAdapter.handle(_connection, reading)
        }

    /**
     * Read-only and outside a transaction; returns null when no row has this id.
     */
    public override suspend fun getById(id: Long): OdometerReading? {
        val _sql: String = "SELECT * FROM odometer WHERE id = ?"
        return performSuspending(db, true, false) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, id)
                // Columns are found by name because SELECT * order follows the table definition;
                // getColumnIndexOrThrow throws if a column is missing, so a renamed column fails
                // here instead of reading the wrong field.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfVehicleId: Int = getColumnIndexOrThrow(_stmt, "vehicleId")
                val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
                val _columnIndexOfAtMs: Int = getColumnIndexOrThrow(_stmt, "atMs")
                val _columnIndexOfValueMi: Int = getColumnIndexOrThrow(_stmt, "valueMi")
                val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
                val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
                val _columnIndexOfLng: Int = getColumnIndexOrThrow(_stmt, "lng")
                val _columnIndexOfPhotoName: Int = getColumnIndexOrThrow(_stmt, "photoName")
                val _columnIndexOfOcrConfidence: Int = getColumnIndexOrThrow(_stmt, "ocrConfidence")
                val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
                val _result: OdometerReading?
                if (_stmt.step()) {
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpVehicleId: Long
                    _tmpVehicleId = _stmt.getLong(_columnIndexOfVehicleId)
                    val _tmpShiftId: Long?
                    if (_stmt.isNull(_columnIndexOfShiftId)) {
                        _tmpShiftId = null
                    } else {
                        _tmpShiftId = _stmt.getLong(_columnIndexOfShiftId)
                    }
                    val _tmpAtMs: Long
                    _tmpAtMs = _stmt.getLong(_columnIndexOfAtMs)
                    val _tmpValueMi: Double
                    _tmpValueMi = _stmt.getDouble(_columnIndexOfValueMi)
                    val _tmpKind: OdoKind
                    // Kind is read with getText and no NULL check, then turned back into an
                    // OdoKind by the shared converter.
                    _tmpKind = converters.stringToOdoKind(_stmt.getText(_columnIndexOfKind))
                    val _tmpLat: Double?
                    if (_stmt.isNull(_columnIndexOfLat)) {
                        _tmpLat = null
                    } else {
                        _tmpLat = _stmt.getDouble(_columnIndexOfLat)
                    }
                    val _tmpLng: Double?
                    if (_stmt.isNull(_columnIndexOfLng)) {
                        _tmpLng = null
                    } else {
                        _tmpLng = _stmt.getDouble(_columnIndexOfLng)
                    }
                    val _tmpPhotoName: String?
                    if (_stmt.isNull(_columnIndexOfPhotoName)) {
                        _tmpPhotoName = null
                    } else {
                        _tmpPhotoName = _stmt.getText(_columnIndexOfPhotoName)
                    }
                    val _tmpOcrConfidence: Float?
                    if (_stmt.isNull(_columnIndexOfOcrConfidence)) {
                        _tmpOcrConfidence = null
                    } else {
                        // The stored REAL is narrowed back to Float, undoing the widening done
                        // when binding.
                        _tmpOcrConfidence = _stmt.getDouble(_columnIndexOfOcrConfidence).toFloat()
                    }
                    val _tmpNote: String
                    // Read as non-null text, matching how note is always bound on writes.
                    _tmpNote = _stmt.getText(_columnIndexOfNote)
                    _result = OdometerReading(
                        id = _tmpId,
                        vehicleId = _tmpVehicleId,
                        shiftId = _tmpShiftId,
                        atMs = _tmpAtMs,
                        valueMi = _tmpValueMi,
                        kind = _tmpKind,
                        lat = _tmpLat,
                        lng = _tmpLng,
                        photoName = _tmpPhotoName,
                        ocrConfidence = _tmpOcrConfidence,
                        note = _tmpNote,
                    )
                } else {
                    _result = null
                }
                _result
            } finally {
                // Closing in finally releases the statement even when mapping a row throws.
                _stmt.close()
            }
        }
    }

    /**
     * Not suspending: createFlow reruns the query whenever a write to the odometer table
     * invalidates it and emits the new list, newest first; readings at atMs 100 and 200 come out
     * as 200 then 100.
     */
    public override fun observeAll(): Flow<List<OdometerReading>> {
        val _sql: String = "SELECT * FROM odometer ORDER BY atMs DESC"
        // The false flag runs the query without a transaction; the array names the only table
        // whose changes trigger a new emission.
        return createFlow(db, false, arrayOf("odometer")) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfVehicleId: Int = getColumnIndexOrThrow(_stmt, "vehicleId")
                val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
                val _columnIndexOfAtMs: Int = getColumnIndexOrThrow(_stmt, "atMs")
                val _columnIndexOfValueMi: Int = getColumnIndexOrThrow(_stmt, "valueMi")
                val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
                val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
                val _columnIndexOfLng: Int = getColumnIndexOrThrow(_stmt, "lng")
                val _columnIndexOfPhotoName: Int = getColumnIndexOrThrow(_stmt, "photoName")
                val _columnIndexOfOcrConfidence: Int = getColumnIndexOrThrow(_stmt, "ocrConfidence")
                val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
                val _result: MutableList<OdometerReading> = mutableListOf()
                // Steps until no row remains, so an empty table emits an empty list, not null.
                while (_stmt.step()) {
                    val _item: OdometerReading
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpVehicleId: Long
                    _tmpVehicleId = _stmt.getLong(_columnIndexOfVehicleId)
                    val _tmpShiftId: Long?
                    if (_stmt.isNull(_columnIndexOfShiftId)) {
                        _tmpShiftId = null
                    } else {
                        _tmpShiftId = _stmt.getLong(_columnIndexOfShiftId)
                    }
                    val _tmpAtMs: Long
                    _tmpAtMs = _stmt.getLong(_columnIndexOfAtMs)
                    val _tmpValueMi: Double
                    _tmpValueMi = _stmt.getDouble(_columnIndexOfValueMi)
                    val _tmpKind: OdoKind
                    _tmpKind = converters.stringToOdoKind(_stmt.getText(_columnIndexOfKind))
                    val _tmpLat: Double?
                    if (_stmt.isNull(_columnIndexOfLat)) {
                        _tmpLat = null
                    } else {
                        _tmpLat = _stmt.getDouble(_columnIndexOfLat)
                    }
                    val _tmpLng: Double?
                    if (_stmt.isNull(_columnIndexOfLng)) {
                        _tmpLng = null
                    } else {
                        _tmpLng = _stmt.getDouble(_columnIndexOfLng)
                    }
                    val _tmpPhotoName: String?
                    if (_stmt.isNull(_columnIndexOfPhotoName)) {
                        _tmpPhotoName = null
                    } else {
                        _tmpPhotoName = _stmt.getText(_columnIndexOfPhotoName)
                    }
                    val _tmpOcrConfidence: Float?
                    if (_stmt.isNull(_columnIndexOfOcrConfidence)) {
                        _tmpOcrConfidence = null
                    } else {
                        _tmpOcrConfidence = _stmt.getDouble(_columnIndexOfOcrConfidence).toFloat()
                    }
                    val _tmpNote: String
                    _tmpNote = _stmt.getText(_columnIndexOfNote)
                    _item = OdometerReading(
                        id = _tmpId,
                        vehicleId = _tmpVehicleId,
                        shiftId = _tmpShiftId,
                        atMs = _tmpAtMs,
                        valueMi = _tmpValueMi,
                        kind = _tmpKind,
                        lat = _tmpLat,
                        lng = _tmpLng,
                        photoName = _tmpPhotoName,
                        ocrConfidence = _tmpOcrConfidence,
                        note = _tmpNote,
                    )
                    _result.add(_item)
                }
                // The whole list is built before returning, so each emission holds a complete
                // snapshot of the table.
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Oldest first for one shift; readings with a NULL shiftId never match, because NULL = ? is
     * never true in SQL.
     */
    public override suspend fun forShift(shiftId: Long): List<OdometerReading> {
        val _sql: String = "SELECT * FROM odometer WHERE shiftId = ? ORDER BY atMs ASC"
        return performSuspending(db, true, false) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The single parameter is the shift id; the index variable is used once.
                _stmt.bindLong(_argIndex, shiftId)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfVehicleId: Int = getColumnIndexOrThrow(_stmt, "vehicleId")
                val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
                val _columnIndexOfAtMs: Int = getColumnIndexOrThrow(_stmt, "atMs")
                val _columnIndexOfValueMi: Int = getColumnIndexOrThrow(_stmt, "valueMi")
                val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
                val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
                val _columnIndexOfLng: Int = getColumnIndexOrThrow(_stmt, "lng")
                val _columnIndexOfPhotoName: Int = getColumnIndexOrThrow(_stmt, "photoName")
                val _columnIndexOfOcrConfidence: Int = getColumnIndexOrThrow(_stmt, "ocrConfidence")
                val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
                val _result: MutableList<OdometerReading> = mutableListOf()
                // Each matching row becomes one OdometerReading, so a shift with no readings
                // yields an empty list.
                while (_stmt.step()) {
                    val _item: OdometerReading
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpVehicleId: Long
                    _tmpVehicleId = _stmt.getLong(_columnIndexOfVehicleId)
                    val _tmpShiftId: Long?
                    if (_stmt.isNull(_columnIndexOfShiftId)) {
                        _tmpShiftId = null
                    } else {
                        _tmpShiftId = _stmt.getLong(_columnIndexOfShiftId)
                    }
                    val _tmpAtMs: Long
                    _tmpAtMs = _stmt.getLong(_columnIndexOfAtMs)
                    val _tmpValueMi: Double
                    _tmpValueMi = _stmt.getDouble(_columnIndexOfValueMi)
                    val _tmpKind: OdoKind
                    _tmpKind = converters.stringToOdoKind(_stmt.getText(_columnIndexOfKind))
                    val _tmpLat: Double?
                    if (_stmt.isNull(_columnIndexOfLat)) {
                        _tmpLat = null
                    } else {
                        _tmpLat = _stmt.getDouble(_columnIndexOfLat)
                    }
                    val _tmpLng: Double?
                    if (_stmt.isNull(_columnIndexOfLng)) {
                        _tmpLng = null
                    } else {
                        _tmpLng = _stmt.getDouble(_columnIndexOfLng)
                    }
                    val _tmpPhotoName: String?
                    if (_stmt.isNull(_columnIndexOfPhotoName)) {
                        _tmpPhotoName = null
                    } else {
                        _tmpPhotoName = _stmt.getText(_columnIndexOfPhotoName)
                    }
                    val _tmpOcrConfidence: Float?
                    if (_stmt.isNull(_columnIndexOfOcrConfidence)) {
                        _tmpOcrConfidence = null
                    } else {
                        _tmpOcrConfidence = _stmt.getDouble(_columnIndexOfOcrConfidence).toFloat()
                    }
                    val _tmpNote: String
                    _tmpNote = _stmt.getText(_columnIndexOfNote)
                    _item = OdometerReading(
                        id = _tmpId,
                        vehicleId = _tmpVehicleId,
                        shiftId = _tmpShiftId,
                        atMs = _tmpAtMs,
                        valueMi = _tmpValueMi,
                        kind = _tmpKind,
                        lat = _tmpLat,
                        lng = _tmpLng,
                        photoName = _tmpPhotoName,
                        ocrConfidence = _tmpOcrConfidence,
                        note = _tmpNote,
                    )
                    // Rows are appended in the order SQLite returns them, which is ascending atMs.
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Oldest first, the opposite order of observeAll; rows with equal atMs have no defined order
     * between them.
     */
    public override suspend fun getAll(): List<OdometerReading> {
        val _sql: String = "SELECT * FROM odometer ORDER BY atMs ASC"
        return performSuspending(db, true, false) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfVehicleId: Int = getColumnIndexOrThrow(_stmt, "vehicleId")
                val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
                val _columnIndexOfAtMs: Int = getColumnIndexOrThrow(_stmt, "atMs")
                val _columnIndexOfValueMi: Int = getColumnIndexOrThrow(_stmt, "valueMi")
                val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
                val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
                val _columnIndexOfLng: Int = getColumnIndexOrThrow(_stmt, "lng")
                val _columnIndexOfPhotoName: Int = getColumnIndexOrThrow(_stmt, "photoName")
                val _columnIndexOfOcrConfidence: Int = getColumnIndexOrThrow(_stmt, "ocrConfidence")
                val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
                val _result: MutableList<OdometerReading> = mutableListOf()
                // Reads the whole table into memory in one pass, so its size grows with the number
                // of stored readings.
                while (_stmt.step()) {
                    val _item: OdometerReading
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpVehicleId: Long
                    _tmpVehicleId = _stmt.getLong(_columnIndexOfVehicleId)
                    val _tmpShiftId: Long?
                    if (_stmt.isNull(_columnIndexOfShiftId)) {
                        _tmpShiftId = null
                    } else {
                        _tmpShiftId = _stmt.getLong(_columnIndexOfShiftId)
                    }
                    val _tmpAtMs: Long
                    _tmpAtMs = _stmt.getLong(_columnIndexOfAtMs)
                    val _tmpValueMi: Double
                    _tmpValueMi = _stmt.getDouble(_columnIndexOfValueMi)
                    val _tmpKind: OdoKind
                    _tmpKind = converters.stringToOdoKind(_stmt.getText(_columnIndexOfKind))
                    val _tmpLat: Double?
                    if (_stmt.isNull(_columnIndexOfLat)) {
                        _tmpLat = null
                    } else {
                        _tmpLat = _stmt.getDouble(_columnIndexOfLat)
                    }
                    val _tmpLng: Double?
                    if (_stmt.isNull(_columnIndexOfLng)) {
                        _tmpLng = null
                    } else {
                        _tmpLng = _stmt.getDouble(_columnIndexOfLng)
                    }
                    val _tmpPhotoName: String?
                    if (_stmt.isNull(_columnIndexOfPhotoName)) {
                        _tmpPhotoName = null
                    } else {
                        _tmpPhotoName = _stmt.getText(_columnIndexOfPhotoName)
                    }
                    val _tmpOcrConfidence: Float?
                    if (_stmt.isNull(_columnIndexOfOcrConfidence)) {
                        _tmpOcrConfidence = null
                    } else {
                        _tmpOcrConfidence = _stmt.getDouble(_columnIndexOfOcrConfidence).toFloat()
                    }
                    val _tmpNote: String
                    _tmpNote = _stmt.getText(_columnIndexOfNote)
                    _item = OdometerReading(
                        id = _tmpId,
                        vehicleId = _tmpVehicleId,
                        shiftId = _tmpShiftId,
                        atMs = _tmpAtMs,
                        valueMi = _tmpValueMi,
                        kind = _tmpKind,
                        lat = _tmpLat,
                        lng = _tmpLng,
                        photoName = _tmpPhotoName,
                        ocrConfidence = _tmpOcrConfidence,
                        note = _tmpNote,
                    )
                    _result.add(_item)
                }
                // The list is returned to performSuspending, which hands it back to the suspended
                // caller.
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deleting an id that has no row removes nothing and raises no error.
     */
    public override suspend fun deleteById(id: Long): Unit {
        val _sql: String = "DELETE FROM odometer WHERE id = ?"
        return performSuspending(db, false, true) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, id)
                // One step is enough, since DELETE produces no rows; running as a write lets
                // observeAll flows re-emit.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes every reading in a single statement inside a write transaction.
     */
    public override suspend fun deleteAll(): Unit {
        val _sql: String = "DELETE FROM odometer"
        return performSuspending(db, false, true) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // A single step runs the DELETE; an empty table leaves nothing to remove and
                // raises no error.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    public companion object {
        /**
         * Converters is built in this class with its no-argument constructor, so the database is
         * asked to supply none.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
