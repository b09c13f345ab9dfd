package com.solvefen.mileage.data.db

import androidx.room.TypeConverter

/**
 * Every enum is stored by its constant name, so renaming or removing a constant breaks reading
 * rows that still hold the old name. Reordering constants is harmless because ordinals are never
 * stored.
 */
class Converters {
    @TypeConverter fun shiftStatusToString(value: ShiftStatus): String = value.name
    /**
     * valueOf throws IllegalArgumentException for a name that is not a constant, and nothing here
     * falls back.
     */
    @TypeConverter fun stringToShiftStatus(value: String): ShiftStatus = ShiftStatus.valueOf(value)
    @TypeConverter fun tripClassToString(value: TripClass): String = value.name
    @TypeConverter fun stringToTripClass(value: String): TripClass = TripClass.valueOf(value)
    @TypeConverter fun stopCategoryToString(value: StopCategory): String = value.name
    @TypeConverter fun stringToStopCategory(value: String): StopCategory = StopCategory.valueOf(value)

    // Fuel kind, odometer kind and trip purpose, converted like the other enum columns.
    @TypeConverter fun fuelKindToString(value: FuelKind): String = value.name
    @TypeConverter fun stringToFuelKind(value: String): FuelKind = FuelKind.valueOf(value)
    @TypeConverter fun odoKindToString(value: OdoKind): String = value.name
    @TypeConverter fun stringToOdoKind(value: String): OdoKind = OdoKind.valueOf(value)
    @TypeConverter fun tripPurposeToString(value: TripPurpose): String = value.name
    @TypeConverter fun stringToTripPurpose(value: String): TripPurpose = TripPurpose.valueOf(value)

    // Hub kinds, stored as their enum name (never a resource id or display string).
    @TypeConverter fun hubKindToString(value: HubKind): String = value.name
    @TypeConverter fun stringToHubKind(value: String): HubKind = HubKind.valueOf(value)

    // HubStatus, stored as its enum name (like the other enum converters above).
    @TypeConverter fun hubStatusToString(value: HubStatus): String = value.name
    @TypeConverter fun stringToHubStatus(value: String): HubStatus = HubStatus.valueOf(value)

    // WorkState, stored as its enum name (like the other enum converters above).
    @TypeConverter fun workStateToString(value: WorkState): String = value.name
    @TypeConverter fun stringToWorkState(value: String): WorkState = WorkState.valueOf(value)
}
