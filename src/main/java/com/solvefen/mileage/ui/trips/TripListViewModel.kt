/*
 * Exposes a searchable trip list. The text query and optional class filter are combined, and each
 * new pair starts a fresh repository search that cancels the previous one. Results are shared as a
 * StateFlow that starts empty and keeps the search running for five seconds after the last
 * subscriber leaves.
 */
package com.solvefen.mileage.ui.trips

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.db.TripClass
import com.solvefen.mileage.data.repo.TripRepository
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn

class TripListViewModel(private val trips: TripRepository) : ViewModel() {
    val query = MutableStateFlow("")          // текстовый запрос
    val classFilter = MutableStateFlow<TripClass?>(null)

    // реактивная выборка: срабатывает при любом изменении запроса или фильтра класса
    @OptIn(ExperimentalCoroutinesApi::class)
    val results: StateFlow<List<Trip>> = combine(query, classFilter) { q, c -> q to c }    // два сигнала
        .flatMapLatest { (q, c) -> trips.search(q, c) }         // каждая новая пара разрывает предыдущий запрос
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Assigning a value equal to the current one emits nothing, because StateFlow skips equal
     * values, so no new search starts.
     */
    fun setQuery(q: String) { query.value = q }
    fun setFilter(c: TripClass?) { classFilter.value = c }
}
