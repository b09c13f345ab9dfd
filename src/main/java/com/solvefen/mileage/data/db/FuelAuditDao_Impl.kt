/*
 * Implements the audit DAO on a RoomDatabase. Writes go through two insert adapters built once in
 * the constructor, one aborting on an id conflict and one replacing. Reads prepare SQL directly on
 * a connection and map each row into a FuelAudit. Suspending calls run through performSuspending,
 * whose flags put writes in a transaction and mark getAll read-only. observeForFuel instead wraps
 * its query in a Flow that re-runs when fuel_audit changes. Each statement is closed in a finally
 * block, so an error mid-read still releases it.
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

@Suppress("UNCHECKED_CAST")
public class FuelAuditDao_Impl(
  __db: RoomDatabase,
) : FuelAuditDao {
  private val __db: RoomDatabase

  /**
   * Backs insert; its INSERT OR ABORT makes the call throw if the id is already taken.
   */
  private val __insertAdapterOfFuelAudit: EntityInsertAdapter<FuelAudit>

  /**
   * Backs insertAll; a row whose id already exists is replaced.
   */
  private val __replaceAdapterOfFuelAudit: EntityInsertAdapter<FuelAudit>
  init {
    this.__db = __db
    this.__insertAdapterOfFuelAudit = FuelAuditInsertAdapter()
    this.__replaceAdapterOfFuelAudit = FuelAuditReplaceAdapter()
  }

  /**
   * Returns the new row's id; with the default id 0 the adapter binds NULL, so SQLite assigns a
   * fresh one.
   */
  public override suspend fun insert(entry: FuelAudit): Long = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfFuelAudit.insertAndReturnId(_connection, entry)
  }

  public override suspend fun insertAll(entries: List<FuelAudit>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __replaceAdapterOfFuelAudit.insert(_connection, entries)
  }

  public override fun observeForFuel(fuelId: Long): Flow<List<FuelAudit>> {
    val _sql: String = "SELECT * FROM fuel_audit WHERE fuelId = ? ORDER BY atMs ASC"
    // Any change to fuel_audit triggers a re-query, even an edit for a different fuelId.
    return createFlow(__db, false, arrayOf("fuel_audit")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, fuelId)
        // Columns are resolved by name once before stepping; a missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFuelId: Int = getColumnIndexOrThrow(_stmt, "fuelId")
        val _columnIndexOfAtMs: Int = getColumnIndexOrThrow(_stmt, "atMs")
        val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
        val _columnIndexOfDetail: Int = getColumnIndexOrThrow(_stmt, "detail")
        val _result: MutableList<FuelAudit> = mutableListOf()
        // step returns false once rows run out, so no match yields an empty list.
        while (_stmt.step()) {
          val _item: FuelAudit
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFuelId: Long
          _tmpFuelId = _stmt.getLong(_columnIndexOfFuelId)
          val _tmpAtMs: Long
          _tmpAtMs = _stmt.getLong(_columnIndexOfAtMs)
          val _tmpAction: String
          _tmpAction = _stmt.getText(_columnIndexOfAction)
          val _tmpDetail: String
          _tmpDetail = _stmt.getText(_columnIndexOfDetail)
          _item = FuelAudit(_tmpId,_tmpFuelId,_tmpAtMs,_tmpAction,_tmpDetail)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAll(): List<FuelAudit> {
    val _sql: String = "SELECT * FROM fuel_audit ORDER BY atMs ASC"
    // Read-only and outside a transaction, unlike the writes above.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFuelId: Int = getColumnIndexOrThrow(_stmt, "fuelId")
        val _columnIndexOfAtMs: Int = getColumnIndexOrThrow(_stmt, "atMs")
        val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
        val _columnIndexOfDetail: Int = getColumnIndexOrThrow(_stmt, "detail")
        val _result: MutableList<FuelAudit> = mutableListOf()
        while (_stmt.step()) {
          val _item: FuelAudit
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFuelId: Long
          _tmpFuelId = _stmt.getLong(_columnIndexOfFuelId)
          val _tmpAtMs: Long
          _tmpAtMs = _stmt.getLong(_columnIndexOfAtMs)
          val _tmpAction: String
          _tmpAction = _stmt.getText(_columnIndexOfAction)
          val _tmpDetail: String
          _tmpDetail = _stmt.getText(_columnIndexOfDetail)
          _item = FuelAudit(_tmpId,_tmpFuelId,_tmpAtMs,_tmpAction,_tmpDetail)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM fuel_audit"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A single step runs the DELETE, removing audit rows for every fill-up.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column maps straight to Long or String.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
