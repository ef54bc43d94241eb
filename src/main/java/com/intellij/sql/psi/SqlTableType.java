package com.intellij.sql.psi;

import com.intellij.database.types.DasType;

/** The type of a table-valued expression. */
public interface SqlTableType extends DasType {
}
