/*
 * Same binding as the plain insert adapter, but INSERT OR REPLACE deletes any row sharing the id
 * first, so re-inserting an audit with id 7 overwrites it; id 0 still gets a new one.
 */
package com.solvefen.mileage.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("ClassName", "LocalVariableName", "RedundantVisibilityModifier", "RedundantIf",
    "UNCHECKED_CAST")
internal class FuelAuditReplaceAdapter : EntityInsertAdapter<FuelAudit>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `fuel_audit` (`id`,`fuelId`,`atMs`,`action`,`detail`) VALUES (nullif(?, 0),?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: FuelAudit) {
    statement.bindLong(1, entity.id)
    statement.bindLong(2, entity.fuelId)
    statement.bindLong(3, entity.atMs)
    statement.bindText(4, entity.action)
    statement.bindText(5, entity.detail)
  }
}
