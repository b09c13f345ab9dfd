/*
 * Implements ShiftDao on a Room database. It stores and loads Shift rows in the shifts table,
 * turning each row back into a Shift object. Writes go through two adapters built once in init,
 * which bind a Shift's seven fields to positional placeholders. Each read prepares a SELECT, finds
 * columns by name and maps rows back into Shift, with the status enum passed to and from text by
 * one shared Converters instance. The suspending calls run through performSuspending: reads are
 * marked read-only, and writes run as transactional writes. The observe methods return Flows that
 * run their query again whenever the shifts table changes, so insert, update and deleteAll here
 * all make them emit again.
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

@Suppress("ktlint")
public class ShiftDao_Impl(
  __db: RoomDatabase,
) : ShiftDao {
  /**
   * Every query and write in this class runs against this database.
   */
  private val __db: RoomDatabase

  /**
   * Used by both insert and insertAll; its bind order must follow the column list in its SQL.
   */
  private val __insertAdapterOfShift: EntityInsertAdapter<Shift>

  /**
   * Declared before the init block, so it is already set when the adapters are built; they only
   * call it while binding.
   */
  private val __converters: Converters = Converters()

  /**
   * Used by update; it binds the same seven fields plus the key for the WHERE clause.
   */
  private val __updateAdapterOfShift: EntityDeleteOrUpdateAdapter<Shift>
  init {
    this.__db = __db
    this.__insertAdapterOfShift = object : EntityInsertAdapter<Shift>() {
      // nullif(?, 0) turns an id of 0 into NULL, so a new Shift with id 0 gets its key from the
      // database when id is the integer primary key. OR REPLACE deletes a row that clashes with
      // the new one and writes the new one in its place, instead of failing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `shifts` (`id`,`startedAtMs`,`endedAtMs`,`status`,`pausedAccumMs`,`lastPauseAtMs`,`notes`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      // Placeholders 1 to 7 match the column list above, in order. Moving a column in one place
      // but not the other writes values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: Shift) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.startedAtMs)
        val _tmpEndedAtMs: Long? = entity.endedAtMs
        // An open shift has no end time yet, so a missing endedAtMs is stored as SQL NULL rather
        // than a number.
        if (_tmpEndedAtMs == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpEndedAtMs)
        }
        // The status filters in the queries below compare this text with the literal 'ENDED', so
        // they work only while the converter writes the ENDED status as that exact text.
        val _tmp: String = __converters.shiftStatusToString(entity.status)
        statement.bindText(4, _tmp)
        statement.bindLong(5, entity.pausedAccumMs)
        val _tmpLastPauseAtMs: Long? = entity.lastPauseAtMs
        if (_tmpLastPauseAtMs == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpLastPauseAtMs)
        }
        statement.bindText(7, entity.notes)
      }
    }
    this.__updateAdapterOfShift = object : EntityDeleteOrUpdateAdapter<Shift>() {
      // Finds the row by id; if no row has that id, nothing changes. OR ABORT cancels only this
      // statement when a constraint fails.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `shifts` SET `id` = ?,`startedAtMs` = ?,`endedAtMs` = ?,`status` = ?,`pausedAccumMs` = ?,`lastPauseAtMs` = ?,`notes` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Shift) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.startedAtMs)
        val _tmpEndedAtMs: Long? = entity.endedAtMs
        if (_tmpEndedAtMs == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpEndedAtMs)
        }
        val _tmp: String = __converters.shiftStatusToString(entity.status)
        statement.bindText(4, _tmp)
        statement.bindLong(5, entity.pausedAccumMs)
        val _tmpLastPauseAtMs: Long? = entity.lastPauseAtMs
        if (_tmpLastPauseAtMs == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpLastPauseAtMs)
        }
        statement.bindText(7, entity.notes)
        // The eighth placeholder is the WHERE key, taken from the same entity, so the row is
        // matched by the id it already has.
        statement.bindLong(8, entity.id)
      }
    }
  }

  /**
   * Returns the rowid of the written row. For a Shift with id 0, that is the id the database just
   * assigned, which callers need for later update or getById calls.
   */
  public override suspend fun insert(shift: Shift): Long = performSuspending(__db, false, true) {
      _connection ->
    val _result: Long = __insertAdapterOfShift.insertAndReturnId(_connection, shift)
    _result
  }

  /**
   * Runs every insert in one transaction, so an exception partway through rolls back the whole
   * list; an empty list writes nothing.
   */
  public override suspend fun insertAll(shifts: List<Shift>): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfShift.insert(_connection, shifts)
  }

  /**
   * The affected-row count from handle is discarded, so callers cannot tell whether the id matched
   * a row.
   */
  public override suspend fun update(shift: Shift): Unit = performSuspending(__db, false, true) {
      _connection ->
    __updateAdapterOfShift.handle(_connection, shift)
  }

  /**
   * Returns null when no row has this id, and otherwise maps the first row returned.
   */
  public override suspend fun getById(id: Long): Shift? {
    val _sql: String = "SELECT * FROM shifts WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // Columns are found by name, not by position, because SELECT * follows the table's own
        // column order. The lookup throws if a column is missing.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartedAtMs: Int = getColumnIndexOrThrow(_stmt, "startedAtMs")
        val _columnIndexOfEndedAtMs: Int = getColumnIndexOrThrow(_stmt, "endedAtMs")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPausedAccumMs: Int = getColumnIndexOrThrow(_stmt, "pausedAccumMs")
        val _columnIndexOfLastPauseAtMs: Int = getColumnIndexOrThrow(_stmt, "lastPauseAtMs")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: Shift?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpStartedAtMs: Long
          _tmpStartedAtMs = _stmt.getLong(_columnIndexOfStartedAtMs)
          val _tmpEndedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfEndedAtMs)) {
            _tmpEndedAtMs = null
          } else {
            _tmpEndedAtMs = _stmt.getLong(_columnIndexOfEndedAtMs)
          }
          val _tmpStatus: ShiftStatus
          val _tmp: String
          // Status comes back as stored text and is turned into the enum by the same converter
          // that wrote it.
          _tmp = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.stringToShiftStatus(_tmp)
          val _tmpPausedAccumMs: Long
          _tmpPausedAccumMs = _stmt.getLong(_columnIndexOfPausedAccumMs)
          val _tmpLastPauseAtMs: Long?
          if (_stmt.isNull(_columnIndexOfLastPauseAtMs)) {
            _tmpLastPauseAtMs = null
          } else {
            _tmpLastPauseAtMs = _stmt.getLong(_columnIndexOfLastPauseAtMs)
          }
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          // The arguments are positional and must follow Shift's constructor order. Several of
          // them are Longs, so a reordering would swap values without any compile error.
          _result = Shift(_tmpId,_tmpStartedAtMs,_tmpEndedAtMs,_tmpStatus,_tmpPausedAccumMs,_tmpLastPauseAtMs,_tmpNotes)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally frees the statement even when mapping throws, for example on an
        // unknown status text.
        _stmt.close()
      }
    }
  }

  /**
   * Any status except ENDED counts as open, which covers ACTIVE and PAUSED. If two shifts are
   * open, started at 1000 and 2000, the one started at 2000 is returned.
   */
  public override suspend fun getOpenShift(): Shift? {
    val _sql: String = "SELECT * FROM shifts WHERE status != 'ENDED' ORDER BY startedAtMs DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartedAtMs: Int = getColumnIndexOrThrow(_stmt, "startedAtMs")
        val _columnIndexOfEndedAtMs: Int = getColumnIndexOrThrow(_stmt, "endedAtMs")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPausedAccumMs: Int = getColumnIndexOrThrow(_stmt, "pausedAccumMs")
        val _columnIndexOfLastPauseAtMs: Int = getColumnIndexOrThrow(_stmt, "lastPauseAtMs")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: Shift?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpStartedAtMs: Long
          _tmpStartedAtMs = _stmt.getLong(_columnIndexOfStartedAtMs)
          val _tmpEndedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfEndedAtMs)) {
            _tmpEndedAtMs = null
          } else {
            _tmpEndedAtMs = _stmt.getLong(_columnIndexOfEndedAtMs)
          }
          val _tmpStatus: ShiftStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.stringToShiftStatus(_tmp)
          val _tmpPausedAccumMs: Long
          _tmpPausedAccumMs = _stmt.getLong(_columnIndexOfPausedAccumMs)
          val _tmpLastPauseAtMs: Long?
          if (_stmt.isNull(_columnIndexOfLastPauseAtMs)) {
            _tmpLastPauseAtMs = null
          } else {
            _tmpLastPauseAtMs = _stmt.getLong(_columnIndexOfLastPauseAtMs)
          }
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          _result = Shift(_tmpId,_tmpStartedAtMs,_tmpEndedAtMs,_tmpStatus,_tmpPausedAccumMs,_tmpLastPauseAtMs,_tmpNotes)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The newest end time wins. SQLite sorts NULL below every number, so under DESC an ENDED row
   * without endedAtMs is picked only when no other ended row has an end time.
   */
  public override suspend fun getLatestEnded(): Shift? {
    val _sql: String = "SELECT * FROM shifts WHERE status = 'ENDED' ORDER BY endedAtMs DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartedAtMs: Int = getColumnIndexOrThrow(_stmt, "startedAtMs")
        val _columnIndexOfEndedAtMs: Int = getColumnIndexOrThrow(_stmt, "endedAtMs")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPausedAccumMs: Int = getColumnIndexOrThrow(_stmt, "pausedAccumMs")
        val _columnIndexOfLastPauseAtMs: Int = getColumnIndexOrThrow(_stmt, "lastPauseAtMs")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: Shift?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpStartedAtMs: Long
          _tmpStartedAtMs = _stmt.getLong(_columnIndexOfStartedAtMs)
          val _tmpEndedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfEndedAtMs)) {
            _tmpEndedAtMs = null
          } else {
            _tmpEndedAtMs = _stmt.getLong(_columnIndexOfEndedAtMs)
          }
          val _tmpStatus: ShiftStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.stringToShiftStatus(_tmp)
          val _tmpPausedAccumMs: Long
          _tmpPausedAccumMs = _stmt.getLong(_columnIndexOfPausedAccumMs)
          val _tmpLastPauseAtMs: Long?
          if (_stmt.isNull(_columnIndexOfLastPauseAtMs)) {
            _tmpLastPauseAtMs = null
          } else {
            _tmpLastPauseAtMs = _stmt.getLong(_columnIndexOfLastPauseAtMs)
          }
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          _result = Shift(_tmpId,_tmpStartedAtMs,_tmpEndedAtMs,_tmpStatus,_tmpPausedAccumMs,_tmpLastPauseAtMs,_tmpNotes)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same query as getLatestEnded, but runs it again each time the shifts table changes.
   * It emits null until some shift has ENDED status.
   */
  public override fun observeLatestEnded(): Flow<Shift?> {
    val _sql: String = "SELECT * FROM shifts WHERE status = 'ENDED' ORDER BY endedAtMs DESC LIMIT 1"
    return createFlow(__db, false, arrayOf("shifts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartedAtMs: Int = getColumnIndexOrThrow(_stmt, "startedAtMs")
        val _columnIndexOfEndedAtMs: Int = getColumnIndexOrThrow(_stmt, "endedAtMs")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPausedAccumMs: Int = getColumnIndexOrThrow(_stmt, "pausedAccumMs")
        val _columnIndexOfLastPauseAtMs: Int = getColumnIndexOrThrow(_stmt, "lastPauseAtMs")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: Shift?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpStartedAtMs: Long
          _tmpStartedAtMs = _stmt.getLong(_columnIndexOfStartedAtMs)
          val _tmpEndedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfEndedAtMs)) {
            _tmpEndedAtMs = null
          } else {
            _tmpEndedAtMs = _stmt.getLong(_columnIndexOfEndedAtMs)
          }
          val _tmpStatus: ShiftStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.stringToShiftStatus(_tmp)
          val _tmpPausedAccumMs: Long
          _tmpPausedAccumMs = _stmt.getLong(_columnIndexOfPausedAccumMs)
          val _tmpLastPauseAtMs: Long?
          if (_stmt.isNull(_columnIndexOfLastPauseAtMs)) {
            _tmpLastPauseAtMs = null
          } else {
            _tmpLastPauseAtMs = _stmt.getLong(_columnIndexOfLastPauseAtMs)
          }
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          _result = Shift(_tmpId,_tmpStartedAtMs,_tmpEndedAtMs,_tmpStatus,_tmpPausedAccumMs,_tmpLastPauseAtMs,_tmpNotes)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A live form of getOpenShift. After the open shift is updated to ENDED, the next emission is
   * null, or the next-newest open shift if there is one.
   */
  public override fun observeOpenShift(): Flow<Shift?> {
    val _sql: String = "SELECT * FROM shifts WHERE status != 'ENDED' ORDER BY startedAtMs DESC LIMIT 1"
    return createFlow(__db, false, arrayOf("shifts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartedAtMs: Int = getColumnIndexOrThrow(_stmt, "startedAtMs")
        val _columnIndexOfEndedAtMs: Int = getColumnIndexOrThrow(_stmt, "endedAtMs")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPausedAccumMs: Int = getColumnIndexOrThrow(_stmt, "pausedAccumMs")
        val _columnIndexOfLastPauseAtMs: Int = getColumnIndexOrThrow(_stmt, "lastPauseAtMs")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: Shift?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpStartedAtMs: Long
          _tmpStartedAtMs = _stmt.getLong(_columnIndexOfStartedAtMs)
          val _tmpEndedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfEndedAtMs)) {
            _tmpEndedAtMs = null
          } else {
            _tmpEndedAtMs = _stmt.getLong(_columnIndexOfEndedAtMs)
          }
          val _tmpStatus: ShiftStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.stringToShiftStatus(_tmp)
          val _tmpPausedAccumMs: Long
          _tmpPausedAccumMs = _stmt.getLong(_columnIndexOfPausedAccumMs)
          val _tmpLastPauseAtMs: Long?
          if (_stmt.isNull(_columnIndexOfLastPauseAtMs)) {
            _tmpLastPauseAtMs = null
          } else {
            _tmpLastPauseAtMs = _stmt.getLong(_columnIndexOfLastPauseAtMs)
          }
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          _result = Shift(_tmpId,_tmpStartedAtMs,_tmpEndedAtMs,_tmpStatus,_tmpPausedAccumMs,_tmpLastPauseAtMs,_tmpNotes)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the whole table, newest start first, after every change to shifts. It emits an empty
   * list when the table is empty.
   */
  public override fun observeAll(): Flow<List<Shift>> {
    val _sql: String = "SELECT * FROM shifts ORDER BY startedAtMs DESC"
    return createFlow(__db, false, arrayOf("shifts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartedAtMs: Int = getColumnIndexOrThrow(_stmt, "startedAtMs")
        val _columnIndexOfEndedAtMs: Int = getColumnIndexOrThrow(_stmt, "endedAtMs")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPausedAccumMs: Int = getColumnIndexOrThrow(_stmt, "pausedAccumMs")
        val _columnIndexOfLastPauseAtMs: Int = getColumnIndexOrThrow(_stmt, "lastPauseAtMs")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: MutableList<Shift> = mutableListOf()
        // Loops over every row, unlike the single-row reads above, which step only once.
        while (_stmt.step()) {
          val _item: Shift
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpStartedAtMs: Long
          _tmpStartedAtMs = _stmt.getLong(_columnIndexOfStartedAtMs)
          val _tmpEndedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfEndedAtMs)) {
            _tmpEndedAtMs = null
          } else {
            _tmpEndedAtMs = _stmt.getLong(_columnIndexOfEndedAtMs)
          }
          val _tmpStatus: ShiftStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.stringToShiftStatus(_tmp)
          val _tmpPausedAccumMs: Long
          _tmpPausedAccumMs = _stmt.getLong(_columnIndexOfPausedAccumMs)
          val _tmpLastPauseAtMs: Long?
          if (_stmt.isNull(_columnIndexOfLastPauseAtMs)) {
            _tmpLastPauseAtMs = null
          } else {
            _tmpLastPauseAtMs = _stmt.getLong(_columnIndexOfLastPauseAtMs)
          }
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          _item = Shift(_tmpId,_tmpStartedAtMs,_tmpEndedAtMs,_tmpStatus,_tmpPausedAccumMs,_tmpLastPauseAtMs,_tmpNotes)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A one-time read with the same order as observeAll, for callers that need a single snapshot
   * instead of a stream.
   */
  public override suspend fun getAll(): List<Shift> {
    val _sql: String = "SELECT * FROM shifts ORDER BY startedAtMs DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartedAtMs: Int = getColumnIndexOrThrow(_stmt, "startedAtMs")
        val _columnIndexOfEndedAtMs: Int = getColumnIndexOrThrow(_stmt, "endedAtMs")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPausedAccumMs: Int = getColumnIndexOrThrow(_stmt, "pausedAccumMs")
        val _columnIndexOfLastPauseAtMs: Int = getColumnIndexOrThrow(_stmt, "lastPauseAtMs")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: MutableList<Shift> = mutableListOf()
        while (_stmt.step()) {
          val _item: Shift
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpStartedAtMs: Long
          _tmpStartedAtMs = _stmt.getLong(_columnIndexOfStartedAtMs)
          val _tmpEndedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfEndedAtMs)) {
            _tmpEndedAtMs = null
          } else {
            _tmpEndedAtMs = _stmt.getLong(_columnIndexOfEndedAtMs)
          }
          val _tmpStatus: ShiftStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.stringToShiftStatus(_tmp)
          val _tmpPausedAccumMs: Long
          _tmpPausedAccumMs = _stmt.getLong(_columnIndexOfPausedAccumMs)
          val _tmpLastPauseAtMs: Long?
          if (_stmt.isNull(_columnIndexOfLastPauseAtMs)) {
            _tmpLastPauseAtMs = null
          } else {
            _tmpLastPauseAtMs = _stmt.getLong(_columnIndexOfLastPauseAtMs)
          }
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          _item = Shift(_tmpId,_tmpStartedAtMs,_tmpEndedAtMs,_tmpStatus,_tmpPausedAccumMs,_tmpLastPauseAtMs,_tmpNotes)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every shift in one write transaction. Observers then emit an empty list or null.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection
      ->
    val _sql: String = "DELETE FROM shifts"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // The DELETE returns no rows, so one step is enough to run it.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns an empty list because this class creates its own Converters in a field rather than
     * needing one passed in.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
