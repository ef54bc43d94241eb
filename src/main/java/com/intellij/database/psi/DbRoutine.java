package com.intellij.database.psi;

import com.intellij.database.model.DasRoutine;

public interface DbRoutine extends DbElement, DasRoutine {
}
