/*
 * Stores and reads `Stop` rows in the SQLite table `stops` through Room, mapping each row field by
 * field to and from the `Stop` class. Writes go through two statement adapters built once in
 * `init`. One-shot reads and deletes go through `performSuspending`, and the `observe` methods go
 * through `createFlow`, which runs the query again whenever the `stops` table changes. Every path
 * shares one `Converters` instance, which turns `category` and `classification` into text and
 * back. A row is usable only if the text written by one converter pair is read back by its
 * partner. Each prepared statement lives only inside its block and is closed in a `finally`.
 */
package com.solvefen.mileage.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class StopDao_Impl(
    __db: RoomDatabase,
) : StopDao {
  /**
   * Every method reaches the database through this instance, so the choice of connection and any
   * transaction come from here.
   */
  private val __db: RoomDatabase

  /**
   * Built once and reused by both `insert` and `insertAll`, so each call binds new values into the
   * same SQL.
   */
  private val __insertAdapterOfStop: EntityInsertAdapter<Stop>

  /**
   * Used only by `update`.
   */
  private val __updateAdapterOfStop: EntityDeleteOrUpdateAdapter<Stop>

  /**
   * Both adapters and all five readers share this one converter instance. It is declared above
   * `init` because Kotlin runs property initialisers and `init` blocks in source order, and the
   * adapter objects built there call into it.
   */
  private val __converters: Converters = Converters()
  init {
    this.__db = __db
    // The adapter supplies the SQL and a `bind` that fills its placeholders from one `Stop`. Room
    // then runs that pair once for each entity it is given.
    this.__insertAdapterOfStop = object : EntityInsertAdapter<Stop>() {
      // `nullif(?, 0)` sends an id of 0 as NULL, and any other id is written as given. If `id` is
      // the table's integer primary key, SQLite then picks a fresh rowid, so a `Stop` with id 0
      // becomes a new row. Because of `OR REPLACE`, a `Stop` whose id already exists replaces that
      // row instead of failing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `stops` (`id`,`shiftId`,`category`,`startedAtMs`,`endedAtMs`,`lat`,`lng`,`accuracyM`,`address`,`classification`,`note`,`manual`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

      // Positions 1 to 12 follow the column list in the SQL above. Reordering one side without the
      // other silently writes values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: Stop) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.shiftId)
        statement.bindText(3, __converters.stopCategoryToString(entity.category))
        statement.bindLong(4, entity.startedAtMs)
        val _tmpEndedAtMs: Long? = entity.endedAtMs
        // Nullable fields are bound as SQL NULL when absent, and the readers check `isNull` to
        // turn them back into Kotlin null.
        if (_tmpEndedAtMs == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpEndedAtMs)
        }
        val _tmpLat: Double? = entity.lat
        if (_tmpLat == null) {
          statement.bindNull(6)
        } else {
          statement.bindDouble(6, _tmpLat)
        }
        val _tmpLng: Double? = entity.lng
        if (_tmpLng == null) {
          statement.bindNull(7)
        } else {
          statement.bindDouble(7, _tmpLng)
        }
        val _tmpAccuracyM: Float? = entity.accuracyM
        if (_tmpAccuracyM == null) {
          statement.bindNull(8)
        } else {
          // SQLite has no 4-byte float, so the `Float` is widened to a `Double`. Readers narrow it
          // back with `toFloat()`, which returns the original float exactly: for example, 4.7f
          // becomes 4.699999809265137, which becomes 4.7f again.
          statement.bindDouble(8, _tmpAccuracyM.toDouble())
        }
        val _tmpAddress: String? = entity.address
        if (_tmpAddress == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpAddress)
        }
        // Stored as the text produced by the converter, so the readers' `stringToTripClass` must
        // accept every string this can produce.
        statement.bindText(10, __converters.tripClassToString(entity.classification))
        statement.bindText(11, entity.note)
        // SQLite has no boolean type, so `true` is stored as 1 and `false` as 0.
        val _tmp: Int = if (entity.manual) 1 else 0
        statement.bindLong(12, _tmp.toLong())
      }
    }
    this.__updateAdapterOfStop = object : EntityDeleteOrUpdateAdapter<Stop>() {
      // The row is matched by `id`. When no row has that id, nothing changes and no error is
      // raised. `OR ABORT` makes a constraint conflict throw and undo only this statement.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `stops` SET `id` = ?,`shiftId` = ?,`category` = ?,`startedAtMs` = ?,`endedAtMs` = ?,`lat` = ?,`lng` = ?,`accuracyM` = ?,`address` = ?,`classification` = ?,`note` = ?,`manual` = ? WHERE `id` = ?"

      // Positions 1 to 12 match the insert adapter. The extra placeholder 13 belongs to the WHERE
      // clause.
      protected override fun bind(statement: SQLiteStatement, entity: Stop) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.shiftId)
        statement.bindText(3, __converters.stopCategoryToString(entity.category))
        statement.bindLong(4, entity.startedAtMs)
        val _tmpEndedAtMs: Long? = entity.endedAtMs
        if (_tmpEndedAtMs == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpEndedAtMs)
        }
        val _tmpLat: Double? = entity.lat
        if (_tmpLat == null) {
          statement.bindNull(6)
        } else {
          statement.bindDouble(6, _tmpLat)
        }
        val _tmpLng: Double? = entity.lng
        if (_tmpLng == null) {
          statement.bindNull(7)
        } else {
          statement.bindDouble(7, _tmpLng)
        }
        val _tmpAccuracyM: Float? = entity.accuracyM
        if (_tmpAccuracyM == null) {
          statement.bindNull(8)
        } else {
          statement.bindDouble(8, _tmpAccuracyM.toDouble())
        }
        val _tmpAddress: String? = entity.address
        if (_tmpAddress == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpAddress)
        }
        statement.bindText(10, __converters.tripClassToString(entity.classification))
        statement.bindText(11, entity.note)
        val _tmp: Int = if (entity.manual) 1 else 0
        statement.bindLong(12, _tmp.toLong())
        // The same id feeds both `SET id = ?` and `WHERE id = ?`, so an update rewrites the row in
        // place and cannot move it to a different id.
        statement.bindLong(13, entity.id)
      }
    }
  }

  /**
   * Runs as a write inside a transaction. The returned value is the inserted row's id, which for a
   * `Stop` with id 0 is the one SQLite just assigned.
   */
  public override suspend fun insert(stop: Stop): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStop.insertAndReturnId(_connection, stop)
  }

  /**
   * The whole list is inserted inside one transaction, so an exception partway through rolls back
   * the earlier rows too. An empty list writes nothing.
   */
  public override suspend fun insertAll(stops: List<Stop>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStop.insert(_connection, stops)
  }

  /**
   * Returns `Unit`, so callers cannot tell whether any row matched the id.
   */
  public override suspend fun update(stop: Stop): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfStop.handle(_connection, stop)
  }

  /**
   * A read-only call with no transaction. It returns the matching row, or null when no row has
   * this id.
   */
  public override suspend fun getById(id: Long): Stop? {
    val _sql: String = "SELECT * FROM stops WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders are numbered from 1, and the single `?` takes the id.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // Columns are looked up by name in the `SELECT *` result, so the table's physical column
        // order does not matter. If any expected column is missing, this throws before a row is
        // read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfStartedAtMs: Int = getColumnIndexOrThrow(_stmt, "startedAtMs")
        val _columnIndexOfEndedAtMs: Int = getColumnIndexOrThrow(_stmt, "endedAtMs")
        val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
        val _columnIndexOfLng: Int = getColumnIndexOrThrow(_stmt, "lng")
        val _columnIndexOfAccuracyM: Int = getColumnIndexOrThrow(_stmt, "accuracyM")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfClassification: Int = getColumnIndexOrThrow(_stmt, "classification")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfManual: Int = getColumnIndexOrThrow(_stmt, "manual")
        val _result: Stop?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpShiftId: Long
          _tmpShiftId = _stmt.getLong(_columnIndexOfShiftId)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpCategory_1: StopCategory
          // Turns the stored text back into a `StopCategory`. Text that this converter does not
          // recognise is handled however `stringToStopCategory` handles it.
          _tmpCategory_1 = __converters.stringToStopCategory(_tmpCategory)
          val _tmpStartedAtMs: Long
          _tmpStartedAtMs = _stmt.getLong(_columnIndexOfStartedAtMs)
          val _tmpEndedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfEndedAtMs)) {
            _tmpEndedAtMs = null
          } else {
            _tmpEndedAtMs = _stmt.getLong(_columnIndexOfEndedAtMs)
          }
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
          val _tmpAccuracyM: Float?
          if (_stmt.isNull(_columnIndexOfAccuracyM)) {
            _tmpAccuracyM = null
          } else {
            // Narrows the stored double back to the `Float` that was widened on write.
            _tmpAccuracyM = _stmt.getDouble(_columnIndexOfAccuracyM).toFloat()
          }
          val _tmpAddress: String?
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _tmpAddress = null
          } else {
            _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          }
          val _tmpClassification: String
          _tmpClassification = _stmt.getText(_columnIndexOfClassification)
          val _tmpClassification_1: TripClass
          _tmpClassification_1 = __converters.stringToTripClass(_tmpClassification)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpManual: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfManual).toInt()
          // Any nonzero value reads as true, so 1 and also a stray 2 give `true`, and only 0 gives
          // `false`.
          _tmpManual = _tmp != 0
          // Named arguments here keep each value tied to its field even if `Stop`'s parameter
          // order changes.
          _result = Stop(
            id = _tmpId,
            shiftId = _tmpShiftId,
            category = _tmpCategory_1,
            startedAtMs = _tmpStartedAtMs,
            endedAtMs = _tmpEndedAtMs,
            lat = _tmpLat,
            lng = _tmpLng,
            accuracyM = _tmpAccuracyM,
            address = _tmpAddress,
            classification = _tmpClassification_1,
            note = _tmpNote,
            manual = _tmpManual,
          )
        } else {
          _result = null
        }
        _result
      } finally {
        // The statement is closed even when a column lookup or a converter throws, so no statement
        // outlives the block.
        _stmt.close()
      }
    }
  }

  /**
   * An open stop is one whose `endedAtMs` is NULL. When a shift has several open stops, only the
   * one with the latest `startedAtMs` is returned. For example, open stops started at 1000 and
   * 5000 give the one at 5000. With no open stop, the result is null.
   */
  public override suspend fun getOpenForShift(shiftId: Long): Stop? {
    val _sql: String = "SELECT * FROM stops WHERE shiftId = ? AND endedAtMs IS NULL ORDER BY startedAtMs DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds the shift id to the only placeholder.
        _stmt.bindLong(_argIndex, shiftId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfStartedAtMs: Int = getColumnIndexOrThrow(_stmt, "startedAtMs")
        val _columnIndexOfEndedAtMs: Int = getColumnIndexOrThrow(_stmt, "endedAtMs")
        val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
        val _columnIndexOfLng: Int = getColumnIndexOrThrow(_stmt, "lng")
        val _columnIndexOfAccuracyM: Int = getColumnIndexOrThrow(_stmt, "accuracyM")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfClassification: Int = getColumnIndexOrThrow(_stmt, "classification")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfManual: Int = getColumnIndexOrThrow(_stmt, "manual")
        val _result: Stop?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpShiftId: Long
          _tmpShiftId = _stmt.getLong(_columnIndexOfShiftId)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpCategory_1: StopCategory
          _tmpCategory_1 = __converters.stringToStopCategory(_tmpCategory)
          val _tmpStartedAtMs: Long
          _tmpStartedAtMs = _stmt.getLong(_columnIndexOfStartedAtMs)
          val _tmpEndedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfEndedAtMs)) {
            _tmpEndedAtMs = null
          } else {
            _tmpEndedAtMs = _stmt.getLong(_columnIndexOfEndedAtMs)
          }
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
          val _tmpAccuracyM: Float?
          if (_stmt.isNull(_columnIndexOfAccuracyM)) {
            _tmpAccuracyM = null
          } else {
            _tmpAccuracyM = _stmt.getDouble(_columnIndexOfAccuracyM).toFloat()
          }
          val _tmpAddress: String?
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _tmpAddress = null
          } else {
            _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          }
          val _tmpClassification: String
          _tmpClassification = _stmt.getText(_columnIndexOfClassification)
          val _tmpClassification_1: TripClass
          _tmpClassification_1 = __converters.stringToTripClass(_tmpClassification)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpManual: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfManual).toInt()
          _tmpManual = _tmp != 0
          _result = Stop(
            id = _tmpId,
            shiftId = _tmpShiftId,
            category = _tmpCategory_1,
            startedAtMs = _tmpStartedAtMs,
            endedAtMs = _tmpEndedAtMs,
            lat = _tmpLat,
            lng = _tmpLng,
            accuracyM = _tmpAccuracyM,
            address = _tmpAddress,
            classification = _tmpClassification_1,
            note = _tmpNote,
            manual = _tmpManual,
          )
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The same query as `getOpenForShift`, but as a `Flow`. Room runs it again after each write to
   * `stops`, so collectors see a new value when a stop opens or closes, and null once none is
   * open.
   */
  public override fun observeOpenForShift(shiftId: Long): Flow<Stop?> {
    val _sql: String = "SELECT * FROM stops WHERE shiftId = ? AND endedAtMs IS NULL ORDER BY startedAtMs DESC LIMIT 1"
    // The table list names the tables whose changes trigger a rerun. The `false` means the query
    // block runs without a transaction.
    return createFlow(__db, false, arrayOf("stops")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The shift id is captured by the closure, so every rerun of the flow binds the same
        // value.
        _stmt.bindLong(_argIndex, shiftId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfStartedAtMs: Int = getColumnIndexOrThrow(_stmt, "startedAtMs")
        val _columnIndexOfEndedAtMs: Int = getColumnIndexOrThrow(_stmt, "endedAtMs")
        val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
        val _columnIndexOfLng: Int = getColumnIndexOrThrow(_stmt, "lng")
        val _columnIndexOfAccuracyM: Int = getColumnIndexOrThrow(_stmt, "accuracyM")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfClassification: Int = getColumnIndexOrThrow(_stmt, "classification")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfManual: Int = getColumnIndexOrThrow(_stmt, "manual")
        val _result: Stop?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpShiftId: Long
          _tmpShiftId = _stmt.getLong(_columnIndexOfShiftId)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpCategory_1: StopCategory
          _tmpCategory_1 = __converters.stringToStopCategory(_tmpCategory)
          val _tmpStartedAtMs: Long
          _tmpStartedAtMs = _stmt.getLong(_columnIndexOfStartedAtMs)
          val _tmpEndedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfEndedAtMs)) {
            _tmpEndedAtMs = null
          } else {
            _tmpEndedAtMs = _stmt.getLong(_columnIndexOfEndedAtMs)
          }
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
          val _tmpAccuracyM: Float?
          if (_stmt.isNull(_columnIndexOfAccuracyM)) {
            _tmpAccuracyM = null
          } else {
            _tmpAccuracyM = _stmt.getDouble(_columnIndexOfAccuracyM).toFloat()
          }
          val _tmpAddress: String?
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _tmpAddress = null
          } else {
            _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          }
          val _tmpClassification: String
          _tmpClassification = _stmt.getText(_columnIndexOfClassification)
          val _tmpClassification_1: TripClass
          _tmpClassification_1 = __converters.stringToTripClass(_tmpClassification)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpManual: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfManual).toInt()
          // A nonzero value reads as true.
          _tmpManual = _tmp != 0
          _result = Stop(
            id = _tmpId,
            shiftId = _tmpShiftId,
            category = _tmpCategory_1,
            startedAtMs = _tmpStartedAtMs,
            endedAtMs = _tmpEndedAtMs,
            lat = _tmpLat,
            lng = _tmpLng,
            accuracyM = _tmpAccuracyM,
            address = _tmpAddress,
            classification = _tmpClassification_1,
            note = _tmpNote,
            manual = _tmpManual,
          )
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every stop of one shift, newest `startedAtMs` first, and emits again after each change
   * to `stops`. Stops with equal start times have no defined order between them.
   */
  public override fun observeForShift(shiftId: Long): Flow<List<Stop>> {
    val _sql: String = "SELECT * FROM stops WHERE shiftId = ? ORDER BY startedAtMs DESC"
    return createFlow(__db, false, arrayOf("stops")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds the shift id to the only placeholder.
        _stmt.bindLong(_argIndex, shiftId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfStartedAtMs: Int = getColumnIndexOrThrow(_stmt, "startedAtMs")
        val _columnIndexOfEndedAtMs: Int = getColumnIndexOrThrow(_stmt, "endedAtMs")
        val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
        val _columnIndexOfLng: Int = getColumnIndexOrThrow(_stmt, "lng")
        val _columnIndexOfAccuracyM: Int = getColumnIndexOrThrow(_stmt, "accuracyM")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfClassification: Int = getColumnIndexOrThrow(_stmt, "classification")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfManual: Int = getColumnIndexOrThrow(_stmt, "manual")
        // The list starts empty, so a shift with no stops emits an empty list rather than null.
        val _result: MutableList<Stop> = mutableListOf()
        // Rows are added to the list in the order the query's ORDER BY returns them.
        while (_stmt.step()) {
          val _item: Stop
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpShiftId: Long
          _tmpShiftId = _stmt.getLong(_columnIndexOfShiftId)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpCategory_1: StopCategory
          _tmpCategory_1 = __converters.stringToStopCategory(_tmpCategory)
          val _tmpStartedAtMs: Long
          _tmpStartedAtMs = _stmt.getLong(_columnIndexOfStartedAtMs)
          val _tmpEndedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfEndedAtMs)) {
            _tmpEndedAtMs = null
          } else {
            _tmpEndedAtMs = _stmt.getLong(_columnIndexOfEndedAtMs)
          }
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
          val _tmpAccuracyM: Float?
          if (_stmt.isNull(_columnIndexOfAccuracyM)) {
            _tmpAccuracyM = null
          } else {
            _tmpAccuracyM = _stmt.getDouble(_columnIndexOfAccuracyM).toFloat()
          }
          val _tmpAddress: String?
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _tmpAddress = null
          } else {
            _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          }
          val _tmpClassification: String
          _tmpClassification = _stmt.getText(_columnIndexOfClassification)
          val _tmpClassification_1: TripClass
          _tmpClassification_1 = __converters.stringToTripClass(_tmpClassification)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpManual: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfManual).toInt()
          _tmpManual = _tmp != 0
          // Unlike the single-row readers, this call is positional, so the arguments must stay in
          // the same order as `Stop`'s constructor parameters.
          _item = Stop(_tmpId,_tmpShiftId,_tmpCategory_1,_tmpStartedAtMs,_tmpEndedAtMs,_tmpLat,_tmpLng,_tmpAccuracyM,_tmpAddress,_tmpClassification_1,_tmpNote,_tmpManual)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every stop of every shift, oldest `startedAtMs` first, and updates on any change to
   * `stops`.
   */
  public override fun observeAll(): Flow<List<Stop>> {
    val _sql: String = "SELECT * FROM stops ORDER BY startedAtMs ASC"
    // No placeholders are used, so nothing is bound before the column lookups.
    return createFlow(__db, false, arrayOf("stops")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfStartedAtMs: Int = getColumnIndexOrThrow(_stmt, "startedAtMs")
        val _columnIndexOfEndedAtMs: Int = getColumnIndexOrThrow(_stmt, "endedAtMs")
        val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
        val _columnIndexOfLng: Int = getColumnIndexOrThrow(_stmt, "lng")
        val _columnIndexOfAccuracyM: Int = getColumnIndexOrThrow(_stmt, "accuracyM")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfClassification: Int = getColumnIndexOrThrow(_stmt, "classification")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfManual: Int = getColumnIndexOrThrow(_stmt, "manual")
        val _result: MutableList<Stop> = mutableListOf()
        while (_stmt.step()) {
          val _item: Stop
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpShiftId: Long
          _tmpShiftId = _stmt.getLong(_columnIndexOfShiftId)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpCategory_1: StopCategory
          _tmpCategory_1 = __converters.stringToStopCategory(_tmpCategory)
          val _tmpStartedAtMs: Long
          _tmpStartedAtMs = _stmt.getLong(_columnIndexOfStartedAtMs)
          val _tmpEndedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfEndedAtMs)) {
            _tmpEndedAtMs = null
          } else {
            _tmpEndedAtMs = _stmt.getLong(_columnIndexOfEndedAtMs)
          }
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
          val _tmpAccuracyM: Float?
          if (_stmt.isNull(_columnIndexOfAccuracyM)) {
            _tmpAccuracyM = null
          } else {
            _tmpAccuracyM = _stmt.getDouble(_columnIndexOfAccuracyM).toFloat()
          }
          val _tmpAddress: String?
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _tmpAddress = null
          } else {
            _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          }
          val _tmpClassification: String
          _tmpClassification = _stmt.getText(_columnIndexOfClassification)
          val _tmpClassification_1: TripClass
          _tmpClassification_1 = __converters.stringToTripClass(_tmpClassification)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpManual: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfManual).toInt()
          _tmpManual = _tmp != 0
          // A positional call, so the argument order must match `Stop`'s constructor.
          _item = Stop(_tmpId,_tmpShiftId,_tmpCategory_1,_tmpStartedAtMs,_tmpEndedAtMs,_tmpLat,_tmpLng,_tmpAccuracyM,_tmpAddress,_tmpClassification_1,_tmpNote,_tmpManual)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A one-shot snapshot of the same query and ordering as `observeAll`, read without a
   * transaction.
   */
  public override suspend fun getAll(): List<Stop> {
    val _sql: String = "SELECT * FROM stops ORDER BY startedAtMs ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfStartedAtMs: Int = getColumnIndexOrThrow(_stmt, "startedAtMs")
        val _columnIndexOfEndedAtMs: Int = getColumnIndexOrThrow(_stmt, "endedAtMs")
        val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
        val _columnIndexOfLng: Int = getColumnIndexOrThrow(_stmt, "lng")
        val _columnIndexOfAccuracyM: Int = getColumnIndexOrThrow(_stmt, "accuracyM")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfClassification: Int = getColumnIndexOrThrow(_stmt, "classification")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfManual: Int = getColumnIndexOrThrow(_stmt, "manual")
        // An empty table yields an empty list.
        val _result: MutableList<Stop> = mutableListOf()
        while (_stmt.step()) {
          val _item: Stop
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpShiftId: Long
          _tmpShiftId = _stmt.getLong(_columnIndexOfShiftId)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpCategory_1: StopCategory
          _tmpCategory_1 = __converters.stringToStopCategory(_tmpCategory)
          val _tmpStartedAtMs: Long
          _tmpStartedAtMs = _stmt.getLong(_columnIndexOfStartedAtMs)
          val _tmpEndedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfEndedAtMs)) {
            _tmpEndedAtMs = null
          } else {
            _tmpEndedAtMs = _stmt.getLong(_columnIndexOfEndedAtMs)
          }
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
          val _tmpAccuracyM: Float?
          if (_stmt.isNull(_columnIndexOfAccuracyM)) {
            _tmpAccuracyM = null
          } else {
            _tmpAccuracyM = _stmt.getDouble(_columnIndexOfAccuracyM).toFloat()
          }
          val _tmpAddress: String?
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _tmpAddress = null
          } else {
            _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          }
          val _tmpClassification: String
          _tmpClassification = _stmt.getText(_columnIndexOfClassification)
          val _tmpClassification_1: TripClass
          _tmpClassification_1 = __converters.stringToTripClass(_tmpClassification)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpManual: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfManual).toInt()
          _tmpManual = _tmp != 0
          // A positional call, so the argument order must match `Stop`'s constructor.
          _item = Stop(_tmpId,_tmpShiftId,_tmpCategory_1,_tmpStartedAtMs,_tmpEndedAtMs,_tmpLat,_tmpLng,_tmpAccuracyM,_tmpAddress,_tmpClassification_1,_tmpNote,_tmpManual)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs as a write in a transaction. An id with no row deletes nothing and raises no error.
   */
  public override suspend fun deleteById(id: Long): Unit {
    val _sql: String = "DELETE FROM stops WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // A DELETE returns no rows, so the single `step()` only executes it and its result is
        // ignored.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row in `stops` across all shifts. Any active `observe` flow then emits an empty
   * list or null.
   */
  public override suspend fun deleteAll(): Unit {
    val _sql: String = "DELETE FROM stops"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Runs the DELETE once, and the statement is closed below even if it fails.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The empty list means the database is asked for no converter instances, because this class
     * builds its own `Converters` in a field.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
