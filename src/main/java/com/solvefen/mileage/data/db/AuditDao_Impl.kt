/*
 * Implements AuditDao against a RoomDatabase, with each method borrowing a connection through
 * performSuspending, or through createFlow for the observed query. Single inserts use the
 * abort-on-conflict adapter and bulk inserts use the replace adapter; both adapters are built once
 * in init. Reads prepare the SQL, find each column by name, step through the rows to build
 * TripAudit objects, and close the statement in finally whether or not reading throws.
 */
package com.solvefen.mileage.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "REDUNDANT_PROJECTION", "REMOVE_REDUNDANT_CALLS_OF_CONVERSION_METHOD")
public class AuditDao_Impl(
  __db: RoomDatabase,
) : AuditDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfTripAudit: EntityInsertAdapter<TripAudit>

  private val __replaceAdapterOfTripAudit: EntityInsertAdapter<TripAudit>
  init {
    this.__db = __db
    this.__insertAdapterOfTripAudit = AuditInsertAdapter()
    this.__replaceAdapterOfTripAudit = AuditReplaceAdapter()
  }

  /**
   * Runs as a writable transaction and returns the rowid SQLite gives the new row; a key clash
   * raises an error rather than overwriting the existing row.
   */
  public override suspend fun insert(entry: TripAudit): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTripAudit.insertAndReturnId(_connection, entry)
  }

  /**
   * The whole list goes in one transaction, so a failure partway through rolls back every row of
   * the batch; an empty list writes nothing.
   */
  public override suspend fun insertAll(entries: List<TripAudit>): Unit = performSuspending(__db, false, true) { _connection ->
    __replaceAdapterOfTripAudit.insert(_connection, entries)
  }

  public override fun observeForTrip(tripId: Long): Flow<List<TripAudit>> {
    val _sql: String = "SELECT * FROM audit WHERE tripId = ? ORDER BY atMs ASC"
    // The flow re-runs this block whenever the audit table is invalidated and emits a fresh full
    // list each time; false means the read is not wrapped in a transaction.
    return createFlow(__db, false, arrayOf("audit")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite bind indexes start at 1, and the single placeholder takes tripId.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, tripId)
        // Columns are looked up by name, so their order in the result does not matter, but a
        // missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTripId: Int = getColumnIndexOrThrow(_stmt, "tripId")
        val _columnIndexOfAtMs: Int = getColumnIndexOrThrow(_stmt, "atMs")
        val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
        val _columnIndexOfDetail: Int = getColumnIndexOrThrow(_stmt, "detail")
        val _result: MutableList<TripAudit> = mutableListOf()
        while (_stmt.step()) {
          val _item: TripAudit
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTripId: Long
          _tmpTripId = _stmt.getLong(_columnIndexOfTripId)
          val _tmpAtMs: Long
          _tmpAtMs = _stmt.getLong(_columnIndexOfAtMs)
          val _tmpAction: String
          _tmpAction = _stmt.getText(_columnIndexOfAction)
          val _tmpDetail: String
          _tmpDetail = _stmt.getText(_columnIndexOfDetail)
          _item = TripAudit(_tmpId,_tmpTripId,_tmpAtMs,_tmpAction,_tmpDetail)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAll(): List<TripAudit> {
    val _sql: String = "SELECT * FROM audit ORDER BY atMs ASC"
    // Runs read-only and outside a transaction; returns an empty list when the table holds no
    // rows.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTripId: Int = getColumnIndexOrThrow(_stmt, "tripId")
        val _columnIndexOfAtMs: Int = getColumnIndexOrThrow(_stmt, "atMs")
        val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
        val _columnIndexOfDetail: Int = getColumnIndexOrThrow(_stmt, "detail")
        val _result: MutableList<TripAudit> = mutableListOf()
        while (_stmt.step()) {
          val _item: TripAudit
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTripId: Long
          _tmpTripId = _stmt.getLong(_columnIndexOfTripId)
          val _tmpAtMs: Long
          _tmpAtMs = _stmt.getLong(_columnIndexOfAtMs)
          val _tmpAction: String
          _tmpAction = _stmt.getText(_columnIndexOfAction)
          val _tmpDetail: String
          _tmpDetail = _stmt.getText(_columnIndexOfDetail)
          _item = TripAudit(_tmpId,_tmpTripId,_tmpAtMs,_tmpAction,_tmpDetail)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM audit"
    // One step runs the delete; it yields no rows, so its result is ignored.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column here is a Long or a String, which need no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
