package com.intellij.database.psi;

/** A model object (not a data source) as PSI. */
public interface DbObject extends DbElement {
}
