package com.solvefen.mileage.ui.earn

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solvefen.mileage.data.db.Earning
import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.data.db.Stop
import com.solvefen.mileage.data.db.StopCategory
import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.db.TripClass
import com.solvefen.mileage.data.db.TripPurpose
import com.solvefen.mileage.data.db.WorkStateEvent
import com.solvefen.mileage.data.repo.DeliveryLinkRepository
import com.solvefen.mileage.data.repo.EarningRepository
import com.solvefen.mileage.data.repo.SettingsStore
import com.solvefen.mileage.data.repo.ShiftRepository
import com.solvefen.mileage.data.repo.StopRepository
import com.solvefen.mileage.data.repo.TripRepository
import com.solvefen.mileage.data.repo.WorkStateRepository
import com.solvefen.mileage.data.repo.calendarWeekStartMs
import com.solvefen.mileage.data.repo.confirmedTotal
import com.solvefen.mileage.data.repo.startOfTodayMs
import com.solvefen.mileage.data.repo.stopDurationMs
import com.solvefen.mileage.data.repo.weekStartMs
import com.solvefen.mileage.domain.EarningMath
import com.solvefen.mileage.domain.WorkHours
import com.solvefen.mileage.tracking.METERS_PER_MILE
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Exposes earnings, shifts, trips, stops, work states and delivery links as StateFlows. Each stays
 * collected for 5 seconds after the last subscriber leaves, so a configuration change does not
 * restart the upstream queries.
 */
class EarnViewModel(
    private val earnings: EarningRepository,
    private val shifts: ShiftRepository,
    private val settings: SettingsStore,
    private val trips: TripRepository,
    private val stops: StopRepository,
    private val workStates: WorkStateRepository,
    private val links: DeliveryLinkRepository,
) : ViewModel() {

    /**
     * The single source for every earnings-derived rollup below. Each derived flow starts from
     * emptyList() until the first database emission.
     */
    val list: StateFlow<List<Earning>> = earnings.observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Before list emits, this holds zero totals, so the screen shows 0 rather than nothing.
     */
    val totals: StateFlow<EarningTotals> = list.map { all ->
        EarningTotals(
            confirmed = all.sumOf { it.confirmedTotal() },
            pending = all.sumOf { it.pendingTips },
            count = all.size,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), EarningTotals(0.0, 0.0, 0))

    /** Per-platform rollup. */
    val byPlatform: StateFlow<List<PlatformTotal>> = list.map { all ->
        summarizeByPlatform(all)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** The five most recent shifts with their rollups. */
    val recentShifts: StateFlow<List<ShiftRow>> =
        combine(shifts.observeAll(), trips.observeAll(), list, stops.observeAll()) { sh, tr, er, st ->
            summarizeShifts(sh, tr, er, st, System.currentTimeMillis()).take(5)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Weekly analytics rollups over the last 8 weeks. */
    val weekHistory: StateFlow<List<WeekRow>> =
        combine(shifts.observeAll(), trips.observeAll(), list, stops.observeAll(), workStates.observeAll()) { sh, tr, er, st, events ->
            summarizeWeeks(sh, tr, er, st, events, weeks = 8, nowMs = System.currentTimeMillis())
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Platform of the last saved entry, used as the default for the next one. */
    val lastPlatform: StateFlow<String> = settings.settings
        .map { it.lastPlatform }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "Walmart Spark")

    /** Earnings still waiting on their final pay. */
    val awaitingFinals: StateFlow<List<Earning>> = list.map { all ->
        selectAwaitingFinals(all, System.currentTimeMillis())
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Dispatch-bait totals: this week and lifetime. */
    val baitWeek: StateFlow<BaitTotals> = list.map { all ->
        summarizeBait(all, weekStartMs(System.currentTimeMillis()))
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), BaitTotals(0.0, 0, 0))

    /**
     * A start of 0L counts every entry, giving lifetime totals. baitWeek uses the current week's
     * start instead.
     */
    val baitAll: StateFlow<BaitTotals> = list.map { all -> summarizeBait(all, 0L) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), BaitTotals(0.0, 0, 0))

    /** Trips offered to pair an earning with. */
    val tripList: StateFlow<List<Trip>> =
        trips.observeAll().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** earningId → its linked trips' ids. */
    val deliveryLinks: StateFlow<Map<Long, List<Long>>> =
        links.observeAll().map { rows ->
            rows.groupBy({ it.earningId }, { it.tripId })
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    /**
     * Replaces the earning's links with tripIds. The deliveryLinks flow reflects the change once
     * the repository emits.
     */
    fun setDeliveryLinks(earningId: Long, tripIds: List<Long>) {
        viewModelScope.launch { links.setLinks(earningId, tripIds) }
    }

    /** Every shift. */
    val allShifts: StateFlow<List<Shift>> =
        shifts.observeAll().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun save(entry: Earning) {
        viewModelScope.launch {
            // New entries attach to the open shift unless they already name one.
            val openShift = shifts.getOpenShift()
            // Only unsaved entries (id 0) get defaults. An edited entry is saved exactly as given,
            // keeping its shift, date and loggedAtMs.
            val resolved = if (entry.id == 0L) {
                // A shift named on the entry wins over the open shift. With no open shift and none
                // named, shiftId stays null. A dateMs of 0 means "no date chosen" and becomes the
                // start of today.
                entry.copy(
                    shiftId = entry.shiftId ?: openShift?.id,
                    dateMs = if (entry.dateMs != 0L) entry.dateMs else startOfTodayMs(),
                    loggedAtMs = System.currentTimeMillis(),
                )
            } else entry
            earnings.save(resolved)
            // Runs only after earnings.save returns, so a failing save leaves the default platform
            // unchanged. It copies the current settings value, so a concurrent settings change
            // made between the read and the update is overwritten.
            settings.update(settings.settings.value.copy(lastPlatform = resolved.platform))
        }
    }

    /**
     * Moves the pending tips of each earning in [ids] into its confirmed tips, so they count in
     * the totals from then on. One card's Finalize and the awaiting-finals card both call this.
     */
    fun confirmSelected(ids: Set<Long>) {
        viewModelScope.launch {
            for (e in ids.mapNotNull { earnings.get(it) }) {
                earnings.save(e.copy(tips = e.tips + e.pendingTips, pendingTips = 0.0))
            }
        }
    }

    /**
     * Fire-and-forget. list and all derived flows update through observeAll, not here.
     */
    fun delete(id: Long) {
        viewModelScope.launch { earnings.delete(id) }
    }
}

/** Confirmed earnings summed by delivery platform, biggest confirmed total first. */
fun summarizeByPlatform(rows: List<Earning>): List<PlatformTotal> {
    // LinkedHashMap keeps first-seen order, and the descending sort is stable, so platforms with
    // equal totals stay in input order.
    val buckets = LinkedHashMap<String, MutableList<Earning>>()
    for (e in rows) {
        // Blank platforms, including whitespace-only ones, are pooled under one label rather than
        // split by their raw text.
        val key = e.platform.ifBlank { "Unlabeled" }
        buckets.getOrPut(key) { mutableListOf() }.add(e)
    }
    return buckets.map { (platform, list) ->
        PlatformTotal(
            platform = platform,
            confirmed = list.sumOf { confirmedTotal(it) },
            pending = list.sumOf { it.pendingTips },
            count = list.size
        )
    }.sortedByDescending { it.confirmed }
}

/**
 * Bait totals over entries dated since [sinceMs] with no pending tips and an offered figure:
 * the summed amount lost, how many were baited, and how many were considered.
 */
fun summarizeBait(rows: List<Earning>, sinceMs: Long): BaitTotals {
    var lost = 0.0
    var count = 0
    var considered = 0
    // Entries with pending tips are skipped because their final total is not yet known. A bait
    // check on them would count tips still to come as lost.
    rows.filter { it.dateMs >= sinceMs && it.pendingTips == 0.0 && it.offeredTotal != null }
        .forEach { e ->
            considered++
            val final = confirmedTotal(e)
            // After the filter, offeredTotal is non-null here, which makes the later non-null
            // assertion hold.
            if (EarningMath.isBaited(e.offeredTotal, final, 0.0)) {
                count++
                lost += EarningMath.baitLost(e.offeredTotal!!, final)
            }
        }
    return BaitTotals(lost, count, considered)
}

/** Entries still awaiting final pay, oldest logged first. */
fun selectAwaitingFinals(rows: List<Earning>, nowMs: Long): List<Earning> =
    rows.filter { EarningMath.isAwaitingFinal(it.pendingTips, it.loggedAtMs, nowMs) }
        .sortedBy { it.loggedAtMs }

// ---- Duplicate detection (heuristic, read-time) ----

private const val DUPE_EPS = 0.005
/**
 * The tolerance of half a cent absorbs floating-point error. 12.30 and 12.304 match, but 12.30 and
 * 12.31 do not.
 */
private fun sameAmount(a: Double, b: Double) = kotlin.math.abs(a - b) < DUPE_EPS

/** Offered totals match within tolerance, or are both absent. */
private fun sameOffered(a: Double?, b: Double?): Boolean = if (a != null && b != null) sameAmount(a, b) else a == b

/**
 * True when two earnings look like the same real-world gig: same platform, same day, same
 * confirmed total, AND the same offered figure (or neither has one). A saved row is never a
 * duplicate of itself.
 */
fun isLikelyDuplicate(a: Earning, b: Earning): Boolean {
    // Unsaved rows (id 0) are exempt from the self-check, so two new rows can still match each
    // other.
    if (a.id != 0L && a.id == b.id) return false
    return a.platform.trim().equals(b.platform.trim(), ignoreCase = true) &&
        a.dateMs == b.dateMs &&
        sameAmount(confirmedTotal(a), confirmedTotal(b)) &&
        sameOffered(a.offeredTotal, b.offeredTotal)
}

/** Labelled nonzero components of an earning, in display order. */
fun payBreakdownParts(row: Earning): List<PayPart> {
    return listOf(
        "Base" to row.basePay,
        "Tips" to row.tips,
        "Incentives" to row.incentives,
        "Bonuses" to row.bonuses,
        "Extra" to row.extra,
        "Adjustments" to row.adjustments
    ).filter {
        it.second != 0.0
    }.map {
        PayPart(it.first, it.second)
    }
}

/** Ids of earnings that look like a duplicate of another in [rows]. */
fun findPossibleDuplicates(rows: List<Earning>): Set<Long> {
    val ids = mutableSetOf<Long>()
    for (i in rows.indices) {
        for (j in i + 1 until rows.size) {
            val a = rows[i]
            val b = rows[j]
            if (isLikelyDuplicate(a, b)) {
                // Both ids are flagged, so every member of a duplicate pair is marked. The
                // pairwise scan is O(n²) over [rows].
                ids.add(a.id)
                ids.add(b.id)
            }
        }
    }
    return ids
}

/** Group earnings by day with confirmed and pending-tip subtotals, newest day first. */
fun groupEarningsByDay(rows: List<Earning>): List<EarnDayGroup> =
    rows.groupBy { it.dateMs }
        .map { (day, list) ->
            EarnDayGroup(
                dateMs = day,
                rows = list,
                confirmed = list.sumOf { confirmedTotal(it) },
                pending = list.sumOf { it.pendingTips }
            )
        }
        .sortedByDescending { it.dateMs }

/**
 * Business trips on an earning's shift that are not in [linkedTripIds] and whose purpose is
 * delivery or unset, as link suggestions. Ordered with purpose==DELIVERY first, then newest first.
 */
fun suggestDeliveryTrips(earning: Earning, trips: List<Trip>, linkedTripIds: Set<Long>): List<Trip> {
    // An earning with no shift gets no suggestions.
    val sid = earning.shiftId ?: return emptyList()
    val cands = trips.filter {
        it.shiftId == sid && it.id !in linkedTripIds && it.classification == TripClass.BUSINESS &&
            (it.purpose == TripPurpose.DELIVERY || it.purpose == null)
    }
    // The two sorted groups are concatenated rather than sorted by one key, so every DELIVERY trip
    // precedes every unset-purpose trip regardless of date.
    return cands.filter { it.purpose == TripPurpose.DELIVERY }.sortedByDescending { it.startedAtMs } +
        cands.filter { it.purpose != TripPurpose.DELIVERY }.sortedByDescending { it.startedAtMs }
}

/** Dollars per delivery mile from meters driven; null when there are no miles. */
fun deliveryPerMile(confirmed: Double, linkedMilesM: Double): Double? =
    if (linkedMilesM > 0.0) confirmed / (linkedMilesM / METERS_PER_MILE) else null

/** Dollars per work hour; null when no work time was logged. */
fun weekPerHour(gross: Double, workMs: Long): Double? =
    if (workMs > 0L) gross / (workMs / 3.6E6) else null

/** Dollars per mile from meters driven; null when there are no miles. */
fun weekPerMile(gross: Double, milesM: Double): Double? =
    if (milesM > 0.0) gross / (milesM / METERS_PER_MILE) else null

// ---- Weekly review rollup ----

/**
 * Rolls up the trailing [weeks] calendar weeks, newest first. For each week it sums shifts whose
 * start falls in that week, the confirmed-earning total (linked to those shifts PLUS unlinked
 * earnings dated in that week), miles on those shifts, work time ([WorkHours.workMs]) and Walmart
 * pickup wash time. Weeks with no activity are omitted.
 */
fun summarizeWeeks(
    shifts: List<Shift>,
    trips: List<Trip>,
    earnings: List<Earning>,
    stops: List<Stop>,
    stateEvents: List<WorkStateEvent>,
    weeks: Int,
    nowMs: Long,
): List<WeekRow> {
    // A zero or negative week count yields no rows.
    if (weeks <= 0) return emptyList()
    // Most-recent week's start, then step back one week (ms) at a time. Collect distinct, newest first.
    val ids = mutableListOf<Long>()
    var mon = calendarWeekStartMs(nowMs)
    repeat(weeks) { ids.add(mon); mon -= 604_800_000L }
    // Week starts are normalized again and deduplicated, so the list holds each week only once
    // even if a step of 604,800,000 ms does not land exactly on a week start. For example, a
    // DST-shortened week could otherwise yield a start that is not itself a week start.
    val weekStarts = ids.map { calendarWeekStartMs(it) }.distinct().sortedDescending()

    val tripsByShift = trips.groupBy { it.shiftId }
    val linkedByShift = earnings.filter { it.shiftId != null }.groupBy { it.shiftId }
    // Stops by shift, for the Walmart pickup wash total.
    val stopsByShift = stops.groupBy { it.shiftId }
    val unlinkedByWeek = earnings.filter { it.shiftId == null }.groupBy { calendarWeekStartMs(it.dateMs) }

    return weekStarts.mapNotNull { start ->
        val end = start + 604_800_000L
        // Shifts are placed by start time only. A shift spanning two weeks counts wholly in the
        // week it began.
        val shiftsInWeek = shifts.filter { it.startedAtMs in start until end }
        val unlinkedInWeek = unlinkedByWeek[start].orEmpty()
        // A week with neither shifts nor unlinked earnings is dropped, so the result can hold
        // fewer than [weeks] rows.
        if (shiftsInWeek.isEmpty() && unlinkedInWeek.isEmpty()) return@mapNotNull null
        // Linked earnings count toward the week of their shift's start, not their own date. Only
        // unlinked earnings are placed by dateMs, so no earning is counted twice.
        val confirmed = shiftsInWeek.sumOf { (linkedByShift[it.id].orEmpty()).sumOf(::confirmedTotal) } +
            unlinkedInWeek.sumOf(::confirmedTotal)
        val miles = shiftsInWeek.sumOf { (tripsByShift[it.id].orEmpty()).sumOf { t -> t.distanceM } }
        val workMs = shiftsInWeek.sumOf { WorkHours.workMs(it, stateEvents, nowMs) }
        // Walmart wash subtotal: pickup wash time across the week; open stops run until now.
        val washMs = shiftsInWeek.sumOf { shift ->
            (stopsByShift[shift.id].orEmpty()).filter { it.category == StopCategory.WALMART_PICKUP }
                .sumOf { stopDurationMs(it, it.endedAtMs ?: nowMs) }
        }
        WeekRow(start, shiftsInWeek.size, confirmed, miles, workMs, washMs)
    }
}

// ---- Per-shift review rollup ----

/** Per-shift mileage, confirmed total and Walmart wash time for the review, newest first. */
fun summarizeShifts(
    shifts: List<Shift>,
    trips: List<Trip>,
    earnings: List<Earning>,
    stops: List<Stop>,
    nowMs: Long
): List<ShiftRow> {
    val tripsByShift = trips.groupBy { it.shiftId }
    // Earnings with a null shiftId group under the null key, which no shift id matches, so they
    // are left out here.
    val earnByShift = earnings.groupBy { it.shiftId }
    // Walmart pickup wash time per shift.
    val stopsByShift = stops.groupBy { it.shiftId }
    return shifts.sortedByDescending { it.startedAtMs }.map { s ->
        ShiftRow(
            shiftId = s.id,
            dateMs = s.startedAtMs,
            milesM = (tripsByShift[s.id] ?: emptyList()).sumOf { it.distanceM },
            grossConfirmed = (earnByShift[s.id] ?: emptyList()).sumOf(::confirmedTotal),
            waitingMs = (stopsByShift[s.id] ?: emptyList())
                .filter { it.category == StopCategory.WALMART_PICKUP }
                .sumOf { stopDurationMs(it, it.endedAtMs ?: nowMs) },
            ended = s.endedAtMs != null
        )
    }
}
