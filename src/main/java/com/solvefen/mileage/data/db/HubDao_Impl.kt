package com.solvefen.mileage.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.annotation.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class HubDao_Impl(
  __db: RoomDatabase,
) : HubDao {
  private val __db: RoomDatabase

  private val __converters: Converters = Converters()

  private val __insertAdapterOfWorkHub: EntityInsertAdapter<WorkHub>

  private val __updateAdapterOfWorkHub: EntityDeleteOrUpdateAdapter<WorkHub>
  init {
    this.__db = __db
    this.__insertAdapterOfWorkHub = object : EntityInsertAdapter<WorkHub>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `work_hubs` (`id`,`name`,`lat`,`lng`,`radiusM`,`kind`,`status`,`visitCount`,`createdAtMs`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: WorkHub) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindDouble(3, entity.lat)
        statement.bindDouble(4, entity.lng)
        statement.bindDouble(5, entity.radiusM)
        val _tmp: String = __converters.hubKindToString(entity.kind)
        statement.bindText(6, _tmp)
        val _tmp_1: String = __converters.hubStatusToString(entity.status)
        statement.bindText(7, _tmp_1)
        statement.bindLong(8, entity.visitCount.toLong())
        statement.bindLong(9, entity.createdAtMs)
      }
    }
    this.__updateAdapterOfWorkHub = object : EntityDeleteOrUpdateAdapter<WorkHub>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `work_hubs` SET `id` = ?,`name` = ?,`lat` = ?,`lng` = ?,`radiusM` = ?,`kind` = ?,`status` = ?,`visitCount` = ?,`createdAtMs` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: WorkHub) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindDouble(3, entity.lat)
        statement.bindDouble(4, entity.lng)
        statement.bindDouble(5, entity.radiusM)
        val _tmp: String = __converters.hubKindToString(entity.kind)
        statement.bindText(6, _tmp)
        val _tmp_1: String = __converters.hubStatusToString(entity.status)
        statement.bindText(7, _tmp_1)
        statement.bindLong(8, entity.visitCount.toLong())
        statement.bindLong(9, entity.createdAtMs)
        statement.bindLong(10, entity.id)
      }
    }
  }

  public override suspend fun insert(hub: WorkHub): Long = performSuspending(__db, false, true) {
      _connection ->
    val _result: Long = __insertAdapterOfWorkHub.insertAndReturnId(_connection, hub)
    _result
  }

  public override suspend fun insertAll(hubs: List<WorkHub>): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfWorkHub.insert(_connection, hubs)
  }

  public override suspend fun update(hub: WorkHub): Unit = performSuspending(__db, false, true) {
      _connection ->
    __updateAdapterOfWorkHub.handle(_connection, hub)
  }

  public override suspend fun getById(id: Long): WorkHub? {
    val _sql: String = "SELECT * FROM work_hubs WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
        val _columnIndexOfLng: Int = getColumnIndexOrThrow(_stmt, "lng")
        val _columnIndexOfRadiusM: Int = getColumnIndexOrThrow(_stmt, "radiusM")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfVisitCount: Int = getColumnIndexOrThrow(_stmt, "visitCount")
        val _columnIndexOfCreatedAtMs: Int = getColumnIndexOrThrow(_stmt, "createdAtMs")
        val _result: WorkHub?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpLat: Double
          _tmpLat = _stmt.getDouble(_columnIndexOfLat)
          val _tmpLng: Double
          _tmpLng = _stmt.getDouble(_columnIndexOfLng)
          val _tmpRadiusM: Double
          _tmpRadiusM = _stmt.getDouble(_columnIndexOfRadiusM)
          val _tmpKind: HubKind
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfKind)
          _tmpKind = __converters.stringToHubKind(_tmp)
          val _tmpStatus: HubStatus
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.stringToHubStatus(_tmp_1)
          val _tmpVisitCount: Int
          _tmpVisitCount = _stmt.getLong(_columnIndexOfVisitCount).toInt()
          val _tmpCreatedAtMs: Long
          _tmpCreatedAtMs = _stmt.getLong(_columnIndexOfCreatedAtMs)
          _result = WorkHub(
            id = _tmpId,
            name = _tmpName,
            lat = _tmpLat,
            lng = _tmpLng,
            radiusM = _tmpRadiusM,
            kind = _tmpKind,
            status = _tmpStatus,
            visitCount = _tmpVisitCount,
            createdAtMs = _tmpCreatedAtMs,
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

  public override fun observeAll(): Flow<List<WorkHub>> {
    val _sql: String = "SELECT * FROM work_hubs ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("work_hubs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
        val _columnIndexOfLng: Int = getColumnIndexOrThrow(_stmt, "lng")
        val _columnIndexOfRadiusM: Int = getColumnIndexOrThrow(_stmt, "radiusM")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfVisitCount: Int = getColumnIndexOrThrow(_stmt, "visitCount")
        val _columnIndexOfCreatedAtMs: Int = getColumnIndexOrThrow(_stmt, "createdAtMs")
        val _result: MutableList<WorkHub> = mutableListOf()
        while (_stmt.step()) {
          val _item: WorkHub
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpLat: Double
          _tmpLat = _stmt.getDouble(_columnIndexOfLat)
          val _tmpLng: Double
          _tmpLng = _stmt.getDouble(_columnIndexOfLng)
          val _tmpRadiusM: Double
          _tmpRadiusM = _stmt.getDouble(_columnIndexOfRadiusM)
          val _tmpKind: HubKind
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfKind)
          _tmpKind = __converters.stringToHubKind(_tmp)
          val _tmpStatus: HubStatus
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.stringToHubStatus(_tmp_1)
          val _tmpVisitCount: Int
          _tmpVisitCount = _stmt.getLong(_columnIndexOfVisitCount).toInt()
          val _tmpCreatedAtMs: Long
          _tmpCreatedAtMs = _stmt.getLong(_columnIndexOfCreatedAtMs)
          _item = WorkHub(_tmpId,_tmpName,_tmpLat,_tmpLng,_tmpRadiusM,_tmpKind,_tmpStatus,_tmpVisitCount,_tmpCreatedAtMs)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAll(): List<WorkHub> {
    val _sql: String = "SELECT * FROM work_hubs ORDER BY id ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
        val _columnIndexOfLng: Int = getColumnIndexOrThrow(_stmt, "lng")
        val _columnIndexOfRadiusM: Int = getColumnIndexOrThrow(_stmt, "radiusM")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfVisitCount: Int = getColumnIndexOrThrow(_stmt, "visitCount")
        val _columnIndexOfCreatedAtMs: Int = getColumnIndexOrThrow(_stmt, "createdAtMs")
        val _result: MutableList<WorkHub> = mutableListOf()
        while (_stmt.step()) {
          val _item: WorkHub
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpLat: Double
          _tmpLat = _stmt.getDouble(_columnIndexOfLat)
          val _tmpLng: Double
          _tmpLng = _stmt.getDouble(_columnIndexOfLng)
          val _tmpRadiusM: Double
          _tmpRadiusM = _stmt.getDouble(_columnIndexOfRadiusM)
          val _tmpKind: HubKind
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfKind)
          _tmpKind = __converters.stringToHubKind(_tmp)
          val _tmpStatus: HubStatus
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.stringToHubStatus(_tmp_1)
          val _tmpVisitCount: Int
          _tmpVisitCount = _stmt.getLong(_columnIndexOfVisitCount).toInt()
          val _tmpCreatedAtMs: Long
          _tmpCreatedAtMs = _stmt.getLong(_columnIndexOfCreatedAtMs)
          _item = WorkHub(_tmpId,_tmpName,_tmpLat,_tmpLng,_tmpRadiusM,_tmpKind,_tmpStatus,_tmpVisitCount,_tmpCreatedAtMs)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteById(id: Long): Unit {
    val _sql: String = "DELETE FROM work_hubs WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll(): Unit {
    val _sql: String = "DELETE FROM work_hubs"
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
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
