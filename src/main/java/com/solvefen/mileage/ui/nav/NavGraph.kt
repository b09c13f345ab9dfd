/*
 * Builds the app's navigation: a Scaffold with a bottom tab bar around a NavHost that maps route
 * strings to screens, giving each screen a view model built from the repositories and stores held
 * by the app object. Requests from outside the UI arrive as StateFlows for odometer capture, hub
 * shift start and widget action. Effects watch these flows and navigate, and the paired consume
 * callbacks are called once the request has been handled. The capture flow runs capture/{mode},
 * then confirm-fuel or confirm-odo, with app.captureDraft and app.photoStore shared between the
 * steps, and it is left by popping two entries.
 */
package com.solvefen.mileage.ui.nav

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.solvefen.mileage.MileageApp
import com.solvefen.mileage.tracking.TrackingService
import com.solvefen.mileage.ui.viewModelFactory
import com.solvefen.mileage.ui.backup.BackupScreen
import com.solvefen.mileage.ui.backup.BackupViewModel
import com.solvefen.mileage.ui.earn.EarnScreen
import com.solvefen.mileage.ui.earn.EarnViewModel
import com.solvefen.mileage.ui.fuel.CaptureMode
import com.solvefen.mileage.ui.fuel.CaptureScreen
import com.solvefen.mileage.ui.fuel.ConfirmFuelScreen
import com.solvefen.mileage.ui.fuel.ConfirmOdoScreen
import com.solvefen.mileage.ui.fuel.FuelScreen
import com.solvefen.mileage.ui.fuel.FuelViewModel
import com.solvefen.mileage.ui.home.HomeScreen
import com.solvefen.mileage.ui.home.HomeViewModel
import com.solvefen.mileage.ui.review.ReviewScreen
import com.solvefen.mileage.ui.review.ReviewViewModel
import com.solvefen.mileage.ui.trips.TripDetailScreen
import com.solvefen.mileage.ui.trips.TripDetailViewModel
import com.solvefen.mileage.ui.trips.TripListScreen
import com.solvefen.mileage.ui.trips.TripListViewModel
import kotlinx.coroutines.flow.StateFlow

/** Leaves the capture flow: pops the confirm screen and then the capture screen. */
private fun exitCaptureFlow(nav: NavHostController) {
    nav.popBackStack() // confirm-* -> capture
    nav.popBackStack() // capture  -> back to wherever the capture flow was launched from
}

/**
 * Each StateFlow parameter comes with its own consume callback. The odometer request is consumed
 * here right after navigating, while the hub and widget requests are passed to HomeScreen to
 * consume.
 */
@Composable
fun NavGraph(
    navController: NavHostController = rememberNavController(),
    app: MileageApp,
    openCaptureOdo: StateFlow<Boolean>,
    onCaptureOdoConsumed: () -> Unit,
    startShiftHub: StateFlow<String?>,
    onStartShiftConsumed: () -> Unit,
    widgetAction: StateFlow<String?>,
    onWidgetActionConsumed: () -> Unit,
) {
    // Opens the odometer photo capture when requested, then marks the request consumed.
    val wantOdo by openCaptureOdo.collectAsState()
    // The effect restarts only when wantOdo changes. If the flow stayed true after consuming,
    // navigation would not repeat until the value went false and then true again.
    LaunchedEffect(wantOdo) {
        if (wantOdo) {
            navController.navigate(Routes.capture(CaptureMode.ODO))
            onCaptureOdoConsumed()
        }
    }

    // A pending hub shift start or widget action brings the user to Home.
    val pendingHub by startShiftHub.collectAsState()
    val pendingAction by widgetAction.collectAsState()
    // This effect is keyed on both values, so a change to either one re-runs it. launchSingleTop
    // stops a second Home from being stacked when Home is already on top, for example when both
    // values arrive one after the other.
    LaunchedEffect(pendingHub, pendingAction) {
        if (pendingHub != null || pendingAction != null) {
            // Only navigation happens here; the pending values stay set so the Home screen can
            // act on them and then call onHubStartConsumed or onWidgetActionConsumed.
            navController.navigate("home") { launchSingleTop = true }
        }
    }

    // Bottom tabs: route to label.
    val tabs = listOf("home" to "Home", "trips" to "Trips", "fuel" to "Fuel",
        "earn" to "Earn", "backup" to "Backup")
    // The inner padding is applied to the NavHost so that screen content is not drawn under the
    // bottom bar.
    Scaffold(
        bottomBar = {
            val backStack by navController.currentBackStackEntryAsState()
            val current = backStack?.destination
            val route = current?.route.orEmpty()
            val onFullScreen = route.startsWith("trip/") || route.startsWith("capture/") ||
                    route.startsWith("confirm-")
            if (!onFullScreen) {
                // The bar is hidden on full-screen routes. Matching is done by prefix because
                // destination.route is the route pattern, so "trip/{tripId}" matches "trip/" and
                // "confirm-" covers both confirm screens. Before any back stack entry exists, the
                // route is empty and the bar shows.
                NavigationBar {
                    // A tab is selected when its route appears anywhere in the current
                    // destination's hierarchy, not only when it is the destination itself.
                    tabs.forEach { (tabRoute, label) ->
                        NavigationBarItem(
                            selected = current?.hierarchy?.any { it.route == tabRoute } == true,
                            onClick = {
                                navController.navigate(tabRoute) {
                                    // The stack is popped back to the start destination (home),
                                    // saving the popped tab's state, and restoreState brings that
                                    // state back on return. For example, Home then Trips then Fuel
                                    // leaves the stack as home, fuel, so Back returns to Home.
                                    // Re-tapping the current tab adds nothing because of
                                    // launchSingleTop.
                                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            },
                            icon = {},
                            label = { Text(label) },
                        )
                    }
                }
            }
        },
    ) { inner ->
        NavHost(navController = navController, startDestination = "home", modifier = Modifier.padding(inner)) {
            composable("home") {
                // The factory lambda runs only when this back stack entry has no HomeViewModel
                // yet, so recomposition reuses the existing instance.
                val vm: HomeViewModel = viewModel(factory = viewModelFactory {
                    HomeViewModel(app.shiftRepository, app.tripRepository, app.stopRepository,
                        app.earningRepository, app.settingsStore, app.expenseRepository,
                        app.workStateRepository, app.odoRepository)
                })
                // The pending flows are collected again inside the destination so HomeScreen
                // receives their current values and can clear them through the consume callbacks.
                val hubStart by startShiftHub.collectAsState()
                val pendingWidgetAction by widgetAction.collectAsState()
                HomeScreen(vm, onOpenFinance = { navController.navigate("earn") },
                    onOpenTrip = { navController.navigate(Routes.detail(it)) },
                    onLogFuel = { navController.navigate(Routes.capture(CaptureMode.FUEL)) },
                    onLogOdometer = { navController.navigate(Routes.capture(CaptureMode.ODO)) },
                    onOpenReview = { navController.navigate("review") },
                    pendingHubStart = hubStart,
                    onHubStartConsumed = onStartShiftConsumed,
                    pendingWidgetAction = pendingWidgetAction,
                    onWidgetActionConsumed = onWidgetActionConsumed)
            }
            // The trip list and Home both open the same detail route through Routes.detail.
            composable("trips") {
                val vm: TripListViewModel = viewModel(factory = viewModelFactory {
                    TripListViewModel(app.tripRepository)
                })
                TripListScreen(vm, onOpenTrip = { navController.navigate(Routes.detail(it)) })
            }
            composable("earn") {
                val vm: EarnViewModel = viewModel(factory = viewModelFactory {
                    EarnViewModel(app.earningRepository, app.shiftRepository, app.settingsStore,
                        app.tripRepository, app.stopRepository, app.workStateRepository,
                        app.deliveryLinkRepository)
                })
                EarnScreen(vm)
            }
            // tripId is declared as a Long argument. If it is missing from the arguments, the
            // destination returns early and draws nothing.
            composable("trip/{tripId}",
                arguments = listOf(navArgument("tripId") { type = NavType.LongType })) { entry ->
                val tripId = entry.arguments?.getLong("tripId") ?: return@composable
                // Keyed by trip id so each trip gets its own view model.
                val vm: TripDetailViewModel = viewModel(
                    key = "detail-$tripId",
                    factory = viewModelFactory { TripDetailViewModel(app.tripRepository, tripId) },
                )
                // Back pops only the detail entry and returns to whichever list opened it.
                TripDetailScreen(vm, onBack = { navController.popBackStack() })
            }
            composable("review") {
                val vm: ReviewViewModel = viewModel(factory = viewModelFactory {
                    ReviewViewModel(app.tripRepository, app.stopRepository, app.hubRepository,
                        app.workStateRepository, app.settingsStore, app)
                })
                ReviewScreen(vm, onOpenTrip = { navController.navigate(Routes.detail(it)) })
            }
            // This FuelViewModel is scoped to the fuel tab's entry. The confirm screens build
            // their own instances, so photo data between the steps travels through
            // app.captureDraft instead.
            composable("fuel") {
                val vm: FuelViewModel = viewModel(factory = viewModelFactory {
                    FuelViewModel(app.vehicleRepository, app.fuelRepository, app.odoRepository,
                        app.shiftRepository, app.tripRepository, app.expenseRepository)
                })
                FuelScreen(vm, app.photoStore,
                    onLogFuel = { navController.navigate(Routes.capture(CaptureMode.FUEL)) },
                    onLogOdo = { navController.navigate(Routes.capture(CaptureMode.ODO)) })
            }
            composable("capture/{mode}",
                arguments = listOf(navArgument("mode") { type = NavType.StringType })) { entry ->
                val mode = runCatching {
                    // A missing argument becomes an empty string, and valueOf throws on empty or
                    // unknown names. runCatching turns either case into FUEL, so an argument of
                    // "ODO" gives ODO and "xyz" gives FUEL.
                    CaptureMode.valueOf(entry.arguments?.getString("mode").orEmpty())
                }.getOrDefault(CaptureMode.FUEL)
                CaptureScreen(
                    mode = mode,
                    draft = app.captureDraft,
                    photoStore = app.photoStore,
                    onCaptured = { navController.navigate(if (mode == CaptureMode.FUEL) "confirm-fuel" else "confirm-odo") },
                    onCancel = { navController.popBackStack() },
                )
            }
            composable("confirm-fuel") {
                // The FuelViewModel built here is separate from the fuel tab's one, because
                // viewModel is scoped to the confirm-fuel back stack entry.
                val vm: FuelViewModel = viewModel(factory = viewModelFactory {
                    FuelViewModel(app.vehicleRepository, app.fuelRepository, app.odoRepository,
                        app.shiftRepository, app.tripRepository, app.expenseRepository)
                })
                // The first and third callbacks leave the whole capture flow. The second pops only
                // the confirm screen and returns to capture.
                ConfirmFuelScreen(
                    vm, app.captureDraft, app.photoStore,
                    { exitCaptureFlow(navController) },
                    { navController.popBackStack() },
                    { exitCaptureFlow(navController) },
                )
            }
            composable("confirm-odo") {
                val vm: FuelViewModel = viewModel(factory = viewModelFactory {
                    FuelViewModel(app.vehicleRepository, app.fuelRepository, app.odoRepository,
                        app.shiftRepository, app.tripRepository, app.expenseRepository)
                })
                // Only onDone calls TrackingService.cancelEndOdo with the app before leaving.
                // onStartNewShift leaves the capture flow without that call.
                ConfirmOdoScreen(
                    vm, app.captureDraft, app.photoStore,
                    onDone = {
                        TrackingService.cancelEndOdo(app)
                        exitCaptureFlow(navController)
                    },
                    onBack = { navController.popBackStack() },
                    onStartNewShift = {
                        exitCaptureFlow(navController)
                    })
            }
            // The backup view model gets the backup manager, the settings store and the passphrase
            // store from the app object.
            composable("backup") {
                val vm: BackupViewModel = viewModel(factory = viewModelFactory {
                    BackupViewModel(app.backupManager, app.settingsStore, app.passphraseStore)
                })
                BackupScreen(vm)
            }
        }
    }
}
