/*
 * Maps a TripAudit's five fields onto a plain insert that fails when the key already exists.
 */
package com.solvefen.mileage.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class AuditInsertAdapter : EntityInsertAdapter<TripAudit>() {
  /**
   * nullif turns an id of 0 into NULL, while any other id is written as given.
   */
  protected override fun createQuery(): String = "INSERT OR ABORT INTO `audit` (`id`,`tripId`,`atMs`,`action`,`detail`) VALUES (nullif(?, 0),?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: TripAudit) {
    statement.bindLong(1, entity.id)
    statement.bindLong(2, entity.tripId)
    statement.bindLong(3, entity.atMs)
    statement.bindText(4, entity.action)
    statement.bindText(5, entity.detail)
  }
}
