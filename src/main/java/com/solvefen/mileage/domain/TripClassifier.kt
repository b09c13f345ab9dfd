package com.solvefen.mileage.domain

import com.solvefen.mileage.data.db.HubKind
import com.solvefen.mileage.data.db.HubStatus
import com.solvefen.mileage.data.db.TripClass
import com.solvefen.mileage.data.db.TripPurpose
import com.solvefen.mileage.data.db.WorkHub
import com.solvefen.mileage.data.db.WorkState
import com.solvefen.mileage.tracking.haversineM

/**
 * Classifies a trip from the confirmed hubs at its endpoints and the work state.
 * A trip starting/ending near a confirmed STORE hub is business; a trip while the
 * driver is marked personal time is personal; after finishing for the day only the
 * trip home counts (as commute). Home-to-store is business for a qualified home
 * office and commute otherwise; other home-endpoint trips go to NEEDS_REVIEW.
 */
object TripClassifier {

    /**
     * Only confirmed hubs match, and the radius edge counts as inside, so unconfirmed hubs never
     * affect classification.
     */
    private fun inside(point: TripEndpoint, hub: WorkHub): Boolean {
        return hub.status == HubStatus.CONFIRMED &&
            haversineM(point.lat, point.lng, hub.lat, hub.lng) <= hub.radiusM
    }

    /**
     * First matching store wins when hubs overlap, so list order decides which name and id are
     * reported.
     */
    private fun storeAt(point: TripEndpoint, hubs: List<WorkHub>): WorkHub? =
        hubs.firstOrNull { it.kind == HubKind.STORE && inside(point, it) }

    private fun homeAt(point: TripEndpoint, hubs: List<WorkHub>): WorkHub? =
        hubs.firstOrNull { it.kind == HubKind.HOME && inside(point, it) }

    /**
     * Both endpoints are required; without either, nothing about hubs can be judged.
     */
    fun classify(input: ClassifyInput): ClassifyResult {
        val start = input.start
        val end = input.end
        if (start == null || end == null) {
            return ClassifyResult(TripClass.NEEDS_REVIEW, TripPurpose.OTHER, "Missing GPS endpoints")
        }

        // Home is resolved before the state checks because the finished-day branch needs the end
        // hub.
        val startHome = homeAt(start, input.hubs)
        val endHome = homeAt(end, input.hubs)

        // Driver explicitly marked personal time: trust it, ahead of every hub check below.
        if (input.state == WorkState.PERSONAL) {
            return ClassifyResult(TripClass.PERSONAL, TripPurpose.OTHER, "Marked personal time")
        }

        // Driver ended the shift: only the trip home counts; anything else is personal.
        if (input.state == WorkState.FINISHED) {
            return if (endHome != null) {
                ClassifyResult(TripClass.COMMUTE, TripPurpose.OTHER, "End of day — home", listOf(endHome.id))
            } else {
                ClassifyResult(TripClass.PERSONAL, TripPurpose.OTHER, "After finishing for today")
            }
        }

        // Ordinary moves, decided by which hubs the endpoints fall in.
        val startStore = storeAt(start, input.hubs)
        val endStore = storeAt(end, input.hubs)

        // Checked before the store cases, so a home hub overlapping a store still counts as a home
        // round trip.
        if (startHome != null && endHome != null) {
            return ClassifyResult(TripClass.NEEDS_REVIEW, TripPurpose.OTHER, "Started and ended at home")
        }

        // Branch order matters: any home endpoint is settled before store-to-store logic, so a
        // home-to-store trip never reads as a return to store.
        return when {
            // From home to a store: business for a home office, commute otherwise.
            startHome != null && endStore != null -> {
                val refs = listOf(startHome.id, endStore.id)
                if (input.homeOfficeQualified) {
                    ClassifyResult(TripClass.BUSINESS, TripPurpose.OTHER, "Home office — travel to ${endStore.name}", refs)
                } else {
                    ClassifyResult(TripClass.COMMUTE, TripPurpose.OTHER, "Home to ${endStore.name}", refs)
                }
            }
            // Left home for somewhere that isn't a store.
            startHome != null -> ClassifyResult(TripClass.NEEDS_REVIEW, TripPurpose.OTHER, "Left home — check destination")
            endHome != null -> ClassifyResult(TripClass.NEEDS_REVIEW, TripPurpose.OTHER, "Returned home mid-day")
            startStore != null && endStore != null -> {
                // Same store at both ends means a loop out and back, recorded as one delivery run
                // with a single hub ref.
                if (startStore.id == endStore.id) {
                    ClassifyResult(
                        TripClass.BUSINESS, TripPurpose.DELIVERY,
                        "Delivery run from ${startStore.name}",
                        listOf(startStore.id)
                    )
                } else {
                    ClassifyResult(
                        TripClass.BUSINESS, TripPurpose.REPOSITION,
                        "${startStore.name} to ${endStore.name}",
                        listOf(startStore.id, endStore.id)
                    )
                }
            }
            // Ending outside any hub after leaving a store is treated as a delivery drop.
            startStore != null -> ClassifyResult(
                TripClass.BUSINESS, TripPurpose.DELIVERY,
                "Delivery from ${startStore.name}", listOf(startStore.id)
            )
            endStore != null -> ClassifyResult(
                TripClass.BUSINESS, TripPurpose.RETURN_TO_STORE,
                "Return to ${endStore.name}", listOf(endStore.id)
            )
            else -> ClassifyResult(TripClass.NEEDS_REVIEW, TripPurpose.OTHER, "Between non-work locations")
        }
    }
}
