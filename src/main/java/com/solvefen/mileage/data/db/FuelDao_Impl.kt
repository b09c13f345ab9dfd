/*
 * Stores, reads and deletes fuel purchase records in the fuel_entries table of a Room database.
 * Each FuelEntry becomes sixteen bound statement parameters on the way in, and sixteen read
 * columns become a FuelEntry again on the way out. Two reusable statement adapters are built once
 * in the init block: one handles insert and one handles update, and both share one Converters
 * instance for the fuelKind text. Suspend writes run through performSuspending inside a
 * transaction, suspend reads run without one, and observeAll returns a Flow that reruns its query
 * whenever fuel_entries changes. The row-reading code is repeated in each query, so a schema
 * change must be made in the insert and update SQL, in both bind functions and in every reading
 * loop.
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

/**
 * Implements the FuelDao contract against the RoomDatabase given at construction. Each method
 * takes a connection from that database for the length of one call, so no statement stays open
 * between calls.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class FuelDao_Impl(
  __db: RoomDatabase,
) : FuelDao {
  /**
   * The database every operation runs against. It is assigned once in the init block and never
   * replaced.
   */
  private val db: RoomDatabase

  /**
   * One converter instance is shared by both adapters and by every read. It must be set before the
   * init block runs, and it is, because Kotlin runs property initializers and init blocks in
   * source order and this declaration comes first.
   */
  private val converters: Converters = Converters()

  /**
   * Used by both insert and insertAll. Its parameter slots follow the column list in its SQL, in
   * that order.
   */
  private val insertAdapterOfFuelEntry: EntityInsertAdapter<FuelEntry>

  /**
   * Used only by update. It binds seventeen parameters, and the last one is the id used in the
   * WHERE clause.
   */
  private val updateAdapterOfFuelEntry: EntityDeleteOrUpdateAdapter<FuelEntry>
  init {
    this.db = __db
    // Both adapters are built here, so their SQL text and bind logic exist once per DAO instead of
    // once per call.
    this.insertAdapterOfFuelEntry = object : EntityInsertAdapter<FuelEntry>() {
      // With OR REPLACE, a new row that clashes with an existing row on a uniqueness constraint
      // deletes the old row first. nullif(?, 0) turns an id of 0 into NULL, so the table assigns
      // the key. For example, an entry with id 0 is stored under a fresh id, while an entry with
      // id 7 overwrites whatever row 7 held.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `fuel_entries` (`id`,`vehicleId`,`shiftId`,`atMs`,`lat`,`lng`,`gallons`,`totalPrice`,`pricePerGallon`,`merchant`,`fuelKind`,`fullFill`,`odoMi`,`photoName`,`ocrConfidence`,`note`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter indexes are 1-based and follow the column list in createQuery, so adding or
      // reordering a column means editing both together. Nullable fields bind NULL explicitly, so
      // each of the sixteen slots always receives a value.
      protected override fun bind(statement: SQLiteStatement, entity: FuelEntry) {
        // The id is bound as it is, including 0. The nullif in the SQL, not this code, is what
        // turns 0 into NULL.
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.vehicleId)
        val _tmpShiftId: Long? = entity.shiftId
        if (_tmpShiftId == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpShiftId)
        }
        statement.bindLong(4, entity.atMs)
        val _tmpLat: Double? = entity.lat
        if (_tmpLat == null) {
          statement.bindNull(5)
        } else {
          statement.bindDouble(5, _tmpLat)
        }
        val _tmpLng: Double? = entity.lng
        if (_tmpLng == null) {
          statement.bindNull(6)
        } else {
          statement.bindDouble(6, _tmpLng)
        }
        val _tmpGallons: Double? = entity.gallons
        if (_tmpGallons == null) {
          statement.bindNull(7)
        } else {
          statement.bindDouble(7, _tmpGallons)
        }
        val _tmpTotalPrice: Double? = entity.totalPrice
        if (_tmpTotalPrice == null) {
          statement.bindNull(8)
        } else {
          statement.bindDouble(8, _tmpTotalPrice)
        }
        val _tmpPricePerGallon: Double? = entity.pricePerGallon
        if (_tmpPricePerGallon == null) {
          statement.bindNull(9)
        } else {
          statement.bindDouble(9, _tmpPricePerGallon)
        }
        statement.bindText(10, entity.merchant)
        // fuelKind is stored as the text the converter produces, and reads reverse it with
        // stringToFuelKind. The two converter functions must stay exact inverses, or stored rows
        // stop coming back as the same kind.
        statement.bindText(11, this@FuelDao_Impl.converters.fuelKindToString(entity.fuelKind))
        // Booleans are stored as integers, with true as 1 and false as 0.
        val _tmp: Int = if (entity.fullFill) 1 else 0
        statement.bindLong(12, _tmp.toLong())
        val _tmpOdoMi: Double? = entity.odoMi
        if (_tmpOdoMi == null) {
          statement.bindNull(13)
        } else {
          statement.bindDouble(13, _tmpOdoMi)
        }
        val _tmpPhotoName: String? = entity.photoName
        if (_tmpPhotoName == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpPhotoName)
        }
        val _tmpOcrConfidence: Float? = entity.ocrConfidence
        if (_tmpOcrConfidence == null) {
          statement.bindNull(15)
        } else {
          // The Float is widened to Double for binding. For example, 0.85f binds as
          // 0.8500000238418579, and reading narrows it back to 0.85f, so the value survives the
          // round trip.
          statement.bindDouble(15, _tmpOcrConfidence.toDouble())
        }
        statement.bindText(16, entity.note)
      }
    }
    this.updateAdapterOfFuelEntry = object : EntityDeleteOrUpdateAdapter<FuelEntry>() {
      // With OR ABORT, a constraint violation fails this statement with an error and undoes only
      // its own changes. If no row has the given id, nothing changes and no error is raised.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `fuel_entries` SET `id` = ?,`vehicleId` = ?,`shiftId` = ?,`atMs` = ?,`lat` = ?,`lng` = ?,`gallons` = ?,`totalPrice` = ?,`pricePerGallon` = ?,`merchant` = ?,`fuelKind` = ?,`fullFill` = ?,`odoMi` = ?,`photoName` = ?,`ocrConfidence` = ?,`note` = ? WHERE `id` = ?"

      // These are the same sixteen bindings as in the insert adapter, except that id is bound
      // directly with no nullif. An entry with id 0 therefore targets only a row whose id really
      // is 0.
      protected override fun bind(statement: SQLiteStatement, entity: FuelEntry) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.vehicleId)
        val _tmpShiftId: Long? = entity.shiftId
        if (_tmpShiftId == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpShiftId)
        }
        statement.bindLong(4, entity.atMs)
        val _tmpLat: Double? = entity.lat
        if (_tmpLat == null) {
          statement.bindNull(5)
        } else {
          statement.bindDouble(5, _tmpLat)
        }
        val _tmpLng: Double? = entity.lng
        if (_tmpLng == null) {
          statement.bindNull(6)
        } else {
          statement.bindDouble(6, _tmpLng)
        }
        val _tmpGallons: Double? = entity.gallons
        if (_tmpGallons == null) {
          statement.bindNull(7)
        } else {
          statement.bindDouble(7, _tmpGallons)
        }
        val _tmpTotalPrice: Double? = entity.totalPrice
        if (_tmpTotalPrice == null) {
          statement.bindNull(8)
        } else {
          statement.bindDouble(8, _tmpTotalPrice)
        }
        val _tmpPricePerGallon: Double? = entity.pricePerGallon
        if (_tmpPricePerGallon == null) {
          statement.bindNull(9)
        } else {
          statement.bindDouble(9, _tmpPricePerGallon)
        }
        statement.bindText(10, entity.merchant)
        statement.bindText(11, this@FuelDao_Impl.converters.fuelKindToString(entity.fuelKind))
        val _tmp: Int = if (entity.fullFill) 1 else 0
        statement.bindLong(12, _tmp.toLong())
        val _tmpOdoMi: Double? = entity.odoMi
        if (_tmpOdoMi == null) {
          statement.bindNull(13)
        } else {
          statement.bindDouble(13, _tmpOdoMi)
        }
        val _tmpPhotoName: String? = entity.photoName
        if (_tmpPhotoName == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpPhotoName)
        }
        val _tmpOcrConfidence: Float? = entity.ocrConfidence
        if (_tmpOcrConfidence == null) {
          statement.bindNull(15)
        } else {
          statement.bindDouble(15, _tmpOcrConfidence.toDouble())
        }
        statement.bindText(16, entity.note)
        // Slot 17 feeds the WHERE clause and repeats the id from slot 1, so setting id leaves the
        // key unchanged. For example, an entry with id 7 binds 7 to both slots and rewrites row 7
        // in place.
        statement.bindLong(17, entity.id)
      }
    }
  }

  /**
   * Runs writable and inside a transaction. It returns the row id SQLite reports for the inserted
   * row, which for an entry with id 0 is the newly assigned key.
   */
  public override suspend fun insert(entry: FuelEntry): Long = performSuspending(db, false, true)
      { _connection ->
    val _result: Long = insertAdapterOfFuelEntry.insertAndReturnId(_connection, entry)
    _result
  }

  /**
   * All entries are written inside the single transaction this call opens, so if any insert
   * throws, none of the batch is committed. An empty list writes nothing.
   */
  public override suspend fun insertAll(entries: List<FuelEntry>): Unit = performSuspending(db,
      false, true) { _connection ->
    insertAdapterOfFuelEntry.insert(_connection, entries)
  }

  /**
   * The number of changed rows is discarded, so callers cannot tell from this call whether a row
   * with the entry's id existed.
   */
  public override suspend fun update(entry: FuelEntry): Unit = performSuspending(db, false, true)
      { _connection ->
    updateAdapterOfFuelEntry.handle(_connection, entry)
  }

  /**
   * Read-only and outside a transaction. The statement is stepped at most once, so the result is
   * the matching row, or null when no row has that id.
   */
  public override suspend fun getById(id: Long): FuelEntry? = performSuspending(db, true, false) {
      _connection ->
    val _sql: String = "SELECT * FROM fuel_entries WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // SQLite parameters are 1-based, so the single id argument goes into slot 1.
      _stmt.bindLong(_argIndex, id)
      // Column positions are looked up by name instead of assuming the order of SELECT *. A
      // missing column throws before any row is read.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfVehicleId: Int = getColumnIndexOrThrow(_stmt, "vehicleId")
      val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
      val _columnIndexOfAtMs: Int = getColumnIndexOrThrow(_stmt, "atMs")
      val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
      val _columnIndexOfLng: Int = getColumnIndexOrThrow(_stmt, "lng")
      val _columnIndexOfGallons: Int = getColumnIndexOrThrow(_stmt, "gallons")
      val _columnIndexOfTotalPrice: Int = getColumnIndexOrThrow(_stmt, "totalPrice")
      val _columnIndexOfPricePerGallon: Int = getColumnIndexOrThrow(_stmt, "pricePerGallon")
      val _columnIndexOfMerchant: Int = getColumnIndexOrThrow(_stmt, "merchant")
      val _columnIndexOfFuelKind: Int = getColumnIndexOrThrow(_stmt, "fuelKind")
      val _columnIndexOfFullFill: Int = getColumnIndexOrThrow(_stmt, "fullFill")
      val _columnIndexOfOdoMi: Int = getColumnIndexOrThrow(_stmt, "odoMi")
      val _columnIndexOfPhotoName: Int = getColumnIndexOrThrow(_stmt, "photoName")
      val _columnIndexOfOcrConfidence: Int = getColumnIndexOrThrow(_stmt, "ocrConfidence")
      val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
      val _result: FuelEntry?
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
        val _tmpLat: Double?
        if (_stmt.isNull(_columnIndexOfLat)) {
          _tmpLat = null
        } else {
          _tmpLat = _stmt.getDouble(_columnIndexOfLat)
        }
        val _tmpLng: Double?
        if (_stmt.isNull(_columnIndexOfLng)) {
          _tmpLng = null
        } else {
          _tmpLng = _stmt.getDouble(_columnIndexOfLng)
        }
        val _tmpGallons: Double?
        if (_stmt.isNull(_columnIndexOfGallons)) {
          _tmpGallons = null
        } else {
          _tmpGallons = _stmt.getDouble(_columnIndexOfGallons)
        }
        val _tmpTotalPrice: Double?
        if (_stmt.isNull(_columnIndexOfTotalPrice)) {
          _tmpTotalPrice = null
        } else {
          _tmpTotalPrice = _stmt.getDouble(_columnIndexOfTotalPrice)
        }
        val _tmpPricePerGallon: Double?
        if (_stmt.isNull(_columnIndexOfPricePerGallon)) {
          _tmpPricePerGallon = null
        } else {
          _tmpPricePerGallon = _stmt.getDouble(_columnIndexOfPricePerGallon)
        }
        val _tmpMerchant: String
        _tmpMerchant = _stmt.getText(_columnIndexOfMerchant)
        val _tmpFuelKind: FuelKind
        val _tmp: String
        _tmp = _stmt.getText(_columnIndexOfFuelKind)
        // The stored text is turned back into a FuelKind by the same converter instance the
        // adapters use for writing.
        _tmpFuelKind = this@FuelDao_Impl.converters.stringToFuelKind(_tmp)
        val _tmpFullFill: Boolean
        val _tmp_1: Int
        // Any nonzero stored value reads as true. For example, 1 or 2 both give true, and only 0
        // gives false.
        _tmp_1 = _stmt.getLong(_columnIndexOfFullFill).toInt()
        _tmpFullFill = _tmp_1 != 0
        val _tmpOdoMi: Double?
        if (_stmt.isNull(_columnIndexOfOdoMi)) {
          _tmpOdoMi = null
        } else {
          _tmpOdoMi = _stmt.getDouble(_columnIndexOfOdoMi)
        }
        val _tmpPhotoName: String?
        if (_stmt.isNull(_columnIndexOfPhotoName)) {
          _tmpPhotoName = null
        } else {
          _tmpPhotoName = _stmt.getText(_columnIndexOfPhotoName)
        }
        val _tmpOcrConfidence: Float?
        if (_stmt.isNull(_columnIndexOfOcrConfidence)) {
          _tmpOcrConfidence = null
        } else {
          // The value is stored as a double and narrowed back to Float, matching how the adapters
          // widened it on write.
          _tmpOcrConfidence = _stmt.getDouble(_columnIndexOfOcrConfidence).toFloat()
        }
        val _tmpNote: String
        _tmpNote = _stmt.getText(_columnIndexOfNote)
        // Arguments are passed by position, so their order must match the parameter order of the
        // FuelEntry constructor.
        _result =
            FuelEntry(_tmpId,_tmpVehicleId,_tmpShiftId,_tmpAtMs,_tmpLat,_tmpLng,_tmpGallons,_tmpTotalPrice,_tmpPricePerGallon,_tmpMerchant,_tmpFuelKind,_tmpFullFill,_tmpOdoMi,_tmpPhotoName,_tmpOcrConfidence,_tmpNote)
      } else {
        _result = null
      }
      _result
    } finally {
      // Closing in finally releases the statement even when a read or a conversion throws.
      _stmt.close()
    }
  }

  /**
   * Not a suspend function. Each collection of the returned Flow runs the query, then runs it
   * again after Room reports a write to fuel_entries, emitting a fresh full list each time. The
   * list is ordered newest atMs first, and rows with equal atMs come in no guaranteed order.
   */
  public override fun observeAll(): Flow<List<FuelEntry>> {
    val _sql: String = "SELECT * FROM fuel_entries ORDER BY atMs DESC"
    // The false argument means the query does not run inside a transaction. The array names the
    // tables whose changes trigger a rerun, so a query that also read another table would need
    // that table added here.
    return createFlow(db, false, arrayOf("fuel_entries")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVehicleId: Int = getColumnIndexOrThrow(_stmt, "vehicleId")
        val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
        val _columnIndexOfAtMs: Int = getColumnIndexOrThrow(_stmt, "atMs")
        val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
        val _columnIndexOfLng: Int = getColumnIndexOrThrow(_stmt, "lng")
        val _columnIndexOfGallons: Int = getColumnIndexOrThrow(_stmt, "gallons")
        val _columnIndexOfTotalPrice: Int = getColumnIndexOrThrow(_stmt, "totalPrice")
        val _columnIndexOfPricePerGallon: Int = getColumnIndexOrThrow(_stmt, "pricePerGallon")
        val _columnIndexOfMerchant: Int = getColumnIndexOrThrow(_stmt, "merchant")
        val _columnIndexOfFuelKind: Int = getColumnIndexOrThrow(_stmt, "fuelKind")
        val _columnIndexOfFullFill: Int = getColumnIndexOrThrow(_stmt, "fullFill")
        val _columnIndexOfOdoMi: Int = getColumnIndexOrThrow(_stmt, "odoMi")
        val _columnIndexOfPhotoName: Int = getColumnIndexOrThrow(_stmt, "photoName")
        val _columnIndexOfOcrConfidence: Int = getColumnIndexOrThrow(_stmt, "ocrConfidence")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        // The list starts empty, so an empty table emits an empty list rather than null.
        val _result: MutableList<FuelEntry> = mutableListOf()
        // step returns false after the last row, which ends the loop. Each pass builds one
        // FuelEntry from the current row.
        while (_stmt.step()) {
          val _item: FuelEntry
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
          val _tmpLat: Double?
          if (_stmt.isNull(_columnIndexOfLat)) {
            _tmpLat = null
          } else {
            _tmpLat = _stmt.getDouble(_columnIndexOfLat)
          }
          val _tmpLng: Double?
          if (_stmt.isNull(_columnIndexOfLng)) {
            _tmpLng = null
          } else {
            _tmpLng = _stmt.getDouble(_columnIndexOfLng)
          }
          val _tmpGallons: Double?
          if (_stmt.isNull(_columnIndexOfGallons)) {
            _tmpGallons = null
          } else {
            _tmpGallons = _stmt.getDouble(_columnIndexOfGallons)
          }
          val _tmpTotalPrice: Double?
          if (_stmt.isNull(_columnIndexOfTotalPrice)) {
            _tmpTotalPrice = null
          } else {
            _tmpTotalPrice = _stmt.getDouble(_columnIndexOfTotalPrice)
          }
          val _tmpPricePerGallon: Double?
          if (_stmt.isNull(_columnIndexOfPricePerGallon)) {
            _tmpPricePerGallon = null
          } else {
            _tmpPricePerGallon = _stmt.getDouble(_columnIndexOfPricePerGallon)
          }
          val _tmpMerchant: String
          _tmpMerchant = _stmt.getText(_columnIndexOfMerchant)
          val _tmpFuelKind: FuelKind
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfFuelKind)
          // The fuelKind text is converted back with the same converter instance used by the
          // adapters.
          _tmpFuelKind = this@FuelDao_Impl.converters.stringToFuelKind(_tmp)
          val _tmpFullFill: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfFullFill).toInt()
          // As in getById, any nonzero integer becomes true.
          _tmpFullFill = _tmp_1 != 0
          val _tmpOdoMi: Double?
          if (_stmt.isNull(_columnIndexOfOdoMi)) {
            _tmpOdoMi = null
          } else {
            _tmpOdoMi = _stmt.getDouble(_columnIndexOfOdoMi)
          }
          val _tmpPhotoName: String?
          if (_stmt.isNull(_columnIndexOfPhotoName)) {
            _tmpPhotoName = null
          } else {
            _tmpPhotoName = _stmt.getText(_columnIndexOfPhotoName)
          }
          val _tmpOcrConfidence: Float?
          if (_stmt.isNull(_columnIndexOfOcrConfidence)) {
            _tmpOcrConfidence = null
          } else {
            // The stored double is narrowed back to Float here as well.
            _tmpOcrConfidence = _stmt.getDouble(_columnIndexOfOcrConfidence).toFloat()
          }
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          _item =
              FuelEntry(_tmpId,_tmpVehicleId,_tmpShiftId,_tmpAtMs,_tmpLat,_tmpLng,_tmpGallons,_tmpTotalPrice,_tmpPricePerGallon,_tmpMerchant,_tmpFuelKind,_tmpFullFill,_tmpOdoMi,_tmpPhotoName,_tmpOcrConfidence,_tmpNote)
          // Rows are appended in the order SQLite returns them, which keeps the descending atMs
          // order of the query.
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed after every run, including each rerun the Flow triggers.
        _stmt.close()
      }
    }
  }

  /**
   * Returns one vehicle's entries, oldest first by atMs, and an empty list for a vehicle with no
   * rows. This ascending order is the opposite of observeAll's descending order.
   */
  public override suspend fun forVehicleOrdered(vehicleId: Long): List<FuelEntry> =
      performSuspending(db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM fuel_entries WHERE vehicleId = ? ORDER BY atMs ASC"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The vehicle id fills the single parameter in slot 1.
      _stmt.bindLong(_argIndex, vehicleId)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfVehicleId: Int = getColumnIndexOrThrow(_stmt, "vehicleId")
      val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
      val _columnIndexOfAtMs: Int = getColumnIndexOrThrow(_stmt, "atMs")
      val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
      val _columnIndexOfLng: Int = getColumnIndexOrThrow(_stmt, "lng")
      val _columnIndexOfGallons: Int = getColumnIndexOrThrow(_stmt, "gallons")
      val _columnIndexOfTotalPrice: Int = getColumnIndexOrThrow(_stmt, "totalPrice")
      val _columnIndexOfPricePerGallon: Int = getColumnIndexOrThrow(_stmt, "pricePerGallon")
      val _columnIndexOfMerchant: Int = getColumnIndexOrThrow(_stmt, "merchant")
      val _columnIndexOfFuelKind: Int = getColumnIndexOrThrow(_stmt, "fuelKind")
      val _columnIndexOfFullFill: Int = getColumnIndexOrThrow(_stmt, "fullFill")
      val _columnIndexOfOdoMi: Int = getColumnIndexOrThrow(_stmt, "odoMi")
      val _columnIndexOfPhotoName: Int = getColumnIndexOrThrow(_stmt, "photoName")
      val _columnIndexOfOcrConfidence: Int = getColumnIndexOrThrow(_stmt, "ocrConfidence")
      val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
      // An unknown vehicle id leaves this list empty, since the loop never runs.
      val _result: MutableList<FuelEntry> = mutableListOf()
      while (_stmt.step()) {
        val _item: FuelEntry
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
        val _tmpLat: Double?
        if (_stmt.isNull(_columnIndexOfLat)) {
          _tmpLat = null
        } else {
          _tmpLat = _stmt.getDouble(_columnIndexOfLat)
        }
        val _tmpLng: Double?
        if (_stmt.isNull(_columnIndexOfLng)) {
          _tmpLng = null
        } else {
          _tmpLng = _stmt.getDouble(_columnIndexOfLng)
        }
        val _tmpGallons: Double?
        if (_stmt.isNull(_columnIndexOfGallons)) {
          _tmpGallons = null
        } else {
          _tmpGallons = _stmt.getDouble(_columnIndexOfGallons)
        }
        val _tmpTotalPrice: Double?
        if (_stmt.isNull(_columnIndexOfTotalPrice)) {
          _tmpTotalPrice = null
        } else {
          _tmpTotalPrice = _stmt.getDouble(_columnIndexOfTotalPrice)
        }
        val _tmpPricePerGallon: Double?
        if (_stmt.isNull(_columnIndexOfPricePerGallon)) {
          _tmpPricePerGallon = null
        } else {
          _tmpPricePerGallon = _stmt.getDouble(_columnIndexOfPricePerGallon)
        }
        val _tmpMerchant: String
        _tmpMerchant = _stmt.getText(_columnIndexOfMerchant)
        val _tmpFuelKind: FuelKind
        val _tmp: String
        _tmp = _stmt.getText(_columnIndexOfFuelKind)
        // The same converter round trip is used for fuelKind as in the other reads.
        _tmpFuelKind = this@FuelDao_Impl.converters.stringToFuelKind(_tmp)
        val _tmpFullFill: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfFullFill).toInt()
        _tmpFullFill = _tmp_1 != 0
        val _tmpOdoMi: Double?
        if (_stmt.isNull(_columnIndexOfOdoMi)) {
          _tmpOdoMi = null
        } else {
          _tmpOdoMi = _stmt.getDouble(_columnIndexOfOdoMi)
        }
        val _tmpPhotoName: String?
        if (_stmt.isNull(_columnIndexOfPhotoName)) {
          _tmpPhotoName = null
        } else {
          _tmpPhotoName = _stmt.getText(_columnIndexOfPhotoName)
        }
        val _tmpOcrConfidence: Float?
        if (_stmt.isNull(_columnIndexOfOcrConfidence)) {
          _tmpOcrConfidence = null
        } else {
          _tmpOcrConfidence = _stmt.getDouble(_columnIndexOfOcrConfidence).toFloat()
        }
        val _tmpNote: String
        _tmpNote = _stmt.getText(_columnIndexOfNote)
        _item =
            FuelEntry(_tmpId,_tmpVehicleId,_tmpShiftId,_tmpAtMs,_tmpLat,_tmpLng,_tmpGallons,_tmpTotalPrice,_tmpPricePerGallon,_tmpMerchant,_tmpFuelKind,_tmpFullFill,_tmpOdoMi,_tmpPhotoName,_tmpOcrConfidence,_tmpNote)
        // Appending in step order keeps the ascending atMs order from the SQL.
        _result.add(_item)
      }
      _result
    } finally {
      // Closed in finally so a failure partway through the rows still releases the statement.
      _stmt.close()
    }
  }

  /**
   * Returns every entry across all vehicles, oldest first. The whole table is read into memory in
   * one call.
   */
  public override suspend fun getAll(): List<FuelEntry> = performSuspending(db, true, false) {
      _connection ->
    val _sql: String = "SELECT * FROM fuel_entries ORDER BY atMs ASC"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfVehicleId: Int = getColumnIndexOrThrow(_stmt, "vehicleId")
      val _columnIndexOfShiftId: Int = getColumnIndexOrThrow(_stmt, "shiftId")
      val _columnIndexOfAtMs: Int = getColumnIndexOrThrow(_stmt, "atMs")
      val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
      val _columnIndexOfLng: Int = getColumnIndexOrThrow(_stmt, "lng")
      val _columnIndexOfGallons: Int = getColumnIndexOrThrow(_stmt, "gallons")
      val _columnIndexOfTotalPrice: Int = getColumnIndexOrThrow(_stmt, "totalPrice")
      val _columnIndexOfPricePerGallon: Int = getColumnIndexOrThrow(_stmt, "pricePerGallon")
      val _columnIndexOfMerchant: Int = getColumnIndexOrThrow(_stmt, "merchant")
      val _columnIndexOfFuelKind: Int = getColumnIndexOrThrow(_stmt, "fuelKind")
      val _columnIndexOfFullFill: Int = getColumnIndexOrThrow(_stmt, "fullFill")
      val _columnIndexOfOdoMi: Int = getColumnIndexOrThrow(_stmt, "odoMi")
      val _columnIndexOfPhotoName: Int = getColumnIndexOrThrow(_stmt, "photoName")
      val _columnIndexOfOcrConfidence: Int = getColumnIndexOrThrow(_stmt, "ocrConfidence")
      val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
      val _result: MutableList<FuelEntry> = mutableListOf()
      // Each pass reads one row into a FuelEntry. The list stays empty when the table has no rows.
      while (_stmt.step()) {
        val _item: FuelEntry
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
        val _tmpLat: Double?
        if (_stmt.isNull(_columnIndexOfLat)) {
          _tmpLat = null
        } else {
          _tmpLat = _stmt.getDouble(_columnIndexOfLat)
        }
        val _tmpLng: Double?
        if (_stmt.isNull(_columnIndexOfLng)) {
          _tmpLng = null
        } else {
          _tmpLng = _stmt.getDouble(_columnIndexOfLng)
        }
        val _tmpGallons: Double?
        if (_stmt.isNull(_columnIndexOfGallons)) {
          _tmpGallons = null
        } else {
          _tmpGallons = _stmt.getDouble(_columnIndexOfGallons)
        }
        val _tmpTotalPrice: Double?
        if (_stmt.isNull(_columnIndexOfTotalPrice)) {
          _tmpTotalPrice = null
        } else {
          _tmpTotalPrice = _stmt.getDouble(_columnIndexOfTotalPrice)
        }
        val _tmpPricePerGallon: Double?
        if (_stmt.isNull(_columnIndexOfPricePerGallon)) {
          _tmpPricePerGallon = null
        } else {
          _tmpPricePerGallon = _stmt.getDouble(_columnIndexOfPricePerGallon)
        }
        val _tmpMerchant: String
        _tmpMerchant = _stmt.getText(_columnIndexOfMerchant)
        val _tmpFuelKind: FuelKind
        val _tmp: String
        _tmp = _stmt.getText(_columnIndexOfFuelKind)
        // The fuelKind text is converted back to a FuelKind here just as in the other reads.
        _tmpFuelKind = this@FuelDao_Impl.converters.stringToFuelKind(_tmp)
        val _tmpFullFill: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfFullFill).toInt()
        // Any nonzero integer becomes true, and only 0 becomes false.
        _tmpFullFill = _tmp_1 != 0
        val _tmpOdoMi: Double?
        if (_stmt.isNull(_columnIndexOfOdoMi)) {
          _tmpOdoMi = null
        } else {
          _tmpOdoMi = _stmt.getDouble(_columnIndexOfOdoMi)
        }
        val _tmpPhotoName: String?
        if (_stmt.isNull(_columnIndexOfPhotoName)) {
          _tmpPhotoName = null
        } else {
          _tmpPhotoName = _stmt.getText(_columnIndexOfPhotoName)
        }
        val _tmpOcrConfidence: Float?
        if (_stmt.isNull(_columnIndexOfOcrConfidence)) {
          _tmpOcrConfidence = null
        } else {
          // The double is narrowed to Float to match the widening done on write.
          _tmpOcrConfidence = _stmt.getDouble(_columnIndexOfOcrConfidence).toFloat()
        }
        val _tmpNote: String
        _tmpNote = _stmt.getText(_columnIndexOfNote)
        _item =
            FuelEntry(_tmpId,_tmpVehicleId,_tmpShiftId,_tmpAtMs,_tmpLat,_tmpLng,_tmpGallons,_tmpTotalPrice,_tmpPricePerGallon,_tmpMerchant,_tmpFuelKind,_tmpFullFill,_tmpOdoMi,_tmpPhotoName,_tmpOcrConfidence,_tmpNote)
        // Rows are appended in ascending atMs order.
        _result.add(_item)
      }
      _result
    } finally {
      // Closing in finally releases the statement on every path.
      _stmt.close()
    }
  }

  /**
   * Writable and inside a transaction. A single step runs the DELETE, and an id that matches no
   * row removes nothing and raises no error.
   */
  public override suspend fun deleteById(id: Long): Unit = performSuspending(db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM fuel_entries WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      // The step's return value is ignored, because a DELETE produces no rows to read.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every row in fuel_entries, since there is no WHERE clause. Any Flow from observeAll
   * then reruns its query and emits an empty list.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(db, false, true) { _connection
      ->
    val _sql: String = "DELETE FROM fuel_entries"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // A single step runs the whole DELETE.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Lets callers ask which converter classes this DAO needs supplied from outside.
   */
  public companion object {
    /**
     * Returns an empty list because this class creates its own Converters instance in its field
     * initializer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
