package com.intellij.database.psi;

import com.intellij.database.model.DasTableKey;

public interface DbTableKey extends DbElement, DasTableKey {
}
