package com.intellij.database.psi;

import com.intellij.database.model.DasTable;

public interface DbTable extends DbElement, DasTable {
}
