/*
 * Implements EarningDao on a RoomDatabase by running fixed SQL against the earnings table. Each
 * Earning is turned into bound statement parameters on the way in, and result rows are turned back
 * into Earning objects on the way out. Two adapters are built once in init and reused for writes:
 * one upserts rows, the other rewrites every column of the row matched by id. One-shot reads,
 * writes and deletes run through performSuspending on a connection the database supplies. The
 * observe methods wrap the same row mapping in createFlow keyed to the earnings table, so they
 * re-query after changes to that table.
 */
package com.solvefen.mileage.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class EarningDao_Impl(
  __db: RoomDatabase,
) : EarningDao {
  /**
   * Source of every connection used below, for both the write adapters and the hand-written
   * queries.
   */
  private val __db: RoomDatabase

  /**
   * Shared by insert and insertAll, so both use the same upsert SQL and column binding.
   */
  private val __insertAdapterOfEarning: EntityInsertAdapter<Earning>

  /**
   * Used only by update.
   */
  private val __updateAdapterOfEarning: EntityDeleteOrUpdateAdapter<Earning>
  init {
    this.__db = __db
    // nullif(?, 0) turns a bound id of 0 into NULL, which makes SQLite assign a fresh rowid for
    // the key. For example, id = 0 inserts a new row and yields its new id, while id = 7 goes
    // through OR REPLACE and overwrites any existing row 7 instead of failing.
    this.__insertAdapterOfEarning = object : EntityInsertAdapter<Earning>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `earnings` (`id`,`shiftId`,`platform`,`basePay`,`tips`,`pendingTips`,`incentives`,`bonuses`,`extra`,`adjustments`,`dateMs`,`note`,`offeredTotal`,`loggedAtMs`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter positions 1 to 14 must follow the column order in createQuery exactly.
      // Reordering either the list or these binds silently stores values in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: Earning) {
        statement.bindLong(1, entity.id)
        // The nullable shiftId is copied to a local so the null check and the bind see the same
        // value. A null shiftId is stored as SQL NULL rather than a number.
        val _tmpShiftId: Long? = entity.shiftId
        if (_tmpShiftId == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmpShiftId)
        }
        // platform and note are bound as non-null text, so these columns always receive a string.
        statement.bindText(3, entity.platform)
        statement.bindDouble(4, entity.basePay)
        statement.bindDouble(5, entity.tips)
        statement.bindDouble(6, entity.pendingTips)
        statement.bindDouble(7, entity.incentives)
        statement.bindDouble(8, entity.bonuses)
        statement.bindDouble(9, entity.extra)
        statement.bindDouble(10, entity.adjustments)
        statement.bindLong(11, entity.dateMs)
        statement.bindText(12, entity.note)
        // offeredTotal gets the same null-to-NULL handling as shiftId. A missing offer stays NULL,
        // which is distinct from 0.0.
        val _tmpOfferedTotal: Double? = entity.offeredTotal
        if (_tmpOfferedTotal == null) {
          statement.bindNull(13)
        } else {
          statement.bindDouble(13, _tmpOfferedTotal)
        }
        statement.bindLong(14, entity.loggedAtMs)
      }
    }
    // OR ABORT makes a constraint violation fail this statement and throw. If no row has the given
    // id, the UPDATE matches nothing and changes nothing.
    this.__updateAdapterOfEarning = object : EntityDeleteOrUpdateAdapter<Earning>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `earnings` SET `id` = ?,`shiftId` = ?,`platform` = ?,`basePay` = ?,`tips` = ?,`pendingTips` = ?,`incentives` = ?,`bonuses` = ?,`extra` = ?,`adjustments` = ?,`dateMs` = ?,`note` = ?,`offeredTotal` = ?,`loggedAtMs` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Earning) {
        // Parameters 1 to 14 set every column, including id itself. This means a partial Earning
        // overwrites all stored fields, not only the ones that changed.
        statement.bindLong(1, entity.id)
        val _tmpShiftId: Long? = entity.shiftId
        if (_tmpShiftId == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmpShiftId)
        }
        statement.bindText(3, entity.platform)
        statement.bindDouble(4, entity.basePay)
        statement.bindDouble(5, entity.tips)
        statement.bindDouble(6, entity.pendingTips)
        statement.bindDouble(7, entity.incentives)
        statement.bindDouble(8, entity.bonuses)
        statement.bindDouble(9, entity.extra)
        statement.bindDouble(10, entity.adjustments)
        statement.bindLong(11, entity.dateMs)
        statement.bindText(12, entity.note)
        val _tmpOfferedTotal: Double? = entity.offeredTotal
        if (_tmpOfferedTotal == null) {
          statement.bindNull(13)
        } else {
          statement.bindDouble(13, _tmpOfferedTotal)
        }
        statement.bindLong(14, entity.loggedAtMs)
        // Parameter 15 feeds the WHERE clause with the same id bound at position 1, so the row
        // keeps its key while its other columns are replaced.
        statement.bindLong(15, entity.id)
      }
    }
  }

  /**
   * The false/true arguments ask for a writable connection inside a transaction. The result is the
   * rowid reported by insertAndReturnId, which is the newly assigned id when the Earning had id 0.
   */
  public override suspend fun insert(earning: Earning): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfEarning.insertAndReturnId(_connection, earning)
    _result
  }

  /**
   * The whole list is written within the one transaction opened here, and each element follows the
   * same 0-means-new-id and replace-on-conflict rules as insert. An empty list writes nothing.
   */
  public override suspend fun insertAll(earnings: List<Earning>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfEarning.insert(_connection, earnings)
  }

  /**
   * The count of affected rows from handle is not returned, so callers cannot tell from this
   * method whether any row matched.
   */
  public override suspend fun update(earning: Earning): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfEarning.handle(_connection, earning)
  }

  /**
   * Runs on a read-only connection without a transaction, since it only selects.
   */
  public override suspend fun getById(id: Long): Earning? {
    val _sql: String = "SELECT * FROM earnings WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // Column positions are looked up by name because the query uses SELECT *. If the table
        // lacks any of these columns, this call throws instead of reading the wrong column.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfBasePay: Int = getColumnIndexOrThrow(_stmt, "basePay")
        val _columnIndexOfTips: Int = getColumnIndexOrThrow(_stmt, "tips")
        val _columnIndexOfPendingTips: Int = getColumnIndexOrThrow(_stmt, "pendingTips")
        val _columnIndexOfIncentives: Int = getColumnIndexOrThrow(_stmt, "incentives")
        val _columnIndexOfBonuses: Int = getColumnIndexOrThrow(_stmt, "bonuses")
        val _columnIndexOfExtra: Int = getColumnIndexOrThrow(_stmt, "extra")
        val _columnIndexOfAdjustments: Int = getColumnIndexOrThrow(_stmt, "adjustments")
        val _columnIndexOfDateMs: Int = getColumnIndexOrThrow(_stmt, "dateMs")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfOfferedTotal: Int = getColumnIndexOrThrow(_stmt, "offeredTotal")
        val _columnIndexOfLoggedAtMs: Int = getColumnIndexOrThrow(_stmt, "loggedAtMs")
        val _result: Earning?
        if (_stmt.step()) {
          _result = Earning(
            id = _stmt.getLong(_columnIndexOfId),
            shiftId = if (_stmt.isNull(_columnIndexOfShiftId)) null else _stmt.getLong(_columnIndexOfShiftId),
            platform = _stmt.getText(_columnIndexOfPlatform),
            basePay = _stmt.getDouble(_columnIndexOfBasePay),
            tips = _stmt.getDouble(_columnIndexOfTips),
            pendingTips = _stmt.getDouble(_columnIndexOfPendingTips),
            incentives = _stmt.getDouble(_columnIndexOfIncentives),
            bonuses = _stmt.getDouble(_columnIndexOfBonuses),
            extra = _stmt.getDouble(_columnIndexOfExtra),
            adjustments = _stmt.getDouble(_columnIndexOfAdjustments),
            dateMs = _stmt.getLong(_columnIndexOfDateMs),
            note = _stmt.getText(_columnIndexOfNote),
            offeredTotal = if (_stmt.isNull(_columnIndexOfOfferedTotal)) null else _stmt.getDouble(_columnIndexOfOfferedTotal),
            loggedAtMs = _stmt.getLong(_columnIndexOfLoggedAtMs),
          )
        } else {
          // An id with no matching row yields null rather than an exception.
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the statement even when binding, lookup or mapping throws.
        _stmt.close()
      }
    }
  }

  /**
   * Emits the current list for one shift and a new list after writes to earnings. Because shiftId
   * = ? binds a plain number, rows whose shiftId is NULL never appear here.
   */
  public override fun observeForShift(shiftId: Long): Flow<List<Earning>> {
    // Newest dateMs comes first. Ties are broken by loggedAtMs, then by id, so the order is fixed.
    // For example, two rows both at dateMs 5000 with loggedAtMs 10 and 20 list the 20 row first.
    val _sql: String = "SELECT * FROM earnings WHERE shiftId = ? ORDER BY dateMs DESC, loggedAtMs DESC, id DESC"
    return createFlow(__db, false, arrayOf("earnings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, shiftId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfBasePay: Int = getColumnIndexOrThrow(_stmt, "basePay")
        val _columnIndexOfTips: Int = getColumnIndexOrThrow(_stmt, "tips")
        val _columnIndexOfPendingTips: Int = getColumnIndexOrThrow(_stmt, "pendingTips")
        val _columnIndexOfIncentives: Int = getColumnIndexOrThrow(_stmt, "incentives")
        val _columnIndexOfBonuses: Int = getColumnIndexOrThrow(_stmt, "bonuses")
        val _columnIndexOfExtra: Int = getColumnIndexOrThrow(_stmt, "extra")
        val _columnIndexOfAdjustments: Int = getColumnIndexOrThrow(_stmt, "adjustments")
        val _columnIndexOfDateMs: Int = getColumnIndexOrThrow(_stmt, "dateMs")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfOfferedTotal: Int = getColumnIndexOrThrow(_stmt, "offeredTotal")
        val _columnIndexOfLoggedAtMs: Int = getColumnIndexOrThrow(_stmt, "loggedAtMs")
        // Starts empty, so a shift with no earnings emits an empty list rather than null.
        val _result: MutableList<Earning> = mutableListOf()
        // Each step advances one row. Mapping reuses the column indexes found once above, not a
        // lookup per row.
        while (_stmt.step()) {
          val _item: Earning
          _item = Earning(
            id = _stmt.getLong(_columnIndexOfId),
            shiftId = if (_stmt.isNull(_columnIndexOfShiftId)) null else _stmt.getLong(_columnIndexOfShiftId),
            platform = _stmt.getText(_columnIndexOfPlatform),
            basePay = _stmt.getDouble(_columnIndexOfBasePay),
            tips = _stmt.getDouble(_columnIndexOfTips),
            pendingTips = _stmt.getDouble(_columnIndexOfPendingTips),
            incentives = _stmt.getDouble(_columnIndexOfIncentives),
            bonuses = _stmt.getDouble(_columnIndexOfBonuses),
            extra = _stmt.getDouble(_columnIndexOfExtra),
            adjustments = _stmt.getDouble(_columnIndexOfAdjustments),
            dateMs = _stmt.getLong(_columnIndexOfDateMs),
            note = _stmt.getText(_columnIndexOfNote),
            offeredTotal = if (_stmt.isNull(_columnIndexOfOfferedTotal)) null else _stmt.getDouble(_columnIndexOfOfferedTotal),
            loggedAtMs = _stmt.getLong(_columnIndexOfLoggedAtMs),
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The lower bound is inclusive. With fromMs = 1000, a row at dateMs 1000 is included and one at
   * 999 is left out. Rows are sorted like the other list queries.
   */
  public override fun observeSince(fromMs: Long): Flow<List<Earning>> {
    val _sql: String = "SELECT * FROM earnings WHERE dateMs >= ? ORDER BY dateMs DESC, loggedAtMs DESC, id DESC"
    return createFlow(__db, false, arrayOf("earnings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, fromMs)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfBasePay: Int = getColumnIndexOrThrow(_stmt, "basePay")
        val _columnIndexOfTips: Int = getColumnIndexOrThrow(_stmt, "tips")
        val _columnIndexOfPendingTips: Int = getColumnIndexOrThrow(_stmt, "pendingTips")
        val _columnIndexOfIncentives: Int = getColumnIndexOrThrow(_stmt, "incentives")
        val _columnIndexOfBonuses: Int = getColumnIndexOrThrow(_stmt, "bonuses")
        val _columnIndexOfExtra: Int = getColumnIndexOrThrow(_stmt, "extra")
        val _columnIndexOfAdjustments: Int = getColumnIndexOrThrow(_stmt, "adjustments")
        val _columnIndexOfDateMs: Int = getColumnIndexOrThrow(_stmt, "dateMs")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfOfferedTotal: Int = getColumnIndexOrThrow(_stmt, "offeredTotal")
        val _columnIndexOfLoggedAtMs: Int = getColumnIndexOrThrow(_stmt, "loggedAtMs")
        val _result: MutableList<Earning> = mutableListOf()
        while (_stmt.step()) {
          val _item: Earning
          _item = Earning(
            id = _stmt.getLong(_columnIndexOfId),
            shiftId = if (_stmt.isNull(_columnIndexOfShiftId)) null else _stmt.getLong(_columnIndexOfShiftId),
            platform = _stmt.getText(_columnIndexOfPlatform),
            basePay = _stmt.getDouble(_columnIndexOfBasePay),
            tips = _stmt.getDouble(_columnIndexOfTips),
            pendingTips = _stmt.getDouble(_columnIndexOfPendingTips),
            incentives = _stmt.getDouble(_columnIndexOfIncentives),
            bonuses = _stmt.getDouble(_columnIndexOfBonuses),
            extra = _stmt.getDouble(_columnIndexOfExtra),
            adjustments = _stmt.getDouble(_columnIndexOfAdjustments),
            dateMs = _stmt.getLong(_columnIndexOfDateMs),
            note = _stmt.getText(_columnIndexOfNote),
            offeredTotal = if (_stmt.isNull(_columnIndexOfOfferedTotal)) null else _stmt.getDouble(_columnIndexOfOfferedTotal),
            loggedAtMs = _stmt.getLong(_columnIndexOfLoggedAtMs),
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams every row in the same three-key order as the filtered flows, and re-emits after any
   * change to earnings.
   */
  public override fun observeAll(): Flow<List<Earning>> {
    val _sql: String = "SELECT * FROM earnings ORDER BY dateMs DESC, loggedAtMs DESC, id DESC"
    return createFlow(__db, false, arrayOf("earnings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfBasePay: Int = getColumnIndexOrThrow(_stmt, "basePay")
        val _columnIndexOfTips: Int = getColumnIndexOrThrow(_stmt, "tips")
        val _columnIndexOfPendingTips: Int = getColumnIndexOrThrow(_stmt, "pendingTips")
        val _columnIndexOfIncentives: Int = getColumnIndexOrThrow(_stmt, "incentives")
        val _columnIndexOfBonuses: Int = getColumnIndexOrThrow(_stmt, "bonuses")
        val _columnIndexOfExtra: Int = getColumnIndexOrThrow(_stmt, "extra")
        val _columnIndexOfAdjustments: Int = getColumnIndexOrThrow(_stmt, "adjustments")
        val _columnIndexOfDateMs: Int = getColumnIndexOrThrow(_stmt, "dateMs")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfOfferedTotal: Int = getColumnIndexOrThrow(_stmt, "offeredTotal")
        val _columnIndexOfLoggedAtMs: Int = getColumnIndexOrThrow(_stmt, "loggedAtMs")
        val _result: MutableList<Earning> = mutableListOf()
        while (_stmt.step()) {
          val _item: Earning
          _item = Earning(
            id = _stmt.getLong(_columnIndexOfId),
            shiftId = if (_stmt.isNull(_columnIndexOfShiftId)) null else _stmt.getLong(_columnIndexOfShiftId),
            platform = _stmt.getText(_columnIndexOfPlatform),
            basePay = _stmt.getDouble(_columnIndexOfBasePay),
            tips = _stmt.getDouble(_columnIndexOfTips),
            pendingTips = _stmt.getDouble(_columnIndexOfPendingTips),
            incentives = _stmt.getDouble(_columnIndexOfIncentives),
            bonuses = _stmt.getDouble(_columnIndexOfBonuses),
            extra = _stmt.getDouble(_columnIndexOfExtra),
            adjustments = _stmt.getDouble(_columnIndexOfAdjustments),
            dateMs = _stmt.getLong(_columnIndexOfDateMs),
            note = _stmt.getText(_columnIndexOfNote),
            offeredTotal = if (_stmt.isNull(_columnIndexOfOfferedTotal)) null else _stmt.getDouble(_columnIndexOfOfferedTotal),
            loggedAtMs = _stmt.getLong(_columnIndexOfLoggedAtMs),
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot counterpart of observeAll. It reads a single snapshot in the same order on a
   * read-only connection and does not follow later changes.
   */
  public override suspend fun getAll(): List<Earning> {
    val _sql: String = "SELECT * FROM earnings ORDER BY dateMs DESC, loggedAtMs DESC, id DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfBasePay: Int = getColumnIndexOrThrow(_stmt, "basePay")
        val _columnIndexOfTips: Int = getColumnIndexOrThrow(_stmt, "tips")
        val _columnIndexOfPendingTips: Int = getColumnIndexOrThrow(_stmt, "pendingTips")
        val _columnIndexOfIncentives: Int = getColumnIndexOrThrow(_stmt, "incentives")
        val _columnIndexOfBonuses: Int = getColumnIndexOrThrow(_stmt, "bonuses")
        val _columnIndexOfExtra: Int = getColumnIndexOrThrow(_stmt, "extra")
        val _columnIndexOfAdjustments: Int = getColumnIndexOrThrow(_stmt, "adjustments")
        val _columnIndexOfDateMs: Int = getColumnIndexOrThrow(_stmt, "dateMs")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfOfferedTotal: Int = getColumnIndexOrThrow(_stmt, "offeredTotal")
        val _columnIndexOfLoggedAtMs: Int = getColumnIndexOrThrow(_stmt, "loggedAtMs")
        val _result: MutableList<Earning> = mutableListOf()
        while (_stmt.step()) {
          val _item: Earning
          _item = Earning(
            id = _stmt.getLong(_columnIndexOfId),
            shiftId = if (_stmt.isNull(_columnIndexOfShiftId)) null else _stmt.getLong(_columnIndexOfShiftId),
            platform = _stmt.getText(_columnIndexOfPlatform),
            basePay = _stmt.getDouble(_columnIndexOfBasePay),
            tips = _stmt.getDouble(_columnIndexOfTips),
            pendingTips = _stmt.getDouble(_columnIndexOfPendingTips),
            incentives = _stmt.getDouble(_columnIndexOfIncentives),
            bonuses = _stmt.getDouble(_columnIndexOfBonuses),
            extra = _stmt.getDouble(_columnIndexOfExtra),
            adjustments = _stmt.getDouble(_columnIndexOfAdjustments),
            dateMs = _stmt.getLong(_columnIndexOfDateMs),
            note = _stmt.getText(_columnIndexOfNote),
            offeredTotal = if (_stmt.isNull(_columnIndexOfOfferedTotal)) null else _stmt.getDouble(_columnIndexOfOfferedTotal),
            loggedAtMs = _stmt.getLong(_columnIndexOfLoggedAtMs),
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs in a write transaction. An id that matches no row deletes nothing and raises no error.
   */
  public override suspend fun deleteById(id: Long): Unit {
    val _sql: String = "DELETE FROM earnings WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // A single step executes the DELETE. A statement with no result rows needs no loop.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row in one statement, after which the observe flows re-emit empty lists.
   */
  public override suspend fun deleteAll(): Unit {
    val _sql: String = "DELETE FROM earnings"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * No type converters are needed, since every column maps directly to a Long, Double or String
   * field of Earning.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
