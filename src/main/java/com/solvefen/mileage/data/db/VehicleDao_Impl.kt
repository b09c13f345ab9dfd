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
public class VehicleDao_Impl(
  __db: RoomDatabase,
) : VehicleDao {
  private val __db: RoomDatabase

  private val __converters: Converters = Converters()

  private val __insertAdapterOfVehicle: EntityInsertAdapter<Vehicle>

  private val __updateAdapterOfVehicle: EntityDeleteOrUpdateAdapter<Vehicle>
  init {
    this.__db = __db
    this.__insertAdapterOfVehicle = object : EntityInsertAdapter<Vehicle>() {
      // nullif turns an id of 0 into NULL so SQLite assigns a new row id.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `vehicles` (`id`,`name`,`detail`,`fuelKind`,`active`) VALUES (nullif(?, 0),?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Vehicle) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.detail)
        statement.bindText(4, __converters.fuelKindToString(entity.fuelKind))
        statement.bindLong(5, if (entity.active) 1L else 0L)
      }
    }
    this.__updateAdapterOfVehicle = object : EntityDeleteOrUpdateAdapter<Vehicle>() {
      protected override fun createQuery(): String = "UPDATE OR ABORT `vehicles` SET `id` = ?,`name` = ?,`detail` = ?,`fuelKind` = ?,`active` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Vehicle) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.detail)
        statement.bindText(4, __converters.fuelKindToString(entity.fuelKind))
        statement.bindLong(5, if (entity.active) 1L else 0L)
        statement.bindLong(6, entity.id)
      }
    }
  }

  public override suspend fun insert(vehicle: Vehicle): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfVehicle.insertAndReturnId(_connection, vehicle)
  }

  public override suspend fun insertAll(vehicles: List<Vehicle>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfVehicle.insert(_connection, vehicles)
  }

  public override suspend fun update(vehicle: Vehicle): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfVehicle.handle(_connection, vehicle)
  }

  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
    _connection.prepare("DELETE FROM vehicles").use { _stmt -> _stmt.step() }
  }

  public override suspend fun deleteById(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    _connection.prepare("DELETE FROM vehicles WHERE id = ?").use { _stmt ->
      _stmt.bindLong(1, id)
      _stmt.step()
    }
  }

  public override fun observeAll(): Flow<List<Vehicle>> =
      createFlow(__db, false, arrayOf("vehicles")) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM vehicles ORDER BY active DESC, id ASC")
    try {
      readAll(_stmt)
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun getAll(): List<Vehicle> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM vehicles ORDER BY active DESC, id ASC")
    try {
      readAll(_stmt)
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun getActive(): Vehicle? = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM vehicles WHERE active = 1 LIMIT 1")
    try {
      readAll(_stmt).firstOrNull()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun getById(id: Long): Vehicle? = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM vehicles WHERE id = ?")
    try {
      _stmt.bindLong(1, id)
      readAll(_stmt).firstOrNull()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun setActive(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    _connection.prepare("UPDATE vehicles SET active = CASE WHEN id = ? THEN 1 ELSE 0 END").use { _stmt ->
      _stmt.bindLong(1, id)
      _stmt.step()
    }
  }

  /** Reads every row of a `SELECT *` on vehicles; columns are looked up by name. */
  private fun readAll(_stmt: SQLiteStatement): List<Vehicle> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfDetail: Int = getColumnIndexOrThrow(_stmt, "detail")
    val _columnIndexOfFuelKind: Int = getColumnIndexOrThrow(_stmt, "fuelKind")
    val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
    val _result: MutableList<Vehicle> = mutableListOf()
    while (_stmt.step()) {
      _result.add(Vehicle(
        _stmt.getLong(_columnIndexOfId),
        _stmt.getText(_columnIndexOfName),
        _stmt.getText(_columnIndexOfDetail),
        __converters.stringToFuelKind(_stmt.getText(_columnIndexOfFuelKind)),
        _stmt.getLong(_columnIndexOfActive) != 0L,
      ))
    }
    return _result
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
