/*
 * Implements ExpenseDao on a Room database by binding SQL statements directly and turning result
 * rows into VehicleExpense objects. Writes go through two adapters built once in init, one for
 * INSERT OR REPLACE and one for UPDATE OR ABORT, and each write runs inside performSuspending with
 * a transaction. One-shot reads run read-only without a transaction, and the two observe methods
 * wrap the same row-reading code in createFlow, which re-runs the query whenever vehicle_expenses
 * changes. Every read finds columns by name and turns the category text back into ExpenseCategory
 * through the private helpers at the end, which must stay in step with the enum.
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

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
class ExpenseDao_Impl(
  __db: RoomDatabase,
) : ExpenseDao {
  /**
   * Every method borrows its connection from this database through performSuspending or
   * createFlow. The adapters below only supply SQL and bindings for those connections.
   */
  private val __db: RoomDatabase

  /**
   * insert and insertAll share this adapter, so both get the same replace-on-conflict SQL and the
   * same id handling.
   */
  private val __insertAdapterOfVehicleExpense: EntityInsertAdapter<VehicleExpense>

  private val __updateAdapterOfVehicleExpense: EntityDeleteOrUpdateAdapter<VehicleExpense>
  init {
    this.__db = __db
    // nullif(?, 0) turns an id of 0 into NULL, so a new expense with id 0 is not stored under a
    // literal key of 0. Any other id that matches an existing row replaces that row under OR
    // REPLACE.
    this.__insertAdapterOfVehicleExpense = object : EntityInsertAdapter<VehicleExpense>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `vehicle_expenses` (`id`,`vehicleId`,`shiftId`,`atMs`,`category`,`amount`,`merchant`,`odoMi`,`note`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      // Bind positions are 1-based and must follow the column order in the SQL above. Adding a
      // column means changing both the list and the bind calls in the same order.
      protected override fun bind(statement: SQLiteStatement, entity: VehicleExpense) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.vehicleId)
        val _tmpShiftId: Long? = entity.shiftId
        // A missing shift is written as SQL NULL rather than a number, so forShift and
        // observeForShift will never return this row.
        if (_tmpShiftId == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpShiftId)
        }
        statement.bindLong(4, entity.atMs)
        // The category is stored as its constant name. The name text is the only link between
        // stored rows and the enum.
        val _tmp: String = __ExpenseCategory_enumToString(entity.category)
        statement.bindText(5, _tmp)
        statement.bindDouble(6, entity.amount)
        statement.bindText(7, entity.merchant)
        val _tmpOdoMi: Double? = entity.odoMi
        if (_tmpOdoMi == null) {
          statement.bindNull(8)
        } else {
          statement.bindDouble(8, _tmpOdoMi)
        }
        statement.bindText(9, entity.note)
      }
    }
    // This update identifies the row by its current id. OR ABORT makes a constraint violation fail
    // the statement instead of silently replacing another row.
    this.__updateAdapterOfVehicleExpense = object : EntityDeleteOrUpdateAdapter<VehicleExpense>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `vehicle_expenses` SET `id` = ?,`vehicleId` = ?,`shiftId` = ?,`atMs` = ?,`category` = ?,`amount` = ?,`merchant` = ?,`odoMi` = ?,`note` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: VehicleExpense) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.vehicleId)
        val _tmpShiftId: Long? = entity.shiftId
        if (_tmpShiftId == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpShiftId)
        }
        statement.bindLong(4, entity.atMs)
        val _tmp: String = __ExpenseCategory_enumToString(entity.category)
        statement.bindText(5, _tmp)
        statement.bindDouble(6, entity.amount)
        statement.bindText(7, entity.merchant)
        val _tmpOdoMi: Double? = entity.odoMi
        if (_tmpOdoMi == null) {
          statement.bindNull(8)
        } else {
          statement.bindDouble(8, _tmpOdoMi)
        }
        statement.bindText(9, entity.note)
        // The id is bound a second time for the WHERE clause. Because it equals the value set at
        // position 1, an update never moves a row to another key. An id with no matching row
        // changes nothing and raises no error.
        statement.bindLong(10, entity.id)
      }
    }
  }

  /**
   * Runs as a write in a transaction and returns the rowid of the inserted or replacing row. For a
   * new expense with id 0, that rowid is the key the database picked.
   */
  public override suspend fun insert(expense: VehicleExpense): Long = performSuspending(__db, false, true)
      { _connection ->
    __insertAdapterOfVehicleExpense.insertAndReturnId(_connection, expense)
  }

  /**
   * The whole list is inserted inside one transaction, so a failure partway through is rolled back
   * with the rest. An empty list writes nothing.
   */
  public override suspend fun insertAll(expenses: List<VehicleExpense>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfVehicleExpense.insert(_connection, expenses)
  }

  /**
   * The count of changed rows is discarded, so callers cannot tell whether the id existed.
   */
  public override suspend fun update(expense: VehicleExpense): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfVehicleExpense.handle(_connection, expense)
  }

  /**
   * The flags are read-only and no transaction, the same as the other one-shot reads.
   */
  public override suspend fun getById(id: Long): VehicleExpense? = performSuspending(__db, true,
      false) { _connection ->
    val _sql: String = "SELECT * FROM vehicle_expenses WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // The id fills the single placeholder, which is index 1.
      _stmt.bindLong(_argIndex, id)
      // Columns are found by name, so the order of SELECT * does not matter. A missing column
      // throws before any row is read.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfVehicleId: Int = getColumnIndexOrThrow(_stmt, "vehicleId")
      val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
      val _columnIndexOfAtMs: Int = getColumnIndexOrThrow(_stmt, "atMs")
      val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
      val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
      val _columnIndexOfMerchant: Int = getColumnIndexOrThrow(_stmt, "merchant")
      val _columnIndexOfOdoMi: Int = getColumnIndexOrThrow(_stmt, "odoMi")
      val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
      val _result: VehicleExpense?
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
        val _tmpCategory: ExpenseCategory
        // Unknown category text throws here and aborts the whole read.
        _tmpCategory = __ExpenseCategory_stringToEnum(_stmt.getText(_columnIndexOfCategory))
        val _tmpAmount: Double
        _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
        val _tmpMerchant: String
        _tmpMerchant = _stmt.getText(_columnIndexOfMerchant)
        val _tmpOdoMi: Double?
        if (_stmt.isNull(_columnIndexOfOdoMi)) {
          _tmpOdoMi = null
        } else {
          _tmpOdoMi = _stmt.getDouble(_columnIndexOfOdoMi)
        }
        val _tmpNote: String
        _tmpNote = _stmt.getText(_columnIndexOfNote)
        _result =
            VehicleExpense(_tmpId,_tmpVehicleId,_tmpShiftId,_tmpAtMs,_tmpCategory,_tmpAmount,_tmpMerchant,_tmpOdoMi,_tmpNote)
      } else {
        _result = null
      }
      _result
    }
  }

  /**
   * The query text is built once, and the lambda re-runs it each time the flow re-queries.
   */
  public override fun observeAll(): Flow<List<VehicleExpense>> {
    val _sql: String = "SELECT * FROM vehicle_expenses ORDER BY atMs DESC"
    // The flow watches the vehicle_expenses table. Any insert, update or delete there makes it run
    // the query again and emit a whole new list, newest first.
    return createFlow(__db, false, arrayOf("vehicle_expenses")) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVehicleId: Int = getColumnIndexOrThrow(_stmt, "vehicleId")
        val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
        val _columnIndexOfAtMs: Int = getColumnIndexOrThrow(_stmt, "atMs")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfMerchant: Int = getColumnIndexOrThrow(_stmt, "merchant")
        val _columnIndexOfOdoMi: Int = getColumnIndexOrThrow(_stmt, "odoMi")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _result: MutableList<VehicleExpense> = mutableListOf()
        // Each step() moves to the next row until none are left. An empty table yields an empty
        // list, not null.
        while (_stmt.step()) {
          val _item: VehicleExpense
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
          val _tmpCategory: ExpenseCategory
          _tmpCategory = __ExpenseCategory_stringToEnum(_stmt.getText(_columnIndexOfCategory))
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpMerchant: String
          _tmpMerchant = _stmt.getText(_columnIndexOfMerchant)
          val _tmpOdoMi: Double?
          if (_stmt.isNull(_columnIndexOfOdoMi)) {
            _tmpOdoMi = null
          } else {
            _tmpOdoMi = _stmt.getDouble(_columnIndexOfOdoMi)
          }
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          _item =
              VehicleExpense(_tmpId,_tmpVehicleId,_tmpShiftId,_tmpAtMs,_tmpCategory,_tmpAmount,_tmpMerchant,_tmpOdoMi,_tmpNote)
          _result.add(_item)
        }
        _result
      }
    }
  }

  /**
   * Returns a snapshot of one shift's expenses, oldest first.
   */
  public override suspend fun forShift(shiftId: Long): List<VehicleExpense> = performSuspending(__db,
      true, false) { _connection ->
    val _sql: String = "SELECT * FROM vehicle_expenses WHERE shiftId = ? ORDER BY atMs ASC"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, shiftId)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfVehicleId: Int = getColumnIndexOrThrow(_stmt, "vehicleId")
      val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
      val _columnIndexOfAtMs: Int = getColumnIndexOrThrow(_stmt, "atMs")
      val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
      val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
      val _columnIndexOfMerchant: Int = getColumnIndexOrThrow(_stmt, "merchant")
      val _columnIndexOfOdoMi: Int = getColumnIndexOrThrow(_stmt, "odoMi")
      val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
      val _result: MutableList<VehicleExpense> = mutableListOf()
      while (_stmt.step()) {
        val _item: VehicleExpense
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
        val _tmpCategory: ExpenseCategory
        _tmpCategory = __ExpenseCategory_stringToEnum(_stmt.getText(_columnIndexOfCategory))
        val _tmpAmount: Double
        _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
        val _tmpMerchant: String
        _tmpMerchant = _stmt.getText(_columnIndexOfMerchant)
        val _tmpOdoMi: Double?
        if (_stmt.isNull(_columnIndexOfOdoMi)) {
          _tmpOdoMi = null
        } else {
          _tmpOdoMi = _stmt.getDouble(_columnIndexOfOdoMi)
        }
        val _tmpNote: String
        _tmpNote = _stmt.getText(_columnIndexOfNote)
        _item =
            VehicleExpense(_tmpId,_tmpVehicleId,_tmpShiftId,_tmpAtMs,_tmpCategory,_tmpAmount,_tmpMerchant,_tmpOdoMi,_tmpNote)
        _result.add(_item)
      }
      _result
    }
  }

  /**
   * Returns a live version of forShift.
   */
  public override fun observeForShift(shiftId: Long): Flow<List<VehicleExpense>> {
    val _sql: String = "SELECT * FROM vehicle_expenses WHERE shiftId = ? ORDER BY atMs ASC"
    // The trigger covers the whole table, so a change to any shift's expenses re-runs this query
    // and emits again even when this shift's rows are unchanged.
    return createFlow(__db, false, arrayOf("vehicle_expenses")) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        // shiftId is captured by the lambda and bound again on every re-run, so each emission uses
        // the same shift.
        _stmt.bindLong(_argIndex, shiftId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVehicleId: Int = getColumnIndexOrThrow(_stmt, "vehicleId")
        val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
        val _columnIndexOfAtMs: Int = getColumnIndexOrThrow(_stmt, "atMs")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfMerchant: Int = getColumnIndexOrThrow(_stmt, "merchant")
        val _columnIndexOfOdoMi: Int = getColumnIndexOrThrow(_stmt, "odoMi")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _result: MutableList<VehicleExpense> = mutableListOf()
        while (_stmt.step()) {
          val _item: VehicleExpense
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
          val _tmpCategory: ExpenseCategory
          _tmpCategory = __ExpenseCategory_stringToEnum(_stmt.getText(_columnIndexOfCategory))
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpMerchant: String
          _tmpMerchant = _stmt.getText(_columnIndexOfMerchant)
          val _tmpOdoMi: Double?
          if (_stmt.isNull(_columnIndexOfOdoMi)) {
            _tmpOdoMi = null
          } else {
            _tmpOdoMi = _stmt.getDouble(_columnIndexOfOdoMi)
          }
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          _item =
              VehicleExpense(_tmpId,_tmpVehicleId,_tmpShiftId,_tmpAtMs,_tmpCategory,_tmpAmount,_tmpMerchant,_tmpOdoMi,_tmpNote)
          _result.add(_item)
        }
        _result
      }
    }
  }

  /**
   * Reads every expense oldest first as one snapshot. Unlike observeAll, it does not watch for
   * changes.
   */
  public override suspend fun getAll(): List<VehicleExpense> = performSuspending(__db, true, false)
      { _connection ->
    val _sql: String = "SELECT * FROM vehicle_expenses ORDER BY atMs ASC"
    _connection.prepare(_sql).use { _stmt ->
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfVehicleId: Int = getColumnIndexOrThrow(_stmt, "vehicleId")
      val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
      val _columnIndexOfAtMs: Int = getColumnIndexOrThrow(_stmt, "atMs")
      val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
      val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
      val _columnIndexOfMerchant: Int = getColumnIndexOrThrow(_stmt, "merchant")
      val _columnIndexOfOdoMi: Int = getColumnIndexOrThrow(_stmt, "odoMi")
      val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
      val _result: MutableList<VehicleExpense> = mutableListOf()
      while (_stmt.step()) {
        val _item: VehicleExpense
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
        val _tmpCategory: ExpenseCategory
        _tmpCategory = __ExpenseCategory_stringToEnum(_stmt.getText(_columnIndexOfCategory))
        val _tmpAmount: Double
        _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
        val _tmpMerchant: String
        _tmpMerchant = _stmt.getText(_columnIndexOfMerchant)
        val _tmpOdoMi: Double?
        if (_stmt.isNull(_columnIndexOfOdoMi)) {
          _tmpOdoMi = null
        } else {
          _tmpOdoMi = _stmt.getDouble(_columnIndexOfOdoMi)
        }
        val _tmpNote: String
        _tmpNote = _stmt.getText(_columnIndexOfNote)
        _item =
            VehicleExpense(_tmpId,_tmpVehicleId,_tmpShiftId,_tmpAtMs,_tmpCategory,_tmpAmount,_tmpMerchant,_tmpOdoMi,_tmpNote)
        _result.add(_item)
      }
      _result
    }
  }

  /**
   * Deleting an id that is not present is a silent no-op.
   */
  public override suspend fun deleteById(id: Long): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM vehicle_expenses WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      // A single step() executes the DELETE, and the statement returns no rows.
      _stmt.step()
    }
  }

  /**
   * Empties the table inside a write transaction. Any observing flows are then notified and emit
   * empty lists.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection
      ->
    val _sql: String = "DELETE FROM vehicle_expenses"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * The when must cover every constant, so adding a constant to ExpenseCategory stops compilation
   * until a branch is added here. The reverse mapping below also needs that branch, or rows with
   * the new constant will fail to load.
   */
  private fun __ExpenseCategory_enumToString(_value: ExpenseCategory): String = when (_value) {
    ExpenseCategory.MAINTENANCE -> "MAINTENANCE"
    ExpenseCategory.REPAIRS -> "REPAIRS"
    ExpenseCategory.INSURANCE -> "INSURANCE"
    ExpenseCategory.PARKING_TOLLS -> "PARKING_TOLLS"
    ExpenseCategory.SUPPLIES -> "SUPPLIES"
    ExpenseCategory.PHONE -> "PHONE"
    ExpenseCategory.OTHER -> "OTHER"
  }

  /**
   * Reverses the mapping above by exact, case-sensitive match. For example, "PHONE" gives PHONE,
   * but "phone" or a renamed constant's old name throws IllegalArgumentException, which fails the
   * whole query that read it.
   */
  private fun __ExpenseCategory_stringToEnum(_value: String): ExpenseCategory = when (_value) {
    "MAINTENANCE" -> ExpenseCategory.MAINTENANCE
    "REPAIRS" -> ExpenseCategory.REPAIRS
    "INSURANCE" -> ExpenseCategory.INSURANCE
    "PARKING_TOLLS" -> ExpenseCategory.PARKING_TOLLS
    "SUPPLIES" -> ExpenseCategory.SUPPLIES
    "PHONE" -> ExpenseCategory.PHONE
    "OTHER" -> ExpenseCategory.OTHER
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  public companion object {
    /**
     * An empty list, because the category mapping is done by the private helpers above rather than
     * by a registered type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
