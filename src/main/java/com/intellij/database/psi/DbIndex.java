package com.intellij.database.psi;

import com.intellij.database.model.DasIndex;

public interface DbIndex extends DbElement, DasIndex {
}
