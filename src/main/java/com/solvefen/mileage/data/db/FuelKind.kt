/*
 * Fixed set of five fuel kinds; ordinals follow declaration order.
 */
package com.solvefen.mileage.data.db

enum class FuelKind { GASOLINE, DIESEL, E85, ELECTRIC, OTHER }
