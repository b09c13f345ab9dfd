/*
 * Maps a TripAudit's five fields onto an insert that overwrites any row that shares its key.
 */
package com.solvefen.mileage.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class AuditReplaceAdapter : EntityInsertAdapter<TripAudit>() {
  /**
   * With a nonzero id such as 7, an existing row 7 is deleted and replaced; an id of 0 becomes
   * NULL.
   */
  protected override fun createQuery(): String = "INSERT OR REPLACE INTO `audit` (`id`,`tripId`,`atMs`,`action`,`detail`) VALUES (nullif(?, 0),?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: TripAudit) {
    statement.bindLong(1, entity.id)
    statement.bindLong(2, entity.tripId)
    statement.bindLong(3, entity.atMs)
    statement.bindText(4, entity.action)
    statement.bindText(5, entity.detail)
  }
}
