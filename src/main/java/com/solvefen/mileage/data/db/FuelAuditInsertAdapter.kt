/*
 * Binds a FuelAudit's five fields to a plain insert; nullif turns id 0 into NULL so SQLite assigns
 * a new id, while an id already taken aborts the statement with an error.
 */
package com.solvefen.mileage.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("ClassName", "LocalVariableName", "RedundantVisibilityModifier", "RedundantIf",
    "UNCHECKED_CAST")
internal class FuelAuditInsertAdapter : EntityInsertAdapter<FuelAudit>() {
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `fuel_audit` (`id`,`fuelId`,`atMs`,`action`,`detail`) VALUES (nullif(?, 0),?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: FuelAudit) {
    statement.bindLong(1, entity.id)
    statement.bindLong(2, entity.fuelId)
    statement.bindLong(3, entity.atMs)
    statement.bindText(4, entity.action)
    statement.bindText(5, entity.detail)
  }
}
