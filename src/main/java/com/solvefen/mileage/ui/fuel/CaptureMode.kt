package com.solvefen.mileage.ui.fuel

/** What is being photographed: the fuel reading or the odometer. */
enum class CaptureMode { FUEL, ODO }
