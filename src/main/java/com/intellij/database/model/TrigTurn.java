package com.intellij.database.model;

/** When a trigger fires. */
public enum TrigTurn {
  BEFORE_ROW, BEFORE_STMT, AFTER_ROW, AFTER_STMT, INSTEAD_OF
}
