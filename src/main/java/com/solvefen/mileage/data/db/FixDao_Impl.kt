/*
 * Stores and reads GPS fixes in the `fixes` table, turning each row's eleven columns into a
 * LocationFix and back. Writes go through two insert adapters that bind a LocationFix to numbered
 * parameters. Each suspend method runs one statement on a connection from performSuspending, and
 * the two observe methods wrap their query in createFlow so it runs again whenever `fixes` or
 * `trips` changes. Booleans are stored as 1/0 integers, and accuracy and speed are stored as
 * doubles and narrowed to Float on read. Null speed or reject reason is stored as SQL NULL. The
 * only shared state is the database and the two adapters, which are all assigned once in init.
 */
package com.solvefen.mileage.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName")
public class FixDao_Impl(
  __db: RoomDatabase,
) : FixDao {
  /**
   * Every query and insert below gets its connection through this database, via performSuspending
   * or createFlow.
   */
  private val __db: RoomDatabase

  /**
   * Used only by insert. With OR ABORT, a row whose id or another unique key clashes with an
   * existing row makes the statement fail with an exception instead of overwriting that row.
   */
  private val __insertAdapterOfLocationFix: EntityInsertAdapter<LocationFix>

  /**
   * Used only by insertAll. With OR REPLACE, a clashing existing row is deleted and the new one is
   * written in its place, so re-inserting a fix with a known id replaces it.
   */
  private val __insertAdapterOfLocationFix_1: EntityInsertAdapter<LocationFix>
  init {
    this.__db = __db
    this.__insertAdapterOfLocationFix = object : EntityInsertAdapter<LocationFix>() {
      // nullif(?, 0) sends NULL for an entity whose id is 0. For an INTEGER PRIMARY KEY column,
      // that makes SQLite pick the next rowid, so new fixes can be built with id 0.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `fixes` (`id`,`tripId`,`lat`,`lng`,`accuracyM`,`timeMs`,`speedMps`,`accepted`,`rejectReason`,`deltaM`,`gapBefore`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      // The bind indexes 1 to 11 must follow the column list in createQuery. Reordering one
      // without the other would store values in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: LocationFix) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.tripId)
        statement.bindDouble(3, entity.lat)
        statement.bindDouble(4, entity.lng)
        // The Float accuracy is widened to a double for storage. The read paths narrow it back
        // with toFloat().
        statement.bindDouble(5, entity.accuracyM.toDouble())
        statement.bindLong(6, entity.timeMs)
        // The nullable speed is copied to a local so the null check can smart-cast it. A null
        // speed is stored as NULL, which the read paths turn back into null through isNull.
        val _tmpSpeedMps: Float? = entity.speedMps
        if (_tmpSpeedMps == null) {
          statement.bindNull(7)
        } else {
          statement.bindDouble(7, _tmpSpeedMps.toDouble())
        }
        // accepted is stored as 1 or 0. countAccepted, firstAccepted, lastAccepted and both stats
        // queries filter on `accepted = 1` or `= 0`, so they rely on this encoding.
        val _tmp: Int = if (entity.accepted) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmpRejectReason: String? = entity.rejectReason
        if (_tmpRejectReason == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpRejectReason)
        }
        statement.bindDouble(10, entity.deltaM)
        // gapBefore uses the same 1/0 encoding, and the stats queries count it with `gapBefore =
        // 1`.
        val _tmp_1: Int = if (entity.gapBefore) 1 else 0
        statement.bindLong(11, _tmp_1.toLong())
      }
    }
    // The bind order here matches the first adapter exactly. The only difference is the OR REPLACE
    // conflict clause in the query.
    this.__insertAdapterOfLocationFix_1 = object : EntityInsertAdapter<LocationFix>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `fixes` (`id`,`tripId`,`lat`,`lng`,`accuracyM`,`timeMs`,`speedMps`,`accepted`,`rejectReason`,`deltaM`,`gapBefore`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: LocationFix) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.tripId)
        statement.bindDouble(3, entity.lat)
        statement.bindDouble(4, entity.lng)
        statement.bindDouble(5, entity.accuracyM.toDouble())
        statement.bindLong(6, entity.timeMs)
        val _tmpSpeedMps: Float? = entity.speedMps
        if (_tmpSpeedMps == null) {
          statement.bindNull(7)
        } else {
          statement.bindDouble(7, _tmpSpeedMps.toDouble())
        }
        val _tmp: Int = if (entity.accepted) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmpRejectReason: String? = entity.rejectReason
        if (_tmpRejectReason == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpRejectReason)
        }
        statement.bindDouble(10, entity.deltaM)
        val _tmp_1: Int = if (entity.gapBefore) 1 else 0
        statement.bindLong(11, _tmp_1.toLong())
      }
    }
  }

  /**
   * Runs as a write inside a transaction and returns the rowid of the new row. With the OR ABORT
   * adapter, a key clash throws instead of returning.
   */
  public override suspend fun insert(fix: LocationFix): Long = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfLocationFix.insertAndReturnId(_connection, fix)
  }

  /**
   * The whole list is written in one transaction, with OR REPLACE applied to each row. An empty
   * list writes nothing.
   */
  public override suspend fun insertAll(fixes: List<LocationFix>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfLocationFix_1.insert(_connection, fixes)
  }

  /**
   * Read-only and outside a transaction. COUNT(*) always yields one row, so the 0 in the else
   * branch is only a fallback. For example, a trip with three accepted and two rejected fixes
   * returns 3.
   */
  public override suspend fun countAccepted(tripId: Long): Int = performSuspending(__db, true,
      false) { _connection ->
    val _sql: String = "SELECT COUNT(*) FROM fixes WHERE tripId = ? AND accepted = 1"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, tripId)
      val _result: Int
      if (_stmt.step()) {
        val _tmp: Int
        // The count comes back as a Long and is narrowed to Int.
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
      } else {
        _result = 0
      }
      _result
    }
  }

  /**
   * The aggregates have no GROUP BY, so the query yields exactly one row even when the trip has no
   * fixes. Unlike observeStatsForShift, the SUMs are not wrapped in COALESCE, and the columns are
   * read with getLong without an isNull check. For a trip with fixes accepted, accepted, rejected
   * and one gap flag set, the result is TripFixStats(2, 1, 1).
   */
  public override suspend fun statsForTrip(tripId: Long): TripFixStats? = performSuspending(__db,
      true, false) { _connection ->
    val _sql: String =
        "SELECT SUM(CASE WHEN accepted = 1 THEN 1 ELSE 0 END) AS acceptedCount, SUM(CASE WHEN accepted = 0 THEN 1 ELSE 0 END) AS rejectedCount, SUM(CASE WHEN gapBefore = 1 THEN 1 ELSE 0 END) AS gapCount FROM fixes WHERE tripId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, tripId)
      val _result: TripFixStats?
      if (_stmt.step()) {
        val _tmpAcceptedCount: Int
        _tmpAcceptedCount = _stmt.getLong(0).toInt()
        val _tmpRejectedCount: Int
        _tmpRejectedCount = _stmt.getLong(1).toInt()
        val _tmpGapCount: Int
        _tmpGapCount = _stmt.getLong(2).toInt()
        _result = TripFixStats(_tmpAcceptedCount, _tmpRejectedCount, _tmpGapCount)
      } else {
        _result = null
      }
      _result
    }
  }

  /**
   * Returns one page of a trip's fixes, oldest first by timeMs. For example, limit 50 with offset
   * 100 returns the 101st to 150th fixes, and an offset past the end returns an empty list.
   */
  public override suspend fun pageForTrip(
    tripId: Long,
    limit: Int,
    offset: Int,
  ): List<LocationFix> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM fixes WHERE tripId = ? ORDER BY timeMs ASC LIMIT ? OFFSET ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, tripId)
      _argIndex = 2
      _stmt.bindLong(_argIndex, limit.toLong())
      _argIndex = 3
      _stmt.bindLong(_argIndex, offset.toLong())
      // The column positions are looked up by name once, before the row loop, because SELECT *
      // fixes no order in the code. getColumnIndexOrThrow throws if a named column is missing from
      // the result.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfTripId: Int = getColumnIndexOrThrow(_stmt, "tripId")
      val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
      val _columnIndexOfLng: Int = getColumnIndexOrThrow(_stmt, "lng")
      val _columnIndexOfAccuracyM: Int = getColumnIndexOrThrow(_stmt, "accuracyM")
      val _columnIndexOfTimeMs: Int = getColumnIndexOrThrow(_stmt, "timeMs")
      val _columnIndexOfSpeedMps: Int = getColumnIndexOrThrow(_stmt, "speedMps")
      val _columnIndexOfAccepted: Int = getColumnIndexOrThrow(_stmt, "accepted")
      val _columnIndexOfRejectReason: Int = getColumnIndexOrThrow(_stmt, "rejectReason")
      val _columnIndexOfDeltaM: Int = getColumnIndexOrThrow(_stmt, "deltaM")
      val _columnIndexOfGapBefore: Int = getColumnIndexOrThrow(_stmt, "gapBefore")
      val _result: MutableList<LocationFix> = mutableListOf()
      // Each step moves to the next row, and the list stays empty when the trip has no fixes in
      // range.
      while (_stmt.step()) {
        val _item: LocationFix
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpTripId: Long
        _tmpTripId = _stmt.getLong(_columnIndexOfTripId)
        val _tmpLat: Double
        _tmpLat = _stmt.getDouble(_columnIndexOfLat)
        val _tmpLng: Double
        _tmpLng = _stmt.getDouble(_columnIndexOfLng)
        val _tmpAccuracyM: Float
        // Accuracy is read as a double and narrowed to Float, mirroring how it was bound.
        _tmpAccuracyM = _stmt.getDouble(_columnIndexOfAccuracyM).toFloat()
        val _tmpTimeMs: Long
        _tmpTimeMs = _stmt.getLong(_columnIndexOfTimeMs)
        val _tmpSpeedMps: Float?
        if (_stmt.isNull(_columnIndexOfSpeedMps)) {
          _tmpSpeedMps = null
        } else {
          _tmpSpeedMps = _stmt.getDouble(_columnIndexOfSpeedMps).toFloat()
        }
        val _tmpAccepted: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfAccepted).toInt()
        // Any non-zero stored value counts as accepted, not only 1.
        _tmpAccepted = _tmp != 0
        val _tmpRejectReason: String?
        if (_stmt.isNull(_columnIndexOfRejectReason)) {
          _tmpRejectReason = null
        } else {
          _tmpRejectReason = _stmt.getText(_columnIndexOfRejectReason)
        }
        val _tmpDeltaM: Double
        _tmpDeltaM = _stmt.getDouble(_columnIndexOfDeltaM)
        val _tmpGapBefore: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfGapBefore).toInt()
        _tmpGapBefore = _tmp_1 != 0
        // The constructor arguments are positional, so their order must match the LocationFix
        // constructor.
        _item =
            LocationFix(_tmpId,_tmpTripId,_tmpLat,_tmpLng,_tmpAccuracyM,_tmpTimeMs,_tmpSpeedMps,_tmpAccepted,_tmpRejectReason,_tmpDeltaM,_tmpGapBefore)
        _result.add(_item)
      }
      _result
    }
  }

  /**
   * Gives the earliest accepted fix of the trip by timeMs. It returns null when the trip has no
   * accepted fixes, since step() then finds no row.
   */
  public override suspend fun firstAccepted(tripId: Long): LocationFix? = performSuspending(__db,
      true, false) { _connection ->
    val _sql: String =
        "SELECT * FROM fixes WHERE tripId = ? AND accepted = 1 ORDER BY timeMs ASC LIMIT 1"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, tripId)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfTripId: Int = getColumnIndexOrThrow(_stmt, "tripId")
      val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
      val _columnIndexOfLng: Int = getColumnIndexOrThrow(_stmt, "lng")
      val _columnIndexOfAccuracyM: Int = getColumnIndexOrThrow(_stmt, "accuracyM")
      val _columnIndexOfTimeMs: Int = getColumnIndexOrThrow(_stmt, "timeMs")
      val _columnIndexOfSpeedMps: Int = getColumnIndexOrThrow(_stmt, "speedMps")
      val _columnIndexOfAccepted: Int = getColumnIndexOrThrow(_stmt, "accepted")
      val _columnIndexOfRejectReason: Int = getColumnIndexOrThrow(_stmt, "rejectReason")
      val _columnIndexOfDeltaM: Int = getColumnIndexOrThrow(_stmt, "deltaM")
      val _columnIndexOfGapBefore: Int = getColumnIndexOrThrow(_stmt, "gapBefore")
      val _result: LocationFix?
      if (_stmt.step()) {
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpTripId: Long
        _tmpTripId = _stmt.getLong(_columnIndexOfTripId)
        val _tmpLat: Double
        _tmpLat = _stmt.getDouble(_columnIndexOfLat)
        val _tmpLng: Double
        _tmpLng = _stmt.getDouble(_columnIndexOfLng)
        val _tmpAccuracyM: Float
        _tmpAccuracyM = _stmt.getDouble(_columnIndexOfAccuracyM).toFloat()
        val _tmpTimeMs: Long
        _tmpTimeMs = _stmt.getLong(_columnIndexOfTimeMs)
        val _tmpSpeedMps: Float?
        if (_stmt.isNull(_columnIndexOfSpeedMps)) {
          _tmpSpeedMps = null
        } else {
          _tmpSpeedMps = _stmt.getDouble(_columnIndexOfSpeedMps).toFloat()
        }
        val _tmpAccepted: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfAccepted).toInt()
        _tmpAccepted = _tmp != 0
        val _tmpRejectReason: String?
        if (_stmt.isNull(_columnIndexOfRejectReason)) {
          _tmpRejectReason = null
        } else {
          _tmpRejectReason = _stmt.getText(_columnIndexOfRejectReason)
        }
        val _tmpDeltaM: Double
        _tmpDeltaM = _stmt.getDouble(_columnIndexOfDeltaM)
        val _tmpGapBefore: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfGapBefore).toInt()
        _tmpGapBefore = _tmp_1 != 0
        _result =
            LocationFix(_tmpId,_tmpTripId,_tmpLat,_tmpLng,_tmpAccuracyM,_tmpTimeMs,_tmpSpeedMps,_tmpAccepted,_tmpRejectReason,_tmpDeltaM,_tmpGapBefore)
      } else {
        _result = null
      }
      _result
    }
  }

  /**
   * Uses the same mapping as firstAccepted, but with DESC ordering, so it yields the latest
   * accepted fix, or null when there is none.
   */
  public override suspend fun lastAccepted(tripId: Long): LocationFix? = performSuspending(__db,
      true, false) { _connection ->
    val _sql: String =
        "SELECT * FROM fixes WHERE tripId = ? AND accepted = 1 ORDER BY timeMs DESC LIMIT 1"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, tripId)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfTripId: Int = getColumnIndexOrThrow(_stmt, "tripId")
      val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
      val _columnIndexOfLng: Int = getColumnIndexOrThrow(_stmt, "lng")
      val _columnIndexOfAccuracyM: Int = getColumnIndexOrThrow(_stmt, "accuracyM")
      val _columnIndexOfTimeMs: Int = getColumnIndexOrThrow(_stmt, "timeMs")
      val _columnIndexOfSpeedMps: Int = getColumnIndexOrThrow(_stmt, "speedMps")
      val _columnIndexOfAccepted: Int = getColumnIndexOrThrow(_stmt, "accepted")
      val _columnIndexOfRejectReason: Int = getColumnIndexOrThrow(_stmt, "rejectReason")
      val _columnIndexOfDeltaM: Int = getColumnIndexOrThrow(_stmt, "deltaM")
      val _columnIndexOfGapBefore: Int = getColumnIndexOrThrow(_stmt, "gapBefore")
      val _result: LocationFix?
      if (_stmt.step()) {
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpTripId: Long
        _tmpTripId = _stmt.getLong(_columnIndexOfTripId)
        val _tmpLat: Double
        _tmpLat = _stmt.getDouble(_columnIndexOfLat)
        val _tmpLng: Double
        _tmpLng = _stmt.getDouble(_columnIndexOfLng)
        val _tmpAccuracyM: Float
        _tmpAccuracyM = _stmt.getDouble(_columnIndexOfAccuracyM).toFloat()
        val _tmpTimeMs: Long
        _tmpTimeMs = _stmt.getLong(_columnIndexOfTimeMs)
        val _tmpSpeedMps: Float?
        if (_stmt.isNull(_columnIndexOfSpeedMps)) {
          _tmpSpeedMps = null
        } else {
          _tmpSpeedMps = _stmt.getDouble(_columnIndexOfSpeedMps).toFloat()
        }
        val _tmpAccepted: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfAccepted).toInt()
        _tmpAccepted = _tmp != 0
        val _tmpRejectReason: String?
        if (_stmt.isNull(_columnIndexOfRejectReason)) {
          _tmpRejectReason = null
        } else {
          _tmpRejectReason = _stmt.getText(_columnIndexOfRejectReason)
        }
        val _tmpDeltaM: Double
        _tmpDeltaM = _stmt.getDouble(_columnIndexOfDeltaM)
        val _tmpGapBefore: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfGapBefore).toInt()
        _tmpGapBefore = _tmp_1 != 0
        _result =
            LocationFix(_tmpId,_tmpTripId,_tmpLat,_tmpLng,_tmpAccuracyM,_tmpTimeMs,_tmpSpeedMps,_tmpAccepted,_tmpRejectReason,_tmpDeltaM,_tmpGapBefore)
      } else {
        _result = null
      }
      _result
    }
  }

  /**
   * Not suspend: it returns a Flow at once, and the query runs when the Flow is collected. `trips`
   * is watched as well as `fixes` because the subquery reads trips.shiftId, so a trip moving to
   * another shift also makes the Flow emit again.
   */
  public override fun observeLastFixTimeForShift(shiftId: Long): Flow<Long?> {
    val _sql: String =
        "SELECT MAX(timeMs) FROM fixes WHERE tripId IN (SELECT id FROM trips WHERE shiftId = ?)"
    return createFlow(__db, false, arrayOf("fixes", "trips")) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, shiftId)
        // MAX over no matching rows still yields one row holding NULL. The isNull check turns that
        // into null, for example for a shift with no trips or no fixes.
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      }
    }
  }

  /**
   * COALESCE makes each SUM report 0 instead of NULL when the shift has no fixes. For example, an
   * empty shift emits TripFixStats(0, 0, 0), not null. Like the Flow above, it runs again on
   * changes to `fixes` or `trips`.
   */
  public override fun observeStatsForShift(shiftId: Long): Flow<TripFixStats?> {
    val _sql: String =
        "SELECT COALESCE(SUM(CASE WHEN accepted = 1 THEN 1 ELSE 0 END), 0) AS acceptedCount, COALESCE(SUM(CASE WHEN accepted = 0 THEN 1 ELSE 0 END), 0) AS rejectedCount, COALESCE(SUM(CASE WHEN gapBefore = 1 THEN 1 ELSE 0 END), 0) AS gapCount FROM fixes WHERE tripId IN (SELECT id FROM trips WHERE shiftId = ?)"
    return createFlow(__db, false, arrayOf("fixes", "trips")) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, shiftId)
        val _result: TripFixStats?
        if (_stmt.step()) {
          val _tmpAcceptedCount: Int
          _tmpAcceptedCount = _stmt.getLong(0).toInt()
          val _tmpRejectedCount: Int
          _tmpRejectedCount = _stmt.getLong(1).toInt()
          val _tmpGapCount: Int
          _tmpGapCount = _stmt.getLong(2).toInt()
          _result = TripFixStats(_tmpAcceptedCount, _tmpRejectedCount, _tmpGapCount)
        } else {
          _result = null
        }
        _result
      }
    }
  }

  /**
   * Loads every fix of every trip in one list, oldest first. It is read-only and uses the same
   * column mapping as pageForTrip.
   */
  public override suspend fun getAll(): List<LocationFix> = performSuspending(__db, true, false) {
      _connection ->
    val _sql: String = "SELECT * FROM fixes ORDER BY timeMs ASC"
    _connection.prepare(_sql).use { _stmt ->
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfTripId: Int = getColumnIndexOrThrow(_stmt, "tripId")
      val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
      val _columnIndexOfLng: Int = getColumnIndexOrThrow(_stmt, "lng")
      val _columnIndexOfAccuracyM: Int = getColumnIndexOrThrow(_stmt, "accuracyM")
      val _columnIndexOfTimeMs: Int = getColumnIndexOrThrow(_stmt, "timeMs")
      val _columnIndexOfSpeedMps: Int = getColumnIndexOrThrow(_stmt, "speedMps")
      val _columnIndexOfAccepted: Int = getColumnIndexOrThrow(_stmt, "accepted")
      val _columnIndexOfRejectReason: Int = getColumnIndexOrThrow(_stmt, "rejectReason")
      val _columnIndexOfDeltaM: Int = getColumnIndexOrThrow(_stmt, "deltaM")
      val _columnIndexOfGapBefore: Int = getColumnIndexOrThrow(_stmt, "gapBefore")
      val _result: MutableList<LocationFix> = mutableListOf()
      while (_stmt.step()) {
        val _item: LocationFix
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpTripId: Long
        _tmpTripId = _stmt.getLong(_columnIndexOfTripId)
        val _tmpLat: Double
        _tmpLat = _stmt.getDouble(_columnIndexOfLat)
        val _tmpLng: Double
        _tmpLng = _stmt.getDouble(_columnIndexOfLng)
        val _tmpAccuracyM: Float
        _tmpAccuracyM = _stmt.getDouble(_columnIndexOfAccuracyM).toFloat()
        val _tmpTimeMs: Long
        _tmpTimeMs = _stmt.getLong(_columnIndexOfTimeMs)
        val _tmpSpeedMps: Float?
        if (_stmt.isNull(_columnIndexOfSpeedMps)) {
          _tmpSpeedMps = null
        } else {
          _tmpSpeedMps = _stmt.getDouble(_columnIndexOfSpeedMps).toFloat()
        }
        val _tmpAccepted: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfAccepted).toInt()
        _tmpAccepted = _tmp != 0
        val _tmpRejectReason: String?
        if (_stmt.isNull(_columnIndexOfRejectReason)) {
          _tmpRejectReason = null
        } else {
          _tmpRejectReason = _stmt.getText(_columnIndexOfRejectReason)
        }
        val _tmpDeltaM: Double
        _tmpDeltaM = _stmt.getDouble(_columnIndexOfDeltaM)
        val _tmpGapBefore: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfGapBefore).toInt()
        _tmpGapBefore = _tmp_1 != 0
        _item =
            LocationFix(_tmpId,_tmpTripId,_tmpLat,_tmpLng,_tmpAccuracyM,_tmpTimeMs,_tmpSpeedMps,_tmpAccepted,_tmpRejectReason,_tmpDeltaM,_tmpGapBefore)
        _result.add(_item)
      }
      _result
    }
  }

  /**
   * Moves every fix of fromTripId to toTripId in one write transaction. toTripId is bound first
   * because the SET placeholder comes before the WHERE placeholder in the SQL. A single step runs
   * the update, and the number of changed rows is not returned.
   */
  public override suspend fun reassignTrip(fromTripId: Long, toTripId: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE fixes SET tripId = ? WHERE tripId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, toTripId)
      _argIndex = 2
      _stmt.bindLong(_argIndex, fromTripId)
      _stmt.step()
    }
  }

  /**
   * Removes every row of `fixes` inside a write transaction, and observers of the `fixes` table
   * see the change.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection
      ->
    val _sql: String = "DELETE FROM fixes"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * The list of type converters is empty: every LocationFix field is bound and read directly as a
   * long, double or text value.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
