/*
 * Holds the app's shared data layer as lazily built, process-wide singletons and starts a
 * background shift-geofence sync when the process starts. Every repository except ShiftRepository
 * takes only the single database instance. ShiftRepository also takes the application context.
 * Nothing is opened until a property is first read, so startup costs only the sync launch. Screens
 * reach these objects by casting their application to this class, as MainActivity does.
 */
package com.solvefen.mileage

import android.app.Application
import com.solvefen.mileage.backup.BackupManager
import com.solvefen.mileage.backup.PassphraseStore
import com.solvefen.mileage.data.db.MileageDatabase
import com.solvefen.mileage.data.repo.DeliveryLinkRepository
import com.solvefen.mileage.data.repo.EarningRepository
import com.solvefen.mileage.data.repo.ExpenseRepository
import com.solvefen.mileage.data.repo.FuelRepository
import com.solvefen.mileage.data.repo.HubRepository
import com.solvefen.mileage.data.repo.OdoRepository
import com.solvefen.mileage.data.repo.SettingsStore
import com.solvefen.mileage.data.repo.ShiftRepository
import com.solvefen.mileage.data.repo.StopRepository
import com.solvefen.mileage.data.repo.TripRepository
import com.solvefen.mileage.data.repo.VehicleRepository
import com.solvefen.mileage.data.repo.WorkStateRepository
import com.solvefen.mileage.ocr.PhotoStore
import com.solvefen.mileage.tracking.ShiftGeofences
import com.solvefen.mileage.ui.fuel.CaptureDraft
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** Manual DI: lazily wires singleton data layer. DB/repos open lazily on first use. */
class MileageApp : Application() {

    /** Process-lifetime scope for background side effects. */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Kotlin's default lazy is synchronized, so a first read from a background coroutine and one
     * from the main thread at the same moment still produce one database. The first read of any
     * repository opens the database through this property.
     */
    val database: MileageDatabase by lazy { MileageDatabase.get(this) }
    val shiftRepository: ShiftRepository by lazy { ShiftRepository(this, database) }
    val tripRepository: TripRepository by lazy { TripRepository(database) }
    val stopRepository: StopRepository by lazy { StopRepository(database) }
    val earningRepository: EarningRepository by lazy { EarningRepository(database) }
    val vehicleRepository: VehicleRepository by lazy { VehicleRepository(database) }
    val fuelRepository: FuelRepository by lazy { FuelRepository(database) }
    val odoRepository: OdoRepository by lazy { OdoRepository(database) }
    val expenseRepository: ExpenseRepository by lazy { ExpenseRepository(database) }
    val hubRepository: HubRepository by lazy { HubRepository(database) }
    val workStateRepository: WorkStateRepository by lazy { WorkStateRepository(database) }
    val deliveryLinkRepository: DeliveryLinkRepository by lazy { DeliveryLinkRepository(database) }
    val photoStore: PhotoStore by lazy { PhotoStore(this) }
    /**
     * One CaptureDraft lives for the whole process and is shared by every caller of this property.
     */
    val captureDraft: CaptureDraft by lazy { CaptureDraft() }
    val settingsStore: SettingsStore by lazy { SettingsStore(this) }
    val backupManager: BackupManager by lazy { BackupManager(database) }
    val passphraseStore: PassphraseStore by lazy { PassphraseStore(this) }

    /**
     * The sync is launched on the IO dispatcher and is not awaited, so onCreate returns at once.
     * SupervisorJob keeps a failed child coroutine from cancelling appScope.
     */
    override fun onCreate() {
        super.onCreate()
        // Re-sync shift geofences once the process starts; failures are ignored.
        appScope.launch { runCatching { ShiftGeofences.sync(this@MileageApp) } }
    }
}
