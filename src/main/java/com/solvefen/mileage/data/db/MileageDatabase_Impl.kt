/*
 * Builds, opens and checks the SQLite schema behind MileageDatabase, and hands out one DAO object
 * per DAO type. Room drives it through the delegate from createOpenDelegate. On a fresh file,
 * createAllTables builds fourteen tables and stores the identity hash. On open, onOpen switches
 * foreign keys on and starts change tracking. After migrations, onValidateSchema compares each
 * live table with its expected layout. The same fourteen table names appear in createAllTables,
 * dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables, so adding or
 * renaming a table means changing all five, along with the two hash strings.
 */
package com.solvefen.mileage.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

/**
 * The warning suppression covers the whole class, so any deprecated or removed Room call added
 * anywhere in this class compiles without those warnings being shown.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class MileageDatabase_Impl : MileageDatabase() {
  /**
   * Each DAO field wraps its implementation in Kotlin's default lazy, which is synchronized. The
   * first accessor call builds the DAO with this database as its argument, concurrent first calls
   * still build only one instance, and every later call returns that same object.
   */
  private val _shiftDao: Lazy<ShiftDao> = lazy {
    ShiftDao_Impl(this)
  }

  private val _tripDao: Lazy<TripDao> = lazy {
    TripDao_Impl(this)
  }

  private val _fixDao: Lazy<FixDao> = lazy {
    FixDao_Impl(this)
  }

  private val _auditDao: Lazy<AuditDao> = lazy {
    AuditDao_Impl(this)
  }

  private val _stopDao: Lazy<StopDao> = lazy {
    StopDao_Impl(this)
  }

  private val _earningDao: Lazy<EarningDao> = lazy {
    EarningDao_Impl(this)
  }

  private val _vehicleDao: Lazy<VehicleDao> = lazy {
    VehicleDao_Impl(this)
  }

  private val _fuelDao: Lazy<FuelDao> = lazy {
    FuelDao_Impl(this)
  }

  private val _fuelAuditDao: Lazy<FuelAuditDao> = lazy {
    FuelAuditDao_Impl(this)
  }

  private val _odoDao: Lazy<OdoDao> = lazy {
    OdoDao_Impl(this)
  }

  private val _expenseDao: Lazy<ExpenseDao> = lazy {
    ExpenseDao_Impl(this)
  }

  private val _hubDao: Lazy<HubDao> = lazy {
    HubDao_Impl(this)
  }

  private val _workStateDao: Lazy<WorkStateDao> = lazy {
    WorkStateDao_Impl(this)
  }

  /**
   * This is the last of the fourteen lazy fields. Each DAO type listed in
   * getRequiredTypeConverterClasses has exactly one field here and one accessor at the end of the
   * class, and a new DAO needs all three.
   */
  private val _deliveryLinkDao: Lazy<DeliveryLinkDao> = lazy {
    DeliveryLinkDao_Impl(this)
  }

  /**
   * Room calls this once to get the delegate that decides what happens when the file is opened.
   * Room compares the version stored in the file with 7 to choose between creating, migrating or
   * just opening.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first hash string must equal the literal that createAllTables writes into
    // room_master_table. On open, Room compares the stored value with this one, so a schema change
    // that keeps version 7 but changes this string fails the identity check instead of running on
    // a mismatched file.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(7,
        "d0badc83c6c3a250199fe9f376743845", "6761afd913fece8c6919a934c9abfe1c") {
      // Room's create path calls this when the file has no schema yet. Because every statement
      // uses IF NOT EXISTS, running it again leaves existing tables and their rows untouched. Each
      // parent table is created before the tables whose foreign keys name it: shifts before trips,
      // trips before fixes and audit, and vehicles before fuel_entries.
      public override fun createAllTables(connection: SQLiteConnection) {
        // shifts is the root of one cascade tree. trips and stops both reference shifts.id with ON
        // DELETE CASCADE, so deleting shift 5 that has 2 trips with 100 fixes each removes 1 + 2 +
        // 200 rows, plus any stops of the shift and audit rows of those trips. AUTOINCREMENT keeps
        // SQLite from reusing the id of a deleted shift.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `shifts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `startedAtMs` INTEGER NOT NULL, `endedAtMs` INTEGER, `status` TEXT NOT NULL, `pausedAccumMs` INTEGER NOT NULL, `lastPauseAtMs` INTEGER, `notes` TEXT NOT NULL)")
        // shiftId is NOT NULL, and with foreign keys on, inserting a trip whose shiftId matches no
        // shift fails with a constraint error. ON UPDATE NO ACTION means changing the id of a
        // shift that still has trips is rejected at the end of the statement.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `trips` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `shiftId` INTEGER NOT NULL, `startedAtMs` INTEGER NOT NULL, `endedAtMs` INTEGER, `distanceM` REAL NOT NULL, `classification` TEXT NOT NULL, `notes` TEXT NOT NULL, `odoStartMi` REAL, `odoEndMi` REAL, `hasGap` INTEGER NOT NULL, `autoSplit` INTEGER NOT NULL, `purpose` TEXT, `autoClassified` INTEGER, FOREIGN KEY(`shiftId`) REFERENCES `shifts`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // SQLite does not index foreign-key child columns by itself. Without this index, each
        // shift deletion would scan the whole trips table to find the rows to cascade.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_trips_shiftId` ON `trips` (`shiftId`)")
        // This index lets filters and ORDER BY on startedAtMs walk the index instead of scanning
        // and sorting every trip.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_trips_startedAtMs` ON `trips` (`startedAtMs`)")
        // fixes is a child of trips and is removed with its trip. Only speedMps and rejectReason
        // may be NULL, so each insert must supply lat, lng, accuracyM, timeMs, accepted, deltaM
        // and gapBefore.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `fixes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tripId` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `accuracyM` REAL NOT NULL, `timeMs` INTEGER NOT NULL, `speedMps` REAL, `accepted` INTEGER NOT NULL, `rejectReason` TEXT, `deltaM` REAL NOT NULL, `gapBefore` INTEGER NOT NULL, FOREIGN KEY(`tripId`) REFERENCES `trips`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // The tripId index serves the cascade from trips and per-trip lookups. The timeMs index on
        // the next line serves time-ordered reads across all trips.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_fixes_tripId` ON `fixes` (`tripId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_fixes_timeMs` ON `fixes` (`timeMs`)")
        // audit rows hang off trips with ON DELETE CASCADE, so a trip's audit history is deleted
        // together with the trip. action and detail are NOT NULL, so an empty value has to be
        // stored as text, not as NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `audit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tripId` INTEGER NOT NULL, `atMs` INTEGER NOT NULL, `action` TEXT NOT NULL, `detail` TEXT NOT NULL, FOREIGN KEY(`tripId`) REFERENCES `trips`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_audit_tripId` ON `audit` (`tripId`)")
        // stops reference shifts with cascade delete. lat, lng, accuracyM, address and endedAtMs
        // are all nullable, so a stop can be stored before it has a position or an end time.
        // category, classification, note and manual are required.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `stops` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `shiftId` INTEGER NOT NULL, `category` TEXT NOT NULL, `startedAtMs` INTEGER NOT NULL, `endedAtMs` INTEGER, `lat` REAL, `lng` REAL, `accuracyM` REAL, `address` TEXT, `classification` TEXT NOT NULL, `note` TEXT NOT NULL, `manual` INTEGER NOT NULL, FOREIGN KEY(`shiftId`) REFERENCES `shifts`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stops_shiftId` ON `stops` (`shiftId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stops_startedAtMs` ON `stops` (`startedAtMs`)")
        // earnings has no FOREIGN KEY clause, and shiftId may be NULL. An earning can therefore
        // exist with no shift, and deleting a shift leaves its earnings rows in place with the old
        // shiftId value. The shiftId index below still speeds up per-shift lookups.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `earnings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `shiftId` INTEGER, `platform` TEXT NOT NULL, `basePay` REAL NOT NULL, `tips` REAL NOT NULL, `pendingTips` REAL NOT NULL, `incentives` REAL NOT NULL, `bonuses` REAL NOT NULL, `extra` REAL NOT NULL, `adjustments` REAL NOT NULL, `dateMs` INTEGER NOT NULL, `note` TEXT NOT NULL, `offeredTotal` REAL, `loggedAtMs` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_earnings_shiftId` ON `earnings` (`shiftId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_earnings_dateMs` ON `earnings` (`dateMs`)")
        // vehicles is the root of the second cascade tree. Deleting a vehicle removes its
        // fuel_entries, odometer and vehicle_expenses rows, and through fuel_entries also their
        // fuel_audit rows. No index is declared on this table.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `vehicles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `detail` TEXT NOT NULL, `fuelKind` TEXT NOT NULL, `active` INTEGER NOT NULL)")
        // vehicleId is required and cascades from vehicles. shiftId is nullable and has no foreign
        // key, so deleting a shift does not touch fuel rows. gallons, totalPrice and
        // pricePerGallon are each nullable on their own, and the schema sets no rule linking them.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `fuel_entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vehicleId` INTEGER NOT NULL, `shiftId` INTEGER, `atMs` INTEGER NOT NULL, `lat` REAL, `lng` REAL, `gallons` REAL, `totalPrice` REAL, `pricePerGallon` REAL, `merchant` TEXT NOT NULL, `fuelKind` TEXT NOT NULL, `fullFill` INTEGER NOT NULL, `odoMi` REAL, `photoName` TEXT, `ocrConfidence` REAL, `note` TEXT NOT NULL, FOREIGN KEY(`vehicleId`) REFERENCES `vehicles`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_fuel_entries_vehicleId` ON `fuel_entries` (`vehicleId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_fuel_entries_atMs` ON `fuel_entries` (`atMs`)")
        // fuel_audit ends a two-level chain: deleting a vehicle deletes its fuel entries, and each
        // deleted fuel entry deletes its fuel_audit rows in the same statement.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `fuel_audit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fuelId` INTEGER NOT NULL, `atMs` INTEGER NOT NULL, `action` TEXT NOT NULL, `detail` TEXT NOT NULL, FOREIGN KEY(`fuelId`) REFERENCES `fuel_entries`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_fuel_audit_fuelId` ON `fuel_audit` (`fuelId`)")
        // valueMi and kind are required for every reading, while shiftId is optional. Unlike
        // vehicle_expenses, this table has no index on shiftId, so per-shift reads scan the table.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `odometer` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vehicleId` INTEGER NOT NULL, `shiftId` INTEGER, `atMs` INTEGER NOT NULL, `valueMi` REAL NOT NULL, `kind` TEXT NOT NULL, `lat` REAL, `lng` REAL, `photoName` TEXT, `ocrConfidence` REAL, `note` TEXT NOT NULL, FOREIGN KEY(`vehicleId`) REFERENCES `vehicles`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_odometer_vehicleId` ON `odometer` (`vehicleId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_odometer_atMs` ON `odometer` (`atMs`)")
        // vehicle_expenses cascades from vehicles and carries three indexes, on vehicleId, atMs
        // and shiftId. amount, category and merchant are NOT NULL, while odoMi and shiftId may be
        // NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `vehicle_expenses` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vehicleId` INTEGER NOT NULL, `shiftId` INTEGER, `atMs` INTEGER NOT NULL, `category` TEXT NOT NULL, `amount` REAL NOT NULL, `merchant` TEXT NOT NULL, `odoMi` REAL, `note` TEXT NOT NULL, FOREIGN KEY(`vehicleId`) REFERENCES `vehicles`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_vehicle_expenses_vehicleId` ON `vehicle_expenses` (`vehicleId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_vehicle_expenses_atMs` ON `vehicle_expenses` (`atMs`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_vehicle_expenses_shiftId` ON `vehicle_expenses` (`shiftId`)")
        // work_hubs stands alone, with no foreign keys in or out. lat, lng, radiusM and visitCount
        // are all required, and kind and status each get a separate single-column index.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `work_hubs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `radiusM` REAL NOT NULL, `kind` TEXT NOT NULL, `status` TEXT NOT NULL, `visitCount` INTEGER NOT NULL, `createdAtMs` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_work_hubs_kind` ON `work_hubs` (`kind`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_work_hubs_status` ON `work_hubs` (`status`)")
        // work_state_events is an append-style table with only a time and a state. Its single
        // index on atMs serves reads ordered or bounded by time.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `work_state_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `atMs` INTEGER NOT NULL, `state` TEXT NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_work_state_events_atMs` ON `work_state_events` (`atMs`)")
        // delivery_links has a composite primary key instead of an id column, so storing the same
        // (earningId, tripId) pair twice fails with a constraint error unless the writer chooses
        // another conflict strategy. With no FOREIGN KEY clause, deleting an earning or a trip
        // does not change rows here through the database.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `delivery_links` (`earningId` INTEGER NOT NULL, `tripId` INTEGER NOT NULL, PRIMARY KEY(`earningId`, `tripId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_delivery_links_earningId` ON `delivery_links` (`earningId`)")
        // The primary key is ordered by earningId first, so this separate tripId index is what
        // lets lookups that start from a trip avoid a full scan.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_delivery_links_tripId` ON `delivery_links` (`tripId`)")
        // room_master_table is the table Room reads on open to find the identity hash stored with
        // the file.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps a single row. A repeated run overwrites the hash
        // instead of adding a second row, and the literal must stay equal to the first hash passed
        // to the delegate.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd0badc83c6c3a250199fe9f376743845')")
      }

      // Room calls this on a destructive reset and then runs createAllTables. IF EXISTS makes a
      // missing table harmless. Each table's indexes go with it, and the drop order follows the
      // creation order.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `shifts`")
        connection.execSQL("DROP TABLE IF EXISTS `trips`")
        connection.execSQL("DROP TABLE IF EXISTS `fixes`")
        connection.execSQL("DROP TABLE IF EXISTS `audit`")
        connection.execSQL("DROP TABLE IF EXISTS `stops`")
        connection.execSQL("DROP TABLE IF EXISTS `earnings`")
        connection.execSQL("DROP TABLE IF EXISTS `vehicles`")
        connection.execSQL("DROP TABLE IF EXISTS `fuel_entries`")
        connection.execSQL("DROP TABLE IF EXISTS `fuel_audit`")
        connection.execSQL("DROP TABLE IF EXISTS `odometer`")
        connection.execSQL("DROP TABLE IF EXISTS `vehicle_expenses`")
        connection.execSQL("DROP TABLE IF EXISTS `work_hubs`")
        connection.execSQL("DROP TABLE IF EXISTS `work_state_events`")
        connection.execSQL("DROP TABLE IF EXISTS `delivery_links`")
      }

      // Room runs this when it opens the database, after any create or migrate step has finished.
      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        // This sets up the tracking Room uses to notify observers when writes touch the tables
        // named in createInvalidationTracker.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // dropFtsSyncTriggers removes Room's full-text content-sync triggers before migrations
        // run. No full-text table is declared in this schema, so the call finds nothing to remove.
        dropFtsSyncTriggers(connection)
      }

      // Room calls this hook after createAllTables on a new file. Leaving it empty means a new
      // database starts with no rows in any table.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Room calls this hook after migrations and before validation. It is empty, so migrated data
      // gets no extra cleanup here.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // For each table, this builds the expected columns, foreign keys and indexes, reads the live
      // table and compares the two. It returns on the first table that differs, so only one table
      // is reported even if several are wrong. The checks run in the order shifts, trips, fixes,
      // audit, stops, earnings, vehicles, fuel_entries, fuel_audit, odometer, vehicle_expenses,
      // work_hubs, work_state_events, delivery_links.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        // Map equality ignores key order, so the LinkedHashMap only keeps the columns in
        // declaration order when the layout is printed in a failure message.
        val _columnsShifts: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // The Column arguments are the name, type affinity, notNull, position in the primary key
        // (1 for the first key column, 0 for none), default value and origin. Here only id has key
        // position 1.
        _columnsShifts.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("startedAtMs", TableInfo.Column("startedAtMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // notNull false must match the missing NOT NULL on endedAtMs in the CREATE statement. A
        // migration that added NOT NULL to this column would fail validation.
        _columnsShifts.put("endedAtMs", TableInfo.Column("endedAtMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("pausedAccumMs", TableInfo.Column("pausedAccumMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("lastPauseAtMs", TableInfo.Column("lastPauseAtMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Both sets are empty, so shifts must have no foreign keys and no indexes. A migration
        // that adds an index to shifts without adding it here fails the check.
        val _foreignKeysShifts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesShifts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoShifts: TableInfo = TableInfo("shifts", _columnsShifts, _foreignKeysShifts,
            _indicesShifts)
        // TableInfo.read inspects the live table on this connection. For a table that does not
        // exist, it yields no columns, so the comparison on the next line fails and reports an
        // empty Found layout.
        val _existingShifts: TableInfo = TableInfo.read(connection, "shifts")
        // TableInfo equality compares the table name, the column map, the foreign keys and the
        // indexes, so a difference in any one of them fails the table.
        if (!_infoShifts.equals(_existingShifts)) {
          // The message names the table and entity class, then prints the expected and found
          // layouts. Room raises an error carrying this text, so opening the database stops
          // instead of continuing with a mismatched table.
          return ValidationResult(false, """
              |shifts(com.solvefen.mileage.data.db.Shift).
              | Expected:
              |""".trimMargin() + _infoShifts + """
              |
              | Found:
              |""".trimMargin() + _existingShifts)
        }
        val _columnsTrips: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsTrips.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("shiftId", TableInfo.Column("shiftId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("startedAtMs", TableInfo.Column("startedAtMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("endedAtMs", TableInfo.Column("endedAtMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("distanceM", TableInfo.Column("distanceM", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("classification", TableInfo.Column("classification", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("odoStartMi", TableInfo.Column("odoStartMi", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("odoEndMi", TableInfo.Column("odoEndMi", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("hasGap", TableInfo.Column("hasGap", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("autoSplit", TableInfo.Column("autoSplit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("purpose", TableInfo.Column("purpose", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("autoClassified", TableInfo.Column("autoClassified", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTrips: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The ForeignKey arguments are the parent table, the ON DELETE action, the ON UPDATE
        // action, the child columns and the parent columns. They must match the FOREIGN KEY clause
        // of the trips CREATE statement.
        _foreignKeysTrips.add(TableInfo.ForeignKey("shifts", "CASCADE", "NO ACTION", listOf("shiftId"), listOf("id")))
        val _indicesTrips: MutableSet<TableInfo.Index> = mutableSetOf()
        // The Index arguments are the name, unique (false here), the columns and their sort
        // orders. ASC matches the default order of the CREATE INDEX statement, which names no
        // order.
        _indicesTrips.add(TableInfo.Index("index_trips_shiftId", false, listOf("shiftId"),
            listOf("ASC")))
        _indicesTrips.add(TableInfo.Index("index_trips_startedAtMs", false, listOf("startedAtMs"),
            listOf("ASC")))
        val _infoTrips: TableInfo = TableInfo("trips", _columnsTrips, _foreignKeysTrips,
            _indicesTrips)
        val _existingTrips: TableInfo = TableInfo.read(connection, "trips")
        if (!_infoTrips.equals(_existingTrips)) {
          return ValidationResult(false, """
              |trips(com.solvefen.mileage.data.db.Trip).
              | Expected:
              |""".trimMargin() + _infoTrips + """
              |
              | Found:
              |""".trimMargin() + _existingTrips)
        }
        val _columnsFixes: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsFixes.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFixes.put("tripId", TableInfo.Column("tripId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFixes.put("lat", TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFixes.put("lng", TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFixes.put("accuracyM", TableInfo.Column("accuracyM", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFixes.put("timeMs", TableInfo.Column("timeMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFixes.put("speedMps", TableInfo.Column("speedMps", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFixes.put("accepted", TableInfo.Column("accepted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFixes.put("rejectReason", TableInfo.Column("rejectReason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFixes.put("deltaM", TableInfo.Column("deltaM", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFixes.put("gapBefore", TableInfo.Column("gapBefore", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFixes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysFixes.add(TableInfo.ForeignKey("trips", "CASCADE", "NO ACTION", listOf("tripId"), listOf("id")))
        val _indicesFixes: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesFixes.add(TableInfo.Index("index_fixes_tripId", false, listOf("tripId"),
            listOf("ASC")))
        _indicesFixes.add(TableInfo.Index("index_fixes_timeMs", false, listOf("timeMs"),
            listOf("ASC")))
        val _infoFixes: TableInfo = TableInfo("fixes", _columnsFixes, _foreignKeysFixes,
            _indicesFixes)
        val _existingFixes: TableInfo = TableInfo.read(connection, "fixes")
        if (!_infoFixes.equals(_existingFixes)) {
          return ValidationResult(false, """
              |fixes(com.solvefen.mileage.data.db.LocationFix).
              | Expected:
              |""".trimMargin() + _infoFixes + """
              |
              | Found:
              |""".trimMargin() + _existingFixes)
        }
        val _columnsAudit: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsAudit.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAudit.put("tripId", TableInfo.Column("tripId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAudit.put("atMs", TableInfo.Column("atMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAudit.put("action", TableInfo.Column("action", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAudit.put("detail", TableInfo.Column("detail", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAudit: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysAudit.add(TableInfo.ForeignKey("trips", "CASCADE", "NO ACTION", listOf("tripId"), listOf("id")))
        val _indicesAudit: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesAudit.add(TableInfo.Index("index_audit_tripId", false, listOf("tripId"),
            listOf("ASC")))
        val _infoAudit: TableInfo = TableInfo("audit", _columnsAudit, _foreignKeysAudit,
            _indicesAudit)
        val _existingAudit: TableInfo = TableInfo.read(connection, "audit")
        if (!_infoAudit.equals(_existingAudit)) {
          return ValidationResult(false, """
              |audit(com.solvefen.mileage.data.db.TripAudit).
              | Expected:
              |""".trimMargin() + _infoAudit + """
              |
              | Found:
              |""".trimMargin() + _existingAudit)
        }
        val _columnsStops: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsStops.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStops.put("shiftId", TableInfo.Column("shiftId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStops.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStops.put("startedAtMs", TableInfo.Column("startedAtMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStops.put("endedAtMs", TableInfo.Column("endedAtMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStops.put("lat", TableInfo.Column("lat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStops.put("lng", TableInfo.Column("lng", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStops.put("accuracyM", TableInfo.Column("accuracyM", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStops.put("address", TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStops.put("classification", TableInfo.Column("classification", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStops.put("note", TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStops.put("manual", TableInfo.Column("manual", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysStops: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysStops.add(TableInfo.ForeignKey("shifts", "CASCADE", "NO ACTION", listOf("shiftId"), listOf("id")))
        val _indicesStops: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesStops.add(TableInfo.Index("index_stops_shiftId", false, listOf("shiftId"),
            listOf("ASC")))
        _indicesStops.add(TableInfo.Index("index_stops_startedAtMs", false,
            listOf("startedAtMs"), listOf("ASC")))
        val _infoStops: TableInfo = TableInfo("stops", _columnsStops, _foreignKeysStops,
            _indicesStops)
        val _existingStops: TableInfo = TableInfo.read(connection, "stops")
        if (!_infoStops.equals(_existingStops)) {
          return ValidationResult(false, """
              |stops(com.solvefen.mileage.data.db.Stop).
              | Expected:
              |""".trimMargin() + _infoStops + """
              |
              | Found:
              |""".trimMargin() + _existingStops)
        }
        val _columnsEarnings: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsEarnings.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEarnings.put("shiftId", TableInfo.Column("shiftId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEarnings.put("platform", TableInfo.Column("platform", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEarnings.put("basePay", TableInfo.Column("basePay", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEarnings.put("tips", TableInfo.Column("tips", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEarnings.put("pendingTips", TableInfo.Column("pendingTips", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEarnings.put("incentives", TableInfo.Column("incentives", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEarnings.put("bonuses", TableInfo.Column("bonuses", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEarnings.put("extra", TableInfo.Column("extra", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEarnings.put("adjustments", TableInfo.Column("adjustments", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEarnings.put("dateMs", TableInfo.Column("dateMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEarnings.put("note", TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEarnings.put("offeredTotal", TableInfo.Column("offeredTotal", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEarnings.put("loggedAtMs", TableInfo.Column("loggedAtMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // earnings declares no FOREIGN KEY clause, so this set stays empty. Adding a reference to
        // shifts would require changing both the CREATE statement and this set.
        val _foreignKeysEarnings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesEarnings: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesEarnings.add(TableInfo.Index("index_earnings_shiftId", false, listOf("shiftId"),
            listOf("ASC")))
        _indicesEarnings.add(TableInfo.Index("index_earnings_dateMs", false, listOf("dateMs"),
            listOf("ASC")))
        val _infoEarnings: TableInfo = TableInfo("earnings", _columnsEarnings, _foreignKeysEarnings,
            _indicesEarnings)
        val _existingEarnings: TableInfo = TableInfo.read(connection, "earnings")
        if (!_infoEarnings.equals(_existingEarnings)) {
          return ValidationResult(false, """
              |earnings(com.solvefen.mileage.data.db.Earning).
              | Expected:
              |""".trimMargin() + _infoEarnings + """
              |
              | Found:
              |""".trimMargin() + _existingEarnings)
        }
        val _columnsVehicles: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsVehicles.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicles.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicles.put("detail", TableInfo.Column("detail", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicles.put("fuelKind", TableInfo.Column("fuelKind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicles.put("active", TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVehicles: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesVehicles: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoVehicles: TableInfo = TableInfo("vehicles", _columnsVehicles, _foreignKeysVehicles,
            _indicesVehicles)
        val _existingVehicles: TableInfo = TableInfo.read(connection, "vehicles")
        if (!_infoVehicles.equals(_existingVehicles)) {
          return ValidationResult(false, """
              |vehicles(com.solvefen.mileage.data.db.Vehicle).
              | Expected:
              |""".trimMargin() + _infoVehicles + """
              |
              | Found:
              |""".trimMargin() + _existingVehicles)
        }
        val _columnsFuelEntries: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsFuelEntries.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFuelEntries.put("vehicleId", TableInfo.Column("vehicleId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFuelEntries.put("shiftId", TableInfo.Column("shiftId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFuelEntries.put("atMs", TableInfo.Column("atMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFuelEntries.put("lat", TableInfo.Column("lat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFuelEntries.put("lng", TableInfo.Column("lng", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFuelEntries.put("gallons", TableInfo.Column("gallons", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFuelEntries.put("totalPrice", TableInfo.Column("totalPrice", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFuelEntries.put("pricePerGallon", TableInfo.Column("pricePerGallon", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFuelEntries.put("merchant", TableInfo.Column("merchant", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFuelEntries.put("fuelKind", TableInfo.Column("fuelKind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFuelEntries.put("fullFill", TableInfo.Column("fullFill", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFuelEntries.put("odoMi", TableInfo.Column("odoMi", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFuelEntries.put("photoName", TableInfo.Column("photoName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFuelEntries.put("ocrConfidence", TableInfo.Column("ocrConfidence", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFuelEntries.put("note", TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFuelEntries: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // A vehicles foreign key with CASCADE appears in three tables: fuel_entries, odometer and
        // vehicle_expenses. Each of those blocks must keep CASCADE, or a vehicle deletion would be
        // checked against a different schema than the one that was created.
        _foreignKeysFuelEntries.add(TableInfo.ForeignKey("vehicles", "CASCADE", "NO ACTION",
            listOf("vehicleId"), listOf("id")))
        val _indicesFuelEntries: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesFuelEntries.add(TableInfo.Index("index_fuel_entries_vehicleId", false,
            listOf("vehicleId"), listOf("ASC")))
        _indicesFuelEntries.add(TableInfo.Index("index_fuel_entries_atMs", false, listOf("atMs"),
            listOf("ASC")))
        val _infoFuelEntries: TableInfo = TableInfo("fuel_entries", _columnsFuelEntries,
            _foreignKeysFuelEntries, _indicesFuelEntries)
        val _existingFuelEntries: TableInfo = TableInfo.read(connection, "fuel_entries")
        if (!_infoFuelEntries.equals(_existingFuelEntries)) {
          return ValidationResult(false, """
              |fuel_entries(com.solvefen.mileage.data.db.FuelEntry).
              | Expected:
              |""".trimMargin() + _infoFuelEntries + """
              |
              | Found:
              |""".trimMargin() + _existingFuelEntries)
        }
        val _columnsFuelAudit: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsFuelAudit.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFuelAudit.put("fuelId", TableInfo.Column("fuelId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFuelAudit.put("atMs", TableInfo.Column("atMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFuelAudit.put("action", TableInfo.Column("action", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFuelAudit.put("detail", TableInfo.Column("detail", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFuelAudit: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysFuelAudit.add(TableInfo.ForeignKey("fuel_entries", "CASCADE", "NO ACTION",
            listOf("fuelId"), listOf("id")))
        val _indicesFuelAudit: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesFuelAudit.add(TableInfo.Index("index_fuel_audit_fuelId", false, listOf("fuelId"),
            listOf("ASC")))
        val _infoFuelAudit: TableInfo = TableInfo("fuel_audit", _columnsFuelAudit,
            _foreignKeysFuelAudit, _indicesFuelAudit)
        val _existingFuelAudit: TableInfo = TableInfo.read(connection, "fuel_audit")
        if (!_infoFuelAudit.equals(_existingFuelAudit)) {
          return ValidationResult(false, """
              |fuel_audit(com.solvefen.mileage.data.db.FuelAudit).
              | Expected:
              |""".trimMargin() + _infoFuelAudit + """
              |
              | Found:
              |""".trimMargin() + _existingFuelAudit)
        }
        val _columnsOdometer: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsOdometer.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOdometer.put("vehicleId", TableInfo.Column("vehicleId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOdometer.put("shiftId", TableInfo.Column("shiftId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOdometer.put("atMs", TableInfo.Column("atMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOdometer.put("valueMi", TableInfo.Column("valueMi", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOdometer.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOdometer.put("lat", TableInfo.Column("lat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOdometer.put("lng", TableInfo.Column("lng", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOdometer.put("photoName", TableInfo.Column("photoName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOdometer.put("ocrConfidence", TableInfo.Column("ocrConfidence", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOdometer.put("note", TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOdometer: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysOdometer.add(TableInfo.ForeignKey("vehicles", "CASCADE", "NO ACTION",
            listOf("vehicleId"), listOf("id")))
        val _indicesOdometer: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesOdometer.add(TableInfo.Index("index_odometer_vehicleId", false,
            listOf("vehicleId"), listOf("ASC")))
        _indicesOdometer.add(TableInfo.Index("index_odometer_atMs", false, listOf("atMs"),
            listOf("ASC")))
        val _infoOdometer: TableInfo = TableInfo("odometer", _columnsOdometer, _foreignKeysOdometer,
            _indicesOdometer)
        val _existingOdometer: TableInfo = TableInfo.read(connection, "odometer")
        if (!_infoOdometer.equals(_existingOdometer)) {
          return ValidationResult(false, """
              |odometer(com.solvefen.mileage.data.db.OdometerReading).
              | Expected:
              |""".trimMargin() + _infoOdometer + """
              |
              | Found:
              |""".trimMargin() + _existingOdometer)
        }
        val _columnsVehicleExpenses: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsVehicleExpenses.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicleExpenses.put("vehicleId", TableInfo.Column("vehicleId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicleExpenses.put("shiftId", TableInfo.Column("shiftId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicleExpenses.put("atMs", TableInfo.Column("atMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicleExpenses.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicleExpenses.put("amount", TableInfo.Column("amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicleExpenses.put("merchant", TableInfo.Column("merchant", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicleExpenses.put("odoMi", TableInfo.Column("odoMi", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicleExpenses.put("note", TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVehicleExpenses: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysVehicleExpenses.add(TableInfo.ForeignKey("vehicles", "CASCADE", "NO ACTION",
            listOf("vehicleId"), listOf("id")))
        val _indicesVehicleExpenses: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesVehicleExpenses.add(TableInfo.Index("index_vehicle_expenses_vehicleId", false,
            listOf("vehicleId"), listOf("ASC")))
        _indicesVehicleExpenses.add(TableInfo.Index("index_vehicle_expenses_atMs", false,
            listOf("atMs"), listOf("ASC")))
        // This is the only shiftId index among the three vehicle-owned tables. The live
        // vehicle_expenses table must carry exactly these three indexes to pass.
        _indicesVehicleExpenses.add(TableInfo.Index("index_vehicle_expenses_shiftId", false,
            listOf("shiftId"), listOf("ASC")))
        val _infoVehicleExpenses: TableInfo = TableInfo("vehicle_expenses",
            _columnsVehicleExpenses, _foreignKeysVehicleExpenses, _indicesVehicleExpenses)
        val _existingVehicleExpenses: TableInfo = TableInfo.read(connection, "vehicle_expenses")
        if (!_infoVehicleExpenses.equals(_existingVehicleExpenses)) {
          return ValidationResult(false, """
              |vehicle_expenses(com.solvefen.mileage.data.db.VehicleExpense).
              | Expected:
              |""".trimMargin() + _infoVehicleExpenses + """
              |
              | Found:
              |""".trimMargin() + _existingVehicleExpenses)
        }
        val _columnsWorkHubs: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsWorkHubs.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkHubs.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkHubs.put("lat", TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkHubs.put("lng", TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkHubs.put("radiusM", TableInfo.Column("radiusM", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkHubs.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkHubs.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkHubs.put("visitCount", TableInfo.Column("visitCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkHubs.put("createdAtMs", TableInfo.Column("createdAtMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysWorkHubs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWorkHubs: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesWorkHubs.add(TableInfo.Index("index_work_hubs_kind", false, listOf("kind"),
            listOf("ASC")))
        _indicesWorkHubs.add(TableInfo.Index("index_work_hubs_status", false, listOf("status"),
            listOf("ASC")))
        val _infoWorkHubs: TableInfo = TableInfo("work_hubs", _columnsWorkHubs, _foreignKeysWorkHubs,
            _indicesWorkHubs)
        val _existingWorkHubs: TableInfo = TableInfo.read(connection, "work_hubs")
        if (!_infoWorkHubs.equals(_existingWorkHubs)) {
          return ValidationResult(false, """
              |work_hubs(com.solvefen.mileage.data.db.WorkHub).
              | Expected:
              |""".trimMargin() + _infoWorkHubs + """
              |
              | Found:
              |""".trimMargin() + _existingWorkHubs)
        }
        val _columnsWorkStateEvents: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsWorkStateEvents.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkStateEvents.put("atMs", TableInfo.Column("atMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkStateEvents.put("state", TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysWorkStateEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWorkStateEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesWorkStateEvents.add(TableInfo.Index("index_work_state_events_atMs", false,
            listOf("atMs"), listOf("ASC")))
        val _infoWorkStateEvents: TableInfo = TableInfo("work_state_events",
            _columnsWorkStateEvents, _foreignKeysWorkStateEvents, _indicesWorkStateEvents)
        val _existingWorkStateEvents: TableInfo = TableInfo.read(connection, "work_state_events")
        if (!_infoWorkStateEvents.equals(_existingWorkStateEvents)) {
          return ValidationResult(false, """
              |work_state_events(com.solvefen.mileage.data.db.WorkStateEvent).
              | Expected:
              |""".trimMargin() + _infoWorkStateEvents + """
              |
              | Found:
              |""".trimMargin() + _existingWorkStateEvents)
        }
        val _columnsDeliveryLinks: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // earningId has key position 1 and tripId position 2, matching PRIMARY KEY(earningId,
        // tripId). Swapping the positions fails validation, because the key order is part of the
        // comparison.
        _columnsDeliveryLinks.put("earningId", TableInfo.Column("earningId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeliveryLinks.put("tripId", TableInfo.Column("tripId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        // delivery_links declares no FOREIGN KEY clause, so this set stays empty.
        val _foreignKeysDeliveryLinks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDeliveryLinks: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesDeliveryLinks.add(TableInfo.Index("index_delivery_links_earningId", false,
            listOf("earningId"), listOf("ASC")))
        _indicesDeliveryLinks.add(TableInfo.Index("index_delivery_links_tripId", false,
            listOf("tripId"), listOf("ASC")))
        val _infoDeliveryLinks: TableInfo = TableInfo("delivery_links", _columnsDeliveryLinks,
            _foreignKeysDeliveryLinks, _indicesDeliveryLinks)
        val _existingDeliveryLinks: TableInfo = TableInfo.read(connection, "delivery_links")
        if (!_infoDeliveryLinks.equals(_existingDeliveryLinks)) {
          return ValidationResult(false, """
              |delivery_links(com.solvefen.mileage.data.db.DeliveryLink).
              | Expected:
              |""".trimMargin() + _infoDeliveryLinks + """
              |
              | Found:
              |""".trimMargin() + _existingDeliveryLinks)
        }
        // Reaching this line means all fourteen tables matched. Room then finishes opening the
        // database and marks the migration as complete.
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Empty shadow and view maps mean the schema has no full-text tables and no views. The varargs
   * list names the fourteen tables whose writes notify observers, and a table left off it would
   * not trigger those notifications.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "shifts", "trips", "fixes",
        "audit", "stops", "earnings", "vehicles", "fuel_entries", "fuel_audit", "odometer",
        "vehicle_expenses", "work_hubs", "work_state_events", "delivery_links")
  }

  public override fun clearAllTables() {
    // This deletes every row from the listed tables while keeping the tables, their indexes and
    // the identity hash. The true argument tells the base class that the schema uses foreign keys,
    // so the clear does not fail on parent and child rows being removed in list order.
    super.performClear(true, "shifts", "trips", "fixes", "audit", "stops", "earnings", "vehicles",
        "fuel_entries", "fuel_audit", "odometer", "vehicle_expenses", "work_hubs",
        "work_state_events", "delivery_links")
  }

  /**
   * This maps each DAO interface to the converter classes its implementation reports as required.
   * Room uses the map to check that the builder supplied instances of those converters, so a DAO
   * missing from the map is never checked.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ShiftDao::class, ShiftDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TripDao::class, TripDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FixDao::class, FixDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AuditDao::class, AuditDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(StopDao::class, StopDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(EarningDao::class, EarningDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(VehicleDao::class, VehicleDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FuelDao::class, FuelDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FuelAuditDao::class, FuelAuditDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(OdoDao::class, OdoDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ExpenseDao::class, ExpenseDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(HubDao::class, HubDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(WorkStateDao::class, WorkStateDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DeliveryLinkDao::class, DeliveryLinkDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * The set is empty, so the builder does not need to supply any auto-migration spec instance.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      /**
       * The list is empty, so no automatic migrations exist. Opening a file from an older version
       * needs a Migration supplied to the builder or a destructive fallback, and Room fails the
       * open if it finds neither.
       */
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns its lazily built DAO. The first call to an accessor creates the DAO, and
   * every later call returns the same object.
   */
  public override fun shiftDao(): ShiftDao = _shiftDao.value

  public override fun tripDao(): TripDao = _tripDao.value

  public override fun fixDao(): FixDao = _fixDao.value

  public override fun auditDao(): AuditDao = _auditDao.value

  public override fun stopDao(): StopDao = _stopDao.value

  public override fun earningDao(): EarningDao = _earningDao.value

  public override fun vehicleDao(): VehicleDao = _vehicleDao.value

  public override fun fuelDao(): FuelDao = _fuelDao.value

  public override fun fuelAuditDao(): FuelAuditDao = _fuelAuditDao.value

  public override fun odoDao(): OdoDao = _odoDao.value

  public override fun expenseDao(): ExpenseDao = _expenseDao.value

  public override fun hubDao(): HubDao = _hubDao.value

  public override fun workStateDao(): WorkStateDao = _workStateDao.value

  /**
   * deliveryLinkDao follows the same lazy pattern. Its DAO writes to delivery_links, whose rows
   * depend on neither earnings nor trips through any foreign key.
   */
  public override fun deliveryLinkDao(): DeliveryLinkDao = _deliveryLinkDao.value
}
