/*
 * Values stored in the state column of each work-state event.
 */
package com.solvefen.mileage.data.db

enum class WorkState { WORKING, PERSONAL, FINISHED }
