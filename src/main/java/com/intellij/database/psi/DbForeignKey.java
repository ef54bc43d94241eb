package com.intellij.database.psi;

import com.intellij.database.model.DasForeignKey;

public interface DbForeignKey extends DbElement, DasForeignKey {
}
