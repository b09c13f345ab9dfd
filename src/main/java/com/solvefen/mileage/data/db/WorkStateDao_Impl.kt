/*
 * Stores and reads a timeline of work-state events in the work_state_events table through Room.
 * Writes go through one of two insert adapters that bind the id, the timestamp and the state
 * converted to text. Reads prepare a statement, step through its rows and rebuild WorkStateEvent
 * objects by converting the stored text back to a WorkState. Suspend methods run their query once,
 * while the observe methods return flows that rerun it whenever the table changes. Every read
 * orders by atMs and then by id, so events that share a timestamp come out in id order.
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

@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class WorkStateDao_Impl(
    __db: RoomDatabase,
) : WorkStateDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfWorkStateEvent: EntityInsertAdapter<WorkStateEvent>

  private val __insertAdapterOfWorkStateEvent_1: EntityInsertAdapter<WorkStateEvent>

  private val __converters: Converters = Converters()
  init {
    this.__db = __db
    this.__insertAdapterOfWorkStateEvent = object : EntityInsertAdapter<WorkStateEvent>() {
      // nullif turns a bound id of 0 into NULL, so SQLite assigns a new row id. A WorkStateEvent
      // built with the default id 0 therefore always gets a fresh key. OR ABORT makes an explicit
      // id that already exists fail with a constraint error.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `work_state_events` (`id`,`atMs`,`state`) VALUES (nullif(?, 0),?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: WorkStateEvent) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.atMs)
        val _tmp: String = __converters.workStateToString(entity.state)
        statement.bindText(3, _tmp)
      }
    }
    this.__insertAdapterOfWorkStateEvent_1 = object : EntityInsertAdapter<WorkStateEvent>() {
      // Unlike the adapter above, OR REPLACE overwrites any row that already has the same nonzero
      // id instead of failing.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `work_state_events` (`id`,`atMs`,`state`) VALUES (nullif(?, 0),?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: WorkStateEvent) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.atMs)
        val _tmp: String = __converters.workStateToString(entity.state)
        statement.bindText(3, _tmp)
      }
    }
  }

  /**
   * The arguments false and true request a writable connection inside a transaction. The result is
   * the row id SQLite assigned, or the explicit id if one was given.
   */
  public override suspend fun insert(event: WorkStateEvent): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfWorkStateEvent.insertAndReturnId(_connection, event)
  }

  /**
   * The whole batch runs in one transaction, so a failure partway through leaves none of the list
   * written.
   */
  public override suspend fun insertAll(events: List<WorkStateEvent>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfWorkStateEvent_1.insert(_connection, events)
  }

  public override suspend fun stateAt(atMs: Long): WorkState? {
    // The query finds the state in force at atMs: the latest event at or before that time, with
    // the higher id winning a tie. Example: with (id 1, 100, A), (id 2, 100, B) and (id 3, 200,
    // C), stateAt(150) returns B and stateAt(50) returns null.
    val _sql: String = "SELECT state FROM work_state_events WHERE atMs <= ? ORDER BY atMs DESC, id DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, atMs)
        val _result: WorkState?
        if (_stmt.step()) {
          val _tmp: WorkState?
          val _tmp_1: String?
          if (_stmt.isNull(0)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(0)
          }
          val _tmp_2: String? = _tmp_1
          // A NULL column yields a null state instead of reaching the converter.
          if (_tmp_2 == null) {
            _tmp = null
          } else {
            _tmp = __converters.stringToWorkState(_tmp_2)
          }
          _result = _tmp
        } else {
          // The result is null when no event exists at or before atMs.
          _result = null
        }
        _result
      } finally {
        // The statement is closed even if binding or conversion throws.
        _stmt.close()
      }
    }
  }

  public override fun observeLatest(): Flow<WorkStateEvent?> {
    val _sql: String = "SELECT * FROM work_state_events ORDER BY atMs DESC, id DESC LIMIT 1"
    // The flow reruns the query each time work_state_events is invalidated, including after
    // deleteAll. It emits null while the table is empty.
    return createFlow(__db, false, arrayOf("work_state_events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name because SELECT * does not fix their positions.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAtMs: Int = getColumnIndexOrThrow(_stmt, "atMs")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _result: WorkStateEvent?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAtMs: Long
          _tmpAtMs = _stmt.getLong(_columnIndexOfAtMs)
          val _tmpState: WorkState
          val _tmp: String
          // Here the state text is read as non-null, unlike in stateAt, and passed straight to the
          // converter.
          _tmp = _stmt.getText(_columnIndexOfState)
          _tmpState = __converters.stringToWorkState(_tmp)
          _result = WorkStateEvent(id = _tmpId, atMs = _tmpAtMs, state = _tmpState)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeAll(): Flow<List<WorkStateEvent>> {
    // Rows come oldest first, the reverse of observeLatest, so the last element matches what
    // observeLatest emits.
    val _sql: String = "SELECT * FROM work_state_events ORDER BY atMs ASC, id ASC"
    return createFlow(__db, false, arrayOf("work_state_events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAtMs: Int = getColumnIndexOrThrow(_stmt, "atMs")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _result: MutableList<WorkStateEvent> = mutableListOf()
        while (_stmt.step()) {
          val _item: WorkStateEvent
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAtMs: Long
          _tmpAtMs = _stmt.getLong(_columnIndexOfAtMs)
          val _tmpState: WorkState
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfState)
          _tmpState = __converters.stringToWorkState(_tmp)
          _item = WorkStateEvent(id = _tmpId, atMs = _tmpAtMs, state = _tmpState)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * This runs the same query as observeAll, but only once, on a read-only connection with no
   * transaction.
   */
  public override suspend fun getAll(): List<WorkStateEvent> {
    val _sql: String = "SELECT * FROM work_state_events ORDER BY atMs ASC, id ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAtMs: Int = getColumnIndexOrThrow(_stmt, "atMs")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _result: MutableList<WorkStateEvent> = mutableListOf()
        while (_stmt.step()) {
          val _item: WorkStateEvent
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAtMs: Long
          _tmpAtMs = _stmt.getLong(_columnIndexOfAtMs)
          val _tmpState: WorkState
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfState)
          _tmpState = __converters.stringToWorkState(_tmp)
          _item = WorkStateEvent(id = _tmpId, atMs = _tmpAtMs, state = _tmpState)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll(): Unit {
    val _sql: String = "DELETE FROM work_state_events"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A single step runs the DELETE, which removes every row. Room then notifies any open
        // flows on this table, so they emit again.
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
