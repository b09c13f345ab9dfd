/*
 * Stores and reads earning-to-trip links in the delivery_links table through Room's SQLite
 * statement API. Writes run through performSuspending inside a transaction, and one-shot reads run
 * read-only without one. observeAll returns a Flow that re-runs its query whenever delivery_links
 * changes. Every query prepares a statement, steps through the rows into a list, and closes the
 * statement in a finally block, so it is released even if a column lookup or a step throws. All
 * methods share the single RoomDatabase passed to the constructor.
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

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class DeliveryLinkDao_Impl(
  __db: RoomDatabase,
) : DeliveryLinkDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfDeliveryLink: EntityInsertAdapter<DeliveryLink>
  init {
    this.__db = __db
    this.__insertAdapterOfDeliveryLink = object : EntityInsertAdapter<DeliveryLink>() {
      // With OR IGNORE, a row that would break a uniqueness or key constraint is skipped without
      // error instead of failing the insert, so insertAll carries on past it.
      override fun createQuery(): String = "INSERT OR IGNORE INTO `delivery_links` (`earningId`,`tripId`) VALUES (?,?)"

      override fun bind(statement: SQLiteStatement, entity: DeliveryLink) {
        // Bind indexes start at 1 and follow the column order in the INSERT text. Swapping them
        // would store earningId in tripId.
        statement.bindLong(index = 1, value = entity.earningId)
        statement.bindLong(index = 2, value = entity.tripId)
      }
    }
  }

  override suspend fun insert(link: DeliveryLink) = performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
    __insertAdapterOfDeliveryLink.insert(_connection, link)
  }

  /**
   * The whole list is written in one transaction, so an error partway through rolls back the rows
   * already inserted. Ignored rows do not count as errors.
   */
  override suspend fun insertAll(links: List<DeliveryLink>) = performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
    __insertAdapterOfDeliveryLink.insert(_connection, links)
  }

  override suspend fun tripIdsForEarning(earningId: Long): List<Long> {
    val _sql: String = "SELECT tripId FROM delivery_links WHERE earningId = ?"
    return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, earningId)
        val _result: MutableList<Long> = mutableListOf()
        // step() returns false after the last row, so an earningId with no links gives an empty
        // list, not null.
        while (_stmt.step()) {
          val _item: Long
          // Index 0 is tripId, the only column selected, so no lookup by name is needed.
          _item = _stmt.getLong(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The list holds each linked trip once, however many earnings it is linked to.
   */
  override suspend fun allTripIds(): List<Long> {
    val _sql: String = "SELECT DISTINCT tripId FROM delivery_links"
    return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<Long> = mutableListOf()
        // The query has no ORDER BY, so the order of the ids is whatever SQLite returns.
        while (_stmt.step()) {
          val _item: Long
          _item = _stmt.getLong(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override fun observeAll(): Flow<List<DeliveryLink>> {
    val _sql: String = "SELECT * FROM delivery_links"
    // Listing delivery_links in tableNames makes the flow re-run this lambda after any change to
    // that table. Each run prepares a fresh statement and emits a new list.
    return createFlow(db = __db, inTransaction = false, tableNames = arrayOf("delivery_links")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SELECT * returns columns in table order, so indexes are looked up by name.
        // getColumnIndexOrThrow throws if a column is missing.
        val _columnIndexOfEarningId: Int = getColumnIndexOrThrow(stmt = _stmt, name = "earningId")
        val _columnIndexOfTripId: Int = getColumnIndexOrThrow(stmt = _stmt, name = "tripId")
        val _result: MutableList<DeliveryLink> = mutableListOf()
        while (_stmt.step()) {
          val _item: DeliveryLink
          val _tmpEarningId: Long
          _tmpEarningId = _stmt.getLong(index = _columnIndexOfEarningId)
          val _tmpTripId: Long
          _tmpTripId = _stmt.getLong(index = _columnIndexOfTripId)
          _item = DeliveryLink(earningId = _tmpEarningId, tripId = _tmpTripId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same row mapping as observeAll, but read once instead of observed.
   */
  override suspend fun getAll(): List<DeliveryLink> {
    val _sql: String = "SELECT * FROM delivery_links"
    return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfEarningId: Int = getColumnIndexOrThrow(stmt = _stmt, name = "earningId")
        val _columnIndexOfTripId: Int = getColumnIndexOrThrow(stmt = _stmt, name = "tripId")
        val _result: MutableList<DeliveryLink> = mutableListOf()
        while (_stmt.step()) {
          val _item: DeliveryLink
          val _tmpEarningId: Long
          _tmpEarningId = _stmt.getLong(index = _columnIndexOfEarningId)
          val _tmpTripId: Long
          _tmpTripId = _stmt.getLong(index = _columnIndexOfTripId)
          _item = DeliveryLink(earningId = _tmpEarningId, tripId = _tmpTripId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun deleteForEarning(earningId: Long) {
    val _sql: String = "DELETE FROM delivery_links WHERE earningId = ?"
    return performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, earningId)
        // A single step runs the DELETE. No matching rows is not an error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM delivery_links"
    return performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The statement has no WHERE clause, so every link row is removed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because both columns are plain Long values that need no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
