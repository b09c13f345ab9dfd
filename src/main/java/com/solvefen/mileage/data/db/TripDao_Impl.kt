/*
 * Stores and reads Trip rows in the SQLite table trips through Room, mapping each of the thirteen
 * columns to and from a Trip field. Writes go through two statement adapters built once in init,
 * one for INSERT OR REPLACE and one for UPDATE by id. performSuspending runs each write inside a
 * write transaction. One-shot reads run read-only and return a Trip, a nullable Trip or a list.
 * The observe and search methods return Flows from createFlow that run their query again whenever
 * Room sees the trips table change. Every row read resolves columns by name, converts enum text
 * through the shared Converters instance, and turns 0/1 integers back into booleans.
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

@Suppress("CAST_NEVER_SUCCEEDS")
public class TripDao_Impl(
  __db: RoomDatabase,
) : TripDao {
  /**
   * Database handle that every method passes to performSuspending or createFlow; assigned once in
   * init from the constructor argument of the same name.
   */
  private val __db: RoomDatabase

  /**
   * Single Converters instance shared by every bind and read to turn TripClass and TripPurpose
   * into stored text and back; rows already on disk were written with its mapping, so they are
   * read back through the same mapping.
   */
  private val __converters: Converters = Converters()

  /**
   * Built once in init and reused by both insert and insertAll.
   */
  private val __insertAdapterOfTrip: EntityInsertAdapter<Trip>

  /**
   * Built once in init and used only by update.
   */
  private val __updateAdapterOfTrip: EntityDeleteOrUpdateAdapter<Trip>
  /**
   * Both adapters are built here rather than per call, so their SQL and binding logic exist once
   * for the life of this object.
   */
  init {
    this.__db = __db
    // Insert adapter: binds the thirteen Trip fields in the column order of its INSERT statement;
    // a row whose id already exists is replaced, not rejected.
    this.__insertAdapterOfTrip = object : EntityInsertAdapter<Trip>() {
      // nullif turns an id of 0 into NULL so SQLite assigns a new row id.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `trips` (`id`,`shiftId`,`startedAtMs`,`endedAtMs`,`distanceM`,`classification`,`notes`,`odoStartMi`,`odoEndMi`,`hasGap`,`autoSplit`,`purpose`,`autoClassified`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter numbers must match the column list in createQuery: 1 is id, 2 is shiftId, 3 is
      // startedAtMs, and so on up to 13 for autoClassified. Adding a Trip field means adding a
      // column, a placeholder and a bind here, plus matching changes in the update adapter and in
      // every read.
      protected override fun bind(statement: SQLiteStatement, entity: Trip) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.shiftId)
        statement.bindLong(3, entity.startedAtMs)
        // Copied to a local so the smart cast to Long holds; a null end time, as for a trip still
        // open, is stored as SQL NULL rather than as a number.
        val _tmpEndedAtMs: Long? = entity.endedAtMs
        if (_tmpEndedAtMs == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpEndedAtMs)
        }
        // distanceM is non-nullable and written as a REAL without conversion.
        statement.bindDouble(5, entity.distanceM)
        // Classification is required and stored as text from the converter; notes are also bound
        // directly, so both columns always receive a non-null value.
        statement.bindText(6, __converters.tripClassToString(entity.classification))
        statement.bindText(7, entity.notes)
        val _tmpOdoStartMi: Double? = entity.odoStartMi
        if (_tmpOdoStartMi == null) {
          statement.bindNull(8)
        } else {
          statement.bindDouble(8, _tmpOdoStartMi)
        }
        val _tmpOdoEndMi: Double? = entity.odoEndMi
        if (_tmpOdoEndMi == null) {
          statement.bindNull(9)
        } else {
          statement.bindDouble(9, _tmpOdoEndMi)
        }
        // SQLite has no boolean type, so hasGap and autoSplit are stored as 1 for true and 0 for
        // false.
        val _tmp: Int = if (entity.hasGap) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        val _tmp_1: Int = if (entity.autoSplit) 1 else 0
        statement.bindLong(11, _tmp_1.toLong())
        // purpose is optional: null skips the converter and binds NULL; otherwise its text form is
        // bound.
        val _tmpPurpose: TripPurpose? = entity.purpose
        val _tmpPurpose_1: String? = if (_tmpPurpose == null) null else __converters.tripPurposeToString(_tmpPurpose)
        if (_tmpPurpose_1 == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpPurpose_1)
        }
        // autoClassified has three states: null binds NULL, true binds 1 and false binds 0, and
        // every read maps them back the same way.
        val _tmpAutoClassified: Boolean? = entity.autoClassified
        val _tmp_2: Int? = if (_tmpAutoClassified == null) null else if (_tmpAutoClassified) 1 else 0
        if (_tmp_2 == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmp_2.toLong())
        }
      }
    }
    // Update adapter: same field binding as the insert adapter, plus a fourteenth parameter that
    // selects the row by id.
    this.__updateAdapterOfTrip = object : EntityDeleteOrUpdateAdapter<Trip>() {
      // OR ABORT makes a constraint failure undo this statement and raise an error; if no row has
      // the given id, nothing changes and no error is raised.
      protected override fun createQuery(): String = "UPDATE OR ABORT `trips` SET `id` = ?,`shiftId` = ?,`startedAtMs` = ?,`endedAtMs` = ?,`distanceM` = ?,`classification` = ?,`notes` = ?,`odoStartMi` = ?,`odoEndMi` = ?,`hasGap` = ?,`autoSplit` = ?,`purpose` = ?,`autoClassified` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Trip) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.shiftId)
        statement.bindLong(3, entity.startedAtMs)
        val _tmpEndedAtMs: Long? = entity.endedAtMs
        if (_tmpEndedAtMs == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpEndedAtMs)
        }
        statement.bindDouble(5, entity.distanceM)
        statement.bindText(6, __converters.tripClassToString(entity.classification))
        statement.bindText(7, entity.notes)
        val _tmpOdoStartMi: Double? = entity.odoStartMi
        if (_tmpOdoStartMi == null) {
          statement.bindNull(8)
        } else {
          statement.bindDouble(8, _tmpOdoStartMi)
        }
        val _tmpOdoEndMi: Double? = entity.odoEndMi
        if (_tmpOdoEndMi == null) {
          statement.bindNull(9)
        } else {
          statement.bindDouble(9, _tmpOdoEndMi)
        }
        val _tmp: Int = if (entity.hasGap) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        val _tmp_1: Int = if (entity.autoSplit) 1 else 0
        statement.bindLong(11, _tmp_1.toLong())
        val _tmpPurpose: TripPurpose? = entity.purpose
        val _tmpPurpose_1: String? = if (_tmpPurpose == null) null else __converters.tripPurposeToString(_tmpPurpose)
        if (_tmpPurpose_1 == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpPurpose_1)
        }
        val _tmpAutoClassified: Boolean? = entity.autoClassified
        val _tmp_2: Int? = if (_tmpAutoClassified == null) null else if (_tmpAutoClassified) 1 else 0
        if (_tmp_2 == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmp_2.toLong())
        }
        // The WHERE parameter takes the same id as parameter 1, so the row keeps its id. For a
        // Trip with id 42 the statement sets id = 42 WHERE id = 42, which means update cannot move
        // a row to a new id.
        statement.bindLong(14, entity.id)
      }
    }
  }

  /**
   * Runs in a write transaction (read-only false, transaction true) and returns the SQLite row id.
   * A Trip with id 0 yields the newly assigned id. A nonzero id that already exists replaces that
   * row and returns the same id.
   */
  public override suspend fun insert(trip: Trip): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTrip.insertAndReturnId(_connection, trip)
  }

  /**
   * All trips are inserted inside one transaction, so a failure partway leaves none of the list
   * written; an empty list performs no inserts. No ids come back, so a caller that needs the new
   * ids must call insert per trip.
   */
  public override suspend fun insertAll(trips: List<Trip>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTrip.insert(_connection, trips)
  }

  /**
   * Updates the row matching trip.id inside a write transaction; the affected-row count from
   * handle is dropped, so a missing id passes without any error.
   */
  public override suspend fun update(trip: Trip): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfTrip.handle(_connection, trip)
  }

  /**
   * Looks up one trip by primary key a single time, without observing later changes; returns null
   * when no row has that id.
   */
  public override suspend fun getById(id: Long): Trip? {
    val _sql: String = "SELECT * FROM trips WHERE id = ?"
    // Read-only connection with no transaction, since a single SELECT needs none.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the prepared statement on every path, including when a column
      // lookup or a conversion throws.
      try {
        // SQLiteStatement parameter indices start at 1, so the single id placeholder is parameter
        // 1.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // Indices are resolved by column name because SELECT * fixes no column order in this code;
        // a missing column throws here instead of letting the read pick up the wrong value.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
        val _columnIndexOfStartedAtMs: Int = getColumnIndexOrThrow(_stmt, "startedAtMs")
        val _columnIndexOfEndedAtMs: Int = getColumnIndexOrThrow(_stmt, "endedAtMs")
        val _columnIndexOfDistanceM: Int = getColumnIndexOrThrow(_stmt, "distanceM")
        val _columnIndexOfClassification: Int = getColumnIndexOrThrow(_stmt, "classification")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfOdoStartMi: Int = getColumnIndexOrThrow(_stmt, "odoStartMi")
        val _columnIndexOfOdoEndMi: Int = getColumnIndexOrThrow(_stmt, "odoEndMi")
        val _columnIndexOfHasGap: Int = getColumnIndexOrThrow(_stmt, "hasGap")
        val _columnIndexOfAutoSplit: Int = getColumnIndexOrThrow(_stmt, "autoSplit")
        val _columnIndexOfPurpose: Int = getColumnIndexOrThrow(_stmt, "purpose")
        val _columnIndexOfAutoClassified: Int = getColumnIndexOrThrow(_stmt, "autoClassified")
        val _result: Trip?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpShiftId: Long
          _tmpShiftId = _stmt.getLong(_columnIndexOfShiftId)
          val _tmpStartedAtMs: Long
          _tmpStartedAtMs = _stmt.getLong(_columnIndexOfStartedAtMs)
          val _tmpEndedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfEndedAtMs)) {
            _tmpEndedAtMs = null
          } else {
            _tmpEndedAtMs = _stmt.getLong(_columnIndexOfEndedAtMs)
          }
          val _tmpDistanceM: Double
          _tmpDistanceM = _stmt.getDouble(_columnIndexOfDistanceM)
          val _tmpClassification: TripClass
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfClassification)
          // Stored text is turned back into a TripClass by the same converter that wrote it.
          _tmpClassification = __converters.stringToTripClass(_tmp)
          val _tmpNotes: String
          // notes is read without a null check, matching the non-null String field and the direct
          // bindText on write.
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpOdoStartMi: Double?
          if (_stmt.isNull(_columnIndexOfOdoStartMi)) {
            _tmpOdoStartMi = null
          } else {
            _tmpOdoStartMi = _stmt.getDouble(_columnIndexOfOdoStartMi)
          }
          val _tmpOdoEndMi: Double?
          if (_stmt.isNull(_columnIndexOfOdoEndMi)) {
            _tmpOdoEndMi = null
          } else {
            _tmpOdoEndMi = _stmt.getDouble(_columnIndexOfOdoEndMi)
          }
          val _tmpHasGap: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasGap).toInt()
          // Any nonzero value reads as true, not only 1. The Long is narrowed to Int first, so a
          // stored 4294967296 would read as false because its low 32 bits are zero.
          _tmpHasGap = _tmp_1 != 0
          val _tmpAutoSplit: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfAutoSplit).toInt()
          _tmpAutoSplit = _tmp_2 != 0
          val _tmpPurpose: TripPurpose?
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfPurpose)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfPurpose)
          }
          // purpose stays null when the column is NULL; otherwise its text is passed to the
          // converter.
          _tmpPurpose = if (_tmp_3 == null) null else __converters.stringToTripPurpose(_tmp_3)
          val _tmpAutoClassified: Boolean?
          val _tmp_4: Int?
          if (_stmt.isNull(_columnIndexOfAutoClassified)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfAutoClassified).toInt()
          }
          // Restores the three-state flag: NULL gives null, 0 gives false and any other value
          // gives true.
          _tmpAutoClassified = if (_tmp_4 == null) null else _tmp_4 != 0
          // Constructor arguments are positional and follow the same field order that the adapters
          // use for their binds.
          _result = Trip(_tmpId,_tmpShiftId,_tmpStartedAtMs,_tmpEndedAtMs,_tmpDistanceM,_tmpClassification,_tmpNotes,_tmpOdoStartMi,_tmpOdoEndMi,_tmpHasGap,_tmpAutoSplit,_tmpPurpose,_tmpAutoClassified)
        } else {
          // No row means the id is absent, and the method returns null rather than throwing.
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same query as getById, but as a Flow. createFlow runs it at once and again whenever Room sees
   * a write to trips. It emits null while the trip does not exist, including after the trip is
   * deleted.
   */
  public override fun observeById(id: Long): Flow<Trip?> {
    val _sql: String = "SELECT * FROM trips WHERE id = ?"
    // false means the query runs without a transaction; the table list names trips as the only
    // table whose changes start a new run.
    return createFlow(__db, false, arrayOf("trips")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
        val _columnIndexOfStartedAtMs: Int = getColumnIndexOrThrow(_stmt, "startedAtMs")
        val _columnIndexOfEndedAtMs: Int = getColumnIndexOrThrow(_stmt, "endedAtMs")
        val _columnIndexOfDistanceM: Int = getColumnIndexOrThrow(_stmt, "distanceM")
        val _columnIndexOfClassification: Int = getColumnIndexOrThrow(_stmt, "classification")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfOdoStartMi: Int = getColumnIndexOrThrow(_stmt, "odoStartMi")
        val _columnIndexOfOdoEndMi: Int = getColumnIndexOrThrow(_stmt, "odoEndMi")
        val _columnIndexOfHasGap: Int = getColumnIndexOrThrow(_stmt, "hasGap")
        val _columnIndexOfAutoSplit: Int = getColumnIndexOrThrow(_stmt, "autoSplit")
        val _columnIndexOfPurpose: Int = getColumnIndexOrThrow(_stmt, "purpose")
        val _columnIndexOfAutoClassified: Int = getColumnIndexOrThrow(_stmt, "autoClassified")
        val _result: Trip?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpShiftId: Long
          _tmpShiftId = _stmt.getLong(_columnIndexOfShiftId)
          val _tmpStartedAtMs: Long
          _tmpStartedAtMs = _stmt.getLong(_columnIndexOfStartedAtMs)
          val _tmpEndedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfEndedAtMs)) {
            _tmpEndedAtMs = null
          } else {
            _tmpEndedAtMs = _stmt.getLong(_columnIndexOfEndedAtMs)
          }
          val _tmpDistanceM: Double
          _tmpDistanceM = _stmt.getDouble(_columnIndexOfDistanceM)
          val _tmpClassification: TripClass
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfClassification)
          _tmpClassification = __converters.stringToTripClass(_tmp)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpOdoStartMi: Double?
          if (_stmt.isNull(_columnIndexOfOdoStartMi)) {
            _tmpOdoStartMi = null
          } else {
            _tmpOdoStartMi = _stmt.getDouble(_columnIndexOfOdoStartMi)
          }
          val _tmpOdoEndMi: Double?
          if (_stmt.isNull(_columnIndexOfOdoEndMi)) {
            _tmpOdoEndMi = null
          } else {
            _tmpOdoEndMi = _stmt.getDouble(_columnIndexOfOdoEndMi)
          }
          val _tmpHasGap: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasGap).toInt()
          _tmpHasGap = _tmp_1 != 0
          val _tmpAutoSplit: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfAutoSplit).toInt()
          _tmpAutoSplit = _tmp_2 != 0
          val _tmpPurpose: TripPurpose?
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfPurpose)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfPurpose)
          }
          _tmpPurpose = if (_tmp_3 == null) null else __converters.stringToTripPurpose(_tmp_3)
          val _tmpAutoClassified: Boolean?
          val _tmp_4: Int?
          if (_stmt.isNull(_columnIndexOfAutoClassified)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfAutoClassified).toInt()
          }
          _tmpAutoClassified = if (_tmp_4 == null) null else _tmp_4 != 0
          _result = Trip(_tmpId,_tmpShiftId,_tmpStartedAtMs,_tmpEndedAtMs,_tmpDistanceM,_tmpClassification,_tmpNotes,_tmpOdoStartMi,_tmpOdoEndMi,_tmpHasGap,_tmpAutoSplit,_tmpPurpose,_tmpAutoClassified)
        } else {
          _result = null
        }
        // Each run builds a fresh Trip from the current row; a write to any trip, not only this
        // id, starts a new run because changes are tracked per table.
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits all trips of one shift in start-time order, oldest first, and emits again on every
   * change to trips; a shift with no trips emits an empty list.
   */
  public override fun observeForShift(shiftId: Long): Flow<List<Trip>> {
    val _sql: String = "SELECT * FROM trips WHERE shiftId = ? ORDER BY startedAtMs ASC"
    return createFlow(__db, false, arrayOf("trips")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, shiftId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
        val _columnIndexOfStartedAtMs: Int = getColumnIndexOrThrow(_stmt, "startedAtMs")
        val _columnIndexOfEndedAtMs: Int = getColumnIndexOrThrow(_stmt, "endedAtMs")
        val _columnIndexOfDistanceM: Int = getColumnIndexOrThrow(_stmt, "distanceM")
        val _columnIndexOfClassification: Int = getColumnIndexOrThrow(_stmt, "classification")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfOdoStartMi: Int = getColumnIndexOrThrow(_stmt, "odoStartMi")
        val _columnIndexOfOdoEndMi: Int = getColumnIndexOrThrow(_stmt, "odoEndMi")
        val _columnIndexOfHasGap: Int = getColumnIndexOrThrow(_stmt, "hasGap")
        val _columnIndexOfAutoSplit: Int = getColumnIndexOrThrow(_stmt, "autoSplit")
        val _columnIndexOfPurpose: Int = getColumnIndexOrThrow(_stmt, "purpose")
        val _columnIndexOfAutoClassified: Int = getColumnIndexOrThrow(_stmt, "autoClassified")
        val _result: MutableList<Trip> = mutableListOf()
        // Loops until step() returns false, so each matching row becomes one Trip, added in query
        // order.
        while (_stmt.step()) {
          val _item: Trip
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpShiftId: Long
          _tmpShiftId = _stmt.getLong(_columnIndexOfShiftId)
          val _tmpStartedAtMs: Long
          _tmpStartedAtMs = _stmt.getLong(_columnIndexOfStartedAtMs)
          val _tmpEndedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfEndedAtMs)) {
            _tmpEndedAtMs = null
          } else {
            _tmpEndedAtMs = _stmt.getLong(_columnIndexOfEndedAtMs)
          }
          val _tmpDistanceM: Double
          _tmpDistanceM = _stmt.getDouble(_columnIndexOfDistanceM)
          val _tmpClassification: TripClass
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfClassification)
          _tmpClassification = __converters.stringToTripClass(_tmp)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpOdoStartMi: Double?
          if (_stmt.isNull(_columnIndexOfOdoStartMi)) {
            _tmpOdoStartMi = null
          } else {
            _tmpOdoStartMi = _stmt.getDouble(_columnIndexOfOdoStartMi)
          }
          val _tmpOdoEndMi: Double?
          if (_stmt.isNull(_columnIndexOfOdoEndMi)) {
            _tmpOdoEndMi = null
          } else {
            _tmpOdoEndMi = _stmt.getDouble(_columnIndexOfOdoEndMi)
          }
          val _tmpHasGap: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasGap).toInt()
          _tmpHasGap = _tmp_1 != 0
          val _tmpAutoSplit: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfAutoSplit).toInt()
          _tmpAutoSplit = _tmp_2 != 0
          val _tmpPurpose: TripPurpose?
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfPurpose)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfPurpose)
          }
          _tmpPurpose = if (_tmp_3 == null) null else __converters.stringToTripPurpose(_tmp_3)
          val _tmpAutoClassified: Boolean?
          val _tmp_4: Int?
          if (_stmt.isNull(_columnIndexOfAutoClassified)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfAutoClassified).toInt()
          }
          _tmpAutoClassified = if (_tmp_4 == null) null else _tmp_4 != 0
          _item = Trip(_tmpId,_tmpShiftId,_tmpStartedAtMs,_tmpEndedAtMs,_tmpDistanceM,_tmpClassification,_tmpNotes,_tmpOdoStartMi,_tmpOdoEndMi,_tmpHasGap,_tmpAutoSplit,_tmpPurpose,_tmpAutoClassified)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds a trip of the shift that has not ended, meaning endedAtMs is NULL. If several are open,
   * DESC with LIMIT 1 picks the latest start: open trips started at 2000 and 3000 plus a closed
   * one at 1000 give the one at 3000. Returns null when every trip of the shift has an end time.
   */
  public override suspend fun getOpenTripForShift(shiftId: Long): Trip? {
    val _sql: String = "SELECT * FROM trips WHERE shiftId = ? AND endedAtMs IS NULL ORDER BY startedAtMs DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, shiftId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
        val _columnIndexOfStartedAtMs: Int = getColumnIndexOrThrow(_stmt, "startedAtMs")
        val _columnIndexOfEndedAtMs: Int = getColumnIndexOrThrow(_stmt, "endedAtMs")
        val _columnIndexOfDistanceM: Int = getColumnIndexOrThrow(_stmt, "distanceM")
        val _columnIndexOfClassification: Int = getColumnIndexOrThrow(_stmt, "classification")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfOdoStartMi: Int = getColumnIndexOrThrow(_stmt, "odoStartMi")
        val _columnIndexOfOdoEndMi: Int = getColumnIndexOrThrow(_stmt, "odoEndMi")
        val _columnIndexOfHasGap: Int = getColumnIndexOrThrow(_stmt, "hasGap")
        val _columnIndexOfAutoSplit: Int = getColumnIndexOrThrow(_stmt, "autoSplit")
        val _columnIndexOfPurpose: Int = getColumnIndexOrThrow(_stmt, "purpose")
        val _columnIndexOfAutoClassified: Int = getColumnIndexOrThrow(_stmt, "autoClassified")
        // LIMIT 1 allows at most one row, so a single step decides between a Trip and null.
        val _result: Trip?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpShiftId: Long
          _tmpShiftId = _stmt.getLong(_columnIndexOfShiftId)
          val _tmpStartedAtMs: Long
          _tmpStartedAtMs = _stmt.getLong(_columnIndexOfStartedAtMs)
          val _tmpEndedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfEndedAtMs)) {
            _tmpEndedAtMs = null
          } else {
            _tmpEndedAtMs = _stmt.getLong(_columnIndexOfEndedAtMs)
          }
          val _tmpDistanceM: Double
          _tmpDistanceM = _stmt.getDouble(_columnIndexOfDistanceM)
          val _tmpClassification: TripClass
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfClassification)
          _tmpClassification = __converters.stringToTripClass(_tmp)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpOdoStartMi: Double?
          if (_stmt.isNull(_columnIndexOfOdoStartMi)) {
            _tmpOdoStartMi = null
          } else {
            _tmpOdoStartMi = _stmt.getDouble(_columnIndexOfOdoStartMi)
          }
          val _tmpOdoEndMi: Double?
          if (_stmt.isNull(_columnIndexOfOdoEndMi)) {
            _tmpOdoEndMi = null
          } else {
            _tmpOdoEndMi = _stmt.getDouble(_columnIndexOfOdoEndMi)
          }
          val _tmpHasGap: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasGap).toInt()
          _tmpHasGap = _tmp_1 != 0
          val _tmpAutoSplit: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfAutoSplit).toInt()
          _tmpAutoSplit = _tmp_2 != 0
          val _tmpPurpose: TripPurpose?
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfPurpose)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfPurpose)
          }
          _tmpPurpose = if (_tmp_3 == null) null else __converters.stringToTripPurpose(_tmp_3)
          val _tmpAutoClassified: Boolean?
          val _tmp_4: Int?
          if (_stmt.isNull(_columnIndexOfAutoClassified)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfAutoClassified).toInt()
          }
          _tmpAutoClassified = if (_tmp_4 == null) null else _tmp_4 != 0
          _result = Trip(_tmpId,_tmpShiftId,_tmpStartedAtMs,_tmpEndedAtMs,_tmpDistanceM,_tmpClassification,_tmpNotes,_tmpOdoStartMi,_tmpOdoEndMi,_tmpHasGap,_tmpAutoSplit,_tmpPurpose,_tmpAutoClassified)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every trip, newest start first, and emits again on each change to trips.
   */
  public override fun observeAll(): Flow<List<Trip>> {
    val _sql: String = "SELECT * FROM trips ORDER BY startedAtMs DESC"
    return createFlow(__db, false, arrayOf("trips")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
        val _columnIndexOfStartedAtMs: Int = getColumnIndexOrThrow(_stmt, "startedAtMs")
        val _columnIndexOfEndedAtMs: Int = getColumnIndexOrThrow(_stmt, "endedAtMs")
        val _columnIndexOfDistanceM: Int = getColumnIndexOrThrow(_stmt, "distanceM")
        val _columnIndexOfClassification: Int = getColumnIndexOrThrow(_stmt, "classification")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfOdoStartMi: Int = getColumnIndexOrThrow(_stmt, "odoStartMi")
        val _columnIndexOfOdoEndMi: Int = getColumnIndexOrThrow(_stmt, "odoEndMi")
        val _columnIndexOfHasGap: Int = getColumnIndexOrThrow(_stmt, "hasGap")
        val _columnIndexOfAutoSplit: Int = getColumnIndexOrThrow(_stmt, "autoSplit")
        val _columnIndexOfPurpose: Int = getColumnIndexOrThrow(_stmt, "purpose")
        val _columnIndexOfAutoClassified: Int = getColumnIndexOrThrow(_stmt, "autoClassified")
        val _result: MutableList<Trip> = mutableListOf()
        while (_stmt.step()) {
          val _item: Trip
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpShiftId: Long
          _tmpShiftId = _stmt.getLong(_columnIndexOfShiftId)
          val _tmpStartedAtMs: Long
          _tmpStartedAtMs = _stmt.getLong(_columnIndexOfStartedAtMs)
          val _tmpEndedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfEndedAtMs)) {
            _tmpEndedAtMs = null
          } else {
            _tmpEndedAtMs = _stmt.getLong(_columnIndexOfEndedAtMs)
          }
          val _tmpDistanceM: Double
          _tmpDistanceM = _stmt.getDouble(_columnIndexOfDistanceM)
          val _tmpClassification: TripClass
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfClassification)
          _tmpClassification = __converters.stringToTripClass(_tmp)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpOdoStartMi: Double?
          if (_stmt.isNull(_columnIndexOfOdoStartMi)) {
            _tmpOdoStartMi = null
          } else {
            _tmpOdoStartMi = _stmt.getDouble(_columnIndexOfOdoStartMi)
          }
          val _tmpOdoEndMi: Double?
          if (_stmt.isNull(_columnIndexOfOdoEndMi)) {
            _tmpOdoEndMi = null
          } else {
            _tmpOdoEndMi = _stmt.getDouble(_columnIndexOfOdoEndMi)
          }
          val _tmpHasGap: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasGap).toInt()
          _tmpHasGap = _tmp_1 != 0
          val _tmpAutoSplit: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfAutoSplit).toInt()
          _tmpAutoSplit = _tmp_2 != 0
          val _tmpPurpose: TripPurpose?
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfPurpose)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfPurpose)
          }
          _tmpPurpose = if (_tmp_3 == null) null else __converters.stringToTripPurpose(_tmp_3)
          val _tmpAutoClassified: Boolean?
          val _tmp_4: Int?
          if (_stmt.isNull(_columnIndexOfAutoClassified)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfAutoClassified).toInt()
          }
          _tmpAutoClassified = if (_tmp_4 == null) null else _tmp_4 != 0
          _item = Trip(_tmpId,_tmpShiftId,_tmpStartedAtMs,_tmpEndedAtMs,_tmpDistanceM,_tmpClassification,_tmpNotes,_tmpOdoStartMi,_tmpOdoEndMi,_tmpHasGap,_tmpAutoSplit,_tmpPurpose,_tmpAutoClassified)
          _result.add(_item)
        }
        // An empty table emits an empty list, never null.
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Live search over notes and classification; the two filters combine with AND and results come
   * newest first.
   */
  public override fun search(query: String, classFilter: TripClass?): Flow<List<Trip>> {
    // The query text fills two parameters: with an empty query the first test passes for every
    // row; otherwise notes must contain the query as a substring through LIKE. SQLite LIKE ignores
    // ASCII letter case, and % or _ inside the query act as wildcards. A null classFilter binds
    // NULL to the third parameter so every class passes; otherwise the fourth compares stored text
    // exactly.
    val _sql: String = "SELECT * FROM trips WHERE (? = '' OR notes LIKE '%' || ? || '%') AND (? IS NULL OR classification = ?) ORDER BY startedAtMs DESC"
    return createFlow(__db, false, arrayOf("trips")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Each ? is its own parameter, so the same query string is bound to both 1 and 2.
        _stmt.bindText(_argIndex, query)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        _argIndex = 3
        // The filter is converted with the same converter used for writing, so the text comparison
        // lines up with stored rows.
        val _tmpClassFilter: String? = if (classFilter == null) null else __converters.tripClassToString(classFilter)
        if (_tmpClassFilter == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpClassFilter)
        }
        _argIndex = 4
        // Converted again for parameter 4. Parameters 3 and 4 must agree, since 3 only tests for
        // NULL and 4 does the actual match.
        val _tmpClassFilter_1: String? = if (classFilter == null) null else __converters.tripClassToString(classFilter)
        if (_tmpClassFilter_1 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpClassFilter_1)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
        val _columnIndexOfStartedAtMs: Int = getColumnIndexOrThrow(_stmt, "startedAtMs")
        val _columnIndexOfEndedAtMs: Int = getColumnIndexOrThrow(_stmt, "endedAtMs")
        val _columnIndexOfDistanceM: Int = getColumnIndexOrThrow(_stmt, "distanceM")
        val _columnIndexOfClassification: Int = getColumnIndexOrThrow(_stmt, "classification")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfOdoStartMi: Int = getColumnIndexOrThrow(_stmt, "odoStartMi")
        val _columnIndexOfOdoEndMi: Int = getColumnIndexOrThrow(_stmt, "odoEndMi")
        val _columnIndexOfHasGap: Int = getColumnIndexOrThrow(_stmt, "hasGap")
        val _columnIndexOfAutoSplit: Int = getColumnIndexOrThrow(_stmt, "autoSplit")
        val _columnIndexOfPurpose: Int = getColumnIndexOrThrow(_stmt, "purpose")
        val _columnIndexOfAutoClassified: Int = getColumnIndexOrThrow(_stmt, "autoClassified")
        val _result: MutableList<Trip> = mutableListOf()
        while (_stmt.step()) {
          val _item: Trip
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpShiftId: Long
          _tmpShiftId = _stmt.getLong(_columnIndexOfShiftId)
          val _tmpStartedAtMs: Long
          _tmpStartedAtMs = _stmt.getLong(_columnIndexOfStartedAtMs)
          val _tmpEndedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfEndedAtMs)) {
            _tmpEndedAtMs = null
          } else {
            _tmpEndedAtMs = _stmt.getLong(_columnIndexOfEndedAtMs)
          }
          val _tmpDistanceM: Double
          _tmpDistanceM = _stmt.getDouble(_columnIndexOfDistanceM)
          val _tmpClassification: TripClass
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfClassification)
          _tmpClassification = __converters.stringToTripClass(_tmp)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpOdoStartMi: Double?
          if (_stmt.isNull(_columnIndexOfOdoStartMi)) {
            _tmpOdoStartMi = null
          } else {
            _tmpOdoStartMi = _stmt.getDouble(_columnIndexOfOdoStartMi)
          }
          val _tmpOdoEndMi: Double?
          if (_stmt.isNull(_columnIndexOfOdoEndMi)) {
            _tmpOdoEndMi = null
          } else {
            _tmpOdoEndMi = _stmt.getDouble(_columnIndexOfOdoEndMi)
          }
          val _tmpHasGap: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasGap).toInt()
          _tmpHasGap = _tmp_1 != 0
          val _tmpAutoSplit: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfAutoSplit).toInt()
          _tmpAutoSplit = _tmp_2 != 0
          val _tmpPurpose: TripPurpose?
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfPurpose)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfPurpose)
          }
          _tmpPurpose = if (_tmp_3 == null) null else __converters.stringToTripPurpose(_tmp_3)
          val _tmpAutoClassified: Boolean?
          val _tmp_4: Int?
          if (_stmt.isNull(_columnIndexOfAutoClassified)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfAutoClassified).toInt()
          }
          _tmpAutoClassified = if (_tmp_4 == null) null else _tmp_4 != 0
          _item = Trip(_tmpId,_tmpShiftId,_tmpStartedAtMs,_tmpEndedAtMs,_tmpDistanceM,_tmpClassification,_tmpNotes,_tmpOdoStartMi,_tmpOdoEndMi,_tmpHasGap,_tmpAutoSplit,_tmpPurpose,_tmpAutoClassified)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Loads every trip a single time, oldest start first, without observing later changes.
   */
  public override suspend fun getAll(): List<Trip> {
    val _sql: String = "SELECT * FROM trips ORDER BY startedAtMs ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
        val _columnIndexOfStartedAtMs: Int = getColumnIndexOrThrow(_stmt, "startedAtMs")
        val _columnIndexOfEndedAtMs: Int = getColumnIndexOrThrow(_stmt, "endedAtMs")
        val _columnIndexOfDistanceM: Int = getColumnIndexOrThrow(_stmt, "distanceM")
        val _columnIndexOfClassification: Int = getColumnIndexOrThrow(_stmt, "classification")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfOdoStartMi: Int = getColumnIndexOrThrow(_stmt, "odoStartMi")
        val _columnIndexOfOdoEndMi: Int = getColumnIndexOrThrow(_stmt, "odoEndMi")
        val _columnIndexOfHasGap: Int = getColumnIndexOrThrow(_stmt, "hasGap")
        val _columnIndexOfAutoSplit: Int = getColumnIndexOrThrow(_stmt, "autoSplit")
        val _columnIndexOfPurpose: Int = getColumnIndexOrThrow(_stmt, "purpose")
        val _columnIndexOfAutoClassified: Int = getColumnIndexOrThrow(_stmt, "autoClassified")
        // An empty table yields an empty list, never null.
        val _result: MutableList<Trip> = mutableListOf()
        while (_stmt.step()) {
          val _item: Trip
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpShiftId: Long
          _tmpShiftId = _stmt.getLong(_columnIndexOfShiftId)
          val _tmpStartedAtMs: Long
          _tmpStartedAtMs = _stmt.getLong(_columnIndexOfStartedAtMs)
          val _tmpEndedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfEndedAtMs)) {
            _tmpEndedAtMs = null
          } else {
            _tmpEndedAtMs = _stmt.getLong(_columnIndexOfEndedAtMs)
          }
          val _tmpDistanceM: Double
          _tmpDistanceM = _stmt.getDouble(_columnIndexOfDistanceM)
          val _tmpClassification: TripClass
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfClassification)
          _tmpClassification = __converters.stringToTripClass(_tmp)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpOdoStartMi: Double?
          if (_stmt.isNull(_columnIndexOfOdoStartMi)) {
            _tmpOdoStartMi = null
          } else {
            _tmpOdoStartMi = _stmt.getDouble(_columnIndexOfOdoStartMi)
          }
          val _tmpOdoEndMi: Double?
          if (_stmt.isNull(_columnIndexOfOdoEndMi)) {
            _tmpOdoEndMi = null
          } else {
            _tmpOdoEndMi = _stmt.getDouble(_columnIndexOfOdoEndMi)
          }
          val _tmpHasGap: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasGap).toInt()
          _tmpHasGap = _tmp_1 != 0
          val _tmpAutoSplit: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfAutoSplit).toInt()
          _tmpAutoSplit = _tmp_2 != 0
          val _tmpPurpose: TripPurpose?
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfPurpose)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfPurpose)
          }
          _tmpPurpose = if (_tmp_3 == null) null else __converters.stringToTripPurpose(_tmp_3)
          val _tmpAutoClassified: Boolean?
          val _tmp_4: Int?
          if (_stmt.isNull(_columnIndexOfAutoClassified)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfAutoClassified).toInt()
          }
          _tmpAutoClassified = if (_tmp_4 == null) null else _tmp_4 != 0
          _item = Trip(_tmpId,_tmpShiftId,_tmpStartedAtMs,_tmpEndedAtMs,_tmpDistanceM,_tmpClassification,_tmpNotes,_tmpOdoStartMi,_tmpOdoEndMi,_tmpHasGap,_tmpAutoSplit,_tmpPurpose,_tmpAutoClassified)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the total distanceM of one shift, in the column's own unit, and emits again on every
   * change to trips.
   */
  public override fun observeShiftDistanceM(shiftId: Long): Flow<Double> {
    // SUM over no rows gives NULL in SQL, and COALESCE turns that into 0, so a shift with no trips
    // emits 0.0. For two trips of 1200.5 and 800 the query yields 2000.5.
    val _sql: String = "SELECT COALESCE(SUM(distanceM), 0) FROM trips WHERE shiftId = ?"
    return createFlow(__db, false, arrayOf("trips")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, shiftId)
        val _result: Double
        // An aggregate without GROUP BY always returns one row, so the 0.0 branch is only a
        // fallback.
        if (_stmt.step()) {
          val _tmp: Double
          // Column 0 is the single computed value, which has no column name to look up.
          _tmp = _stmt.getDouble(0)
          _result = _tmp
        } else {
          _result = 0.0
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes one row by id in a write transaction; an unknown id deletes nothing and raises no
   * error. After a row is removed, every flow over trips runs its query again.
   */
  public override suspend fun deleteById(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM trips WHERE id = ?"
    // use closes the statement even if step() throws.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      // step() executes the DELETE; its return value is ignored because a DELETE produces no
      // result rows.
      _stmt.step()
    }
  }

  /**
   * Removes every trip in one transaction; flows over trips then emit again, for example
   * observeAll emits an empty list and observeShiftDistanceM emits 0.0.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM trips"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public companion object {
    /**
     * Returns an empty list: the only converter used here is the Converters instance this class
     * creates itself.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
