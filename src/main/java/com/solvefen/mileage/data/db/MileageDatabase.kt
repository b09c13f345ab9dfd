/*
 * Defines the Room database at schema version 7 over fourteen entity tables, with one DAO accessor
 * per table family, and hands out a single lazily built instance per process. When the app opens a
 * file stored at an older version, Room chains the six migration objects by their start and end
 * versions to reach 7. Because Room picks them by version, the order they are declared in below
 * does not matter. Most steps only create tables and indexes; 4→5 and 5→6 add columns to existing
 * tables.
 */
package com.solvefen.mileage.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/** The app's one database; Room builds [MileageDatabase_Impl] by name. */
@Database(
    version = 7,
    entities = [
        Shift::class, Trip::class, LocationFix::class, TripAudit::class, Stop::class,
        Earning::class, Vehicle::class, FuelEntry::class, FuelAudit::class,
        OdometerReading::class, VehicleExpense::class, WorkHub::class, WorkStateEvent::class,
        DeliveryLink::class,
    ],
)
/**
 * Room applies the converters registered here to entity fields across every table and DAO of this
 * database.
 */
@TypeConverters(Converters::class)
abstract class MileageDatabase : RoomDatabase() {
    /**
     * Room generates the bodies of these accessors, and each DAO they return runs its queries
     * against this database.
     */
    abstract fun shiftDao(): ShiftDao
    abstract fun tripDao(): TripDao
    abstract fun fixDao(): FixDao
    abstract fun auditDao(): AuditDao
    abstract fun stopDao(): StopDao
    abstract fun earningDao(): EarningDao
    abstract fun vehicleDao(): VehicleDao
    abstract fun fuelDao(): FuelDao
    abstract fun fuelAuditDao(): FuelAuditDao
    abstract fun odoDao(): OdoDao
    abstract fun expenseDao(): ExpenseDao
    abstract fun hubDao(): HubDao
    abstract fun workStateDao(): WorkStateDao
    abstract fun deliveryLinkDao(): DeliveryLinkDao

    companion object {
        /**
         * Volatile makes a write from inside the lock visible to the unlocked first read in get on
         * other threads.
         */
        @Volatile private var instance: MileageDatabase? = null

        /** One instance per process, on the application context. */
        fun get(context: Context): MileageDatabase = instance ?: synchronized(this) {
            // The second null check inside the lock stops two threads that both saw null from each
            // building a database. Using applicationContext keeps the singleton from holding a
            // shorter-lived context. If a stored version has no migration path to 7, Room fails to
            // open the database instead of guessing.
            instance ?: Room.databaseBuilder(context.applicationContext, MileageDatabase::class.java, "mileage.db")
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7)
                .build()
                .also { instance = it }
        }
    }
}

/**
 * Additive migration: 1→2 adds the stops and earnings tables with their indexes.
 */
val MIGRATION_1_2 = object : Migration(1, 2) {
    // After migrating, Room checks the resulting schema against the entities, so column names,
    // types, nullability, foreign keys and index names here must match them exactly.
    override fun migrate(db: SupportSQLiteDatabase) {
        // With foreign keys enforced, deleting a shift also deletes its stops.
        db.execSQL("CREATE TABLE IF NOT EXISTS `stops` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `shiftId` INTEGER NOT NULL, `category` TEXT NOT NULL, `startedAtMs` INTEGER NOT NULL, `endedAtMs` INTEGER, `lat` REAL, `lng` REAL, `accuracyM` REAL, `address` TEXT, `classification` TEXT NOT NULL, `note` TEXT NOT NULL, `manual` INTEGER NOT NULL, FOREIGN KEY(`shiftId`) REFERENCES `shifts`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_stops_shiftId` ON `stops` (`shiftId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_stops_startedAtMs` ON `stops` (`startedAtMs`)")

        // Here shiftId is nullable and has no foreign key, so an earning can exist without a shift
        // and is not removed when a shift is deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS `earnings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `shiftId` INTEGER, `platform` TEXT NOT NULL, `basePay` REAL NOT NULL, `tips` REAL NOT NULL, `pendingTips` REAL NOT NULL, `incentives` REAL NOT NULL, `bonuses` REAL NOT NULL, `extra` REAL NOT NULL, `adjustments` REAL NOT NULL, `dateMs` INTEGER NOT NULL, `note` TEXT NOT NULL)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_earnings_shiftId` ON `earnings` (`shiftId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_earnings_dateMs` ON `earnings` (`dateMs`)")
    }
}

/**
 * Fuel subsystem migration (additive only).
 * 2→3 adds the vehicles, fuel_entries, fuel_audit and odometer tables and their indexes.
 * Index names and key order must match the entity definitions.
 */
val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `vehicles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `detail` TEXT NOT NULL, `fuelKind` TEXT NOT NULL, `active` INTEGER NOT NULL)")

        // Deleting a vehicle cascades to its fuel entries, and from there to their fuel_audit
        // rows, so one vehicle delete can clear three tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS `fuel_entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vehicleId` INTEGER NOT NULL, `shiftId` INTEGER, `atMs` INTEGER NOT NULL, `lat` REAL, `lng` REAL, `gallons` REAL, `totalPrice` REAL, `pricePerGallon` REAL, `merchant` TEXT NOT NULL, `fuelKind` TEXT NOT NULL, `fullFill` INTEGER NOT NULL, `odoMi` REAL, `photoName` TEXT, `ocrConfidence` REAL, `note` TEXT NOT NULL, FOREIGN KEY(`vehicleId`) REFERENCES `vehicles`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_fuel_entries_vehicleId` ON `fuel_entries` (`vehicleId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_fuel_entries_atMs` ON `fuel_entries` (`atMs`)")

        db.execSQL("CREATE TABLE IF NOT EXISTS `fuel_audit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fuelId` INTEGER NOT NULL, `atMs` INTEGER NOT NULL, `action` TEXT NOT NULL, `detail` TEXT NOT NULL, FOREIGN KEY(`fuelId`) REFERENCES `fuel_entries`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_fuel_audit_fuelId` ON `fuel_audit` (`fuelId`)")

        // Odometer rows also cascade from their vehicle, while shiftId stays a plain nullable
        // column with no constraint.
        db.execSQL("CREATE TABLE IF NOT EXISTS `odometer` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vehicleId` INTEGER NOT NULL, `shiftId` INTEGER, `atMs` INTEGER NOT NULL, `valueMi` REAL NOT NULL, `kind` TEXT NOT NULL, `lat` REAL, `lng` REAL, `photoName` TEXT, `ocrConfidence` REAL, `note` TEXT NOT NULL, FOREIGN KEY(`vehicleId`) REFERENCES `vehicles`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_odometer_vehicleId` ON `odometer` (`vehicleId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_odometer_atMs` ON `odometer` (`atMs`)")
    }
}

/**
 * Pay-period migration (additive only).
 * 6→7 creates `delivery_links`, pairing an earning id with a trip id.
 */
val MIGRATION_6_7 = object : Migration(6, 7) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // The composite primary key stores each earning–trip pair only once, while one earning may
        // link to many trips and one trip to many earnings. Neither column has a foreign key.
        db.execSQL("CREATE TABLE `delivery_links` (`earningId` INTEGER NOT NULL, `tripId` INTEGER NOT NULL, PRIMARY KEY(`earningId`, `tripId`))")
        // The separate per-column indexes serve lookups by either side of the pair.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_delivery_links_earningId` ON `delivery_links` (`earningId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_delivery_links_tripId` ON `delivery_links` (`tripId`)")
    }
}

/**
 * 5→6 adds the earnings columns `offeredTotal` (nullable) and `loggedAtMs` (NOT NULL).
 * Existing rows backfill `loggedAtMs` from `dateMs`; `offeredTotal` stays null.
 */
val MIGRATION_5_6 = object : Migration(5, 6) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `earnings` ADD COLUMN `offeredTotal` REAL")
        // SQLite refuses to add a NOT NULL column without a default, so the 0 exists only to let
        // the ALTER succeed.
        db.execSQL("ALTER TABLE `earnings` ADD COLUMN `loggedAtMs` INTEGER NOT NULL DEFAULT 0")
        // The 0 is overwritten right away, so a row with dateMs 1000 ends with loggedAtMs 1000.
        db.execSQL("UPDATE `earnings` SET `loggedAtMs` = `dateMs`")
    }
}

/**
 * Work-intelligence migration (additive only).
 * 4→5 adds: work_hubs + work_state_events tables (and indexes), plus purpose +
 * autoClassified columns on trips. Both new trip columns are nullable; existing rows
 * simply get null (SQLite ADD COLUMN defaults NULL).
 */
val MIGRATION_4_5 = object : Migration(4, 5) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // These two tables have no foreign keys to each other or to any existing table.
        db.execSQL("CREATE TABLE `work_hubs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `radiusM` REAL NOT NULL, `kind` TEXT NOT NULL, `status` TEXT NOT NULL, `visitCount` INTEGER NOT NULL, `createdAtMs` INTEGER NOT NULL)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_work_hubs_kind` ON `work_hubs` (`kind`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_work_hubs_status` ON `work_hubs` (`status`)")

        // The index on atMs serves filtering and ordering of state events by time.
        db.execSQL("CREATE TABLE `work_state_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `atMs` INTEGER NOT NULL, `state` TEXT NOT NULL)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_work_state_events_atMs` ON `work_state_events` (`atMs`)")

        db.execSQL("ALTER TABLE `trips` ADD COLUMN `purpose` TEXT")
        db.execSQL("ALTER TABLE `trips` ADD COLUMN `autoClassified` INTEGER")
    }
}

/**
 * Additive migration: vehicle_expenses table + its three indexes.
 * FK ON DELETE CASCADE to vehicles(id).
 */
val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Like the fuel tables, rows cascade from their vehicle. Unlike them, shiftId gets its own
        // index, which is why this table has three indexes.
        db.execSQL("CREATE TABLE `vehicle_expenses` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vehicleId` INTEGER NOT NULL, `shiftId` INTEGER, `atMs` INTEGER NOT NULL, `category` TEXT NOT NULL, `amount` REAL NOT NULL, `merchant` TEXT NOT NULL, `odoMi` REAL, `note` TEXT NOT NULL, FOREIGN KEY(`vehicleId`) REFERENCES `vehicles`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_vehicle_expenses_vehicleId` ON `vehicle_expenses` (`vehicleId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_vehicle_expenses_atMs` ON `vehicle_expenses` (`atMs`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_vehicle_expenses_shiftId` ON `vehicle_expenses` (`shiftId`)")
    }
}
