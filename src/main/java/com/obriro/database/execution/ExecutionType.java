/*
 * Lists the ways an execution can be started, each with a display label, and answers three
 * questions about each kind: whether it has a source file, whether it is read-only, and whether it
 * opens a table.
 */
package com.obriro.database.execution;

public enum ExecutionType {
  ALL_STATEMENTS("Execute all statements"),
  SELECTED_STATEMENTS("Execute selected statements"),
  CURSOR("Execute at cursor"),
  MARKER("Execute at marker"),
  SCRIPT("Execute as script"),
  SELECTED("Execute selected"),
  OPEN_DATABASE_TABLE("Open database table"),
  /**
   * Load new data based on filter/sort/limit modifications
   */
  OPEN_DATABASE_TABLE_REFINEMENT("Open database table refinement"),
  EXPLAIN_SELECTED("Explain selected"),
  EXPLAIN_CURSOR("Explain at cursor"),
  EXPLAIN_MARKER("Explain at marker"),

  MONGO_OPEN_COLLECTION("Mongo open collection"),
  /**
   * SQL were send by some source, not for example from SQL editor
   */
  EXTERNAL("Execute sql"),
  ;

  private final String label;

  ExecutionType(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }

  public boolean hasOriginalSourceFile() {
    // Only OPEN_DATABASE_TABLE and MONGO_OPEN_COLLECTION return false;
    // OPEN_DATABASE_TABLE_REFINEMENT still counts as having a source file.
    return !this.equals(OPEN_DATABASE_TABLE) && !this.equals(MONGO_OPEN_COLLECTION);
  }

  public boolean isReadOnly() {
    // Only the three explain types are read-only; ExecutionContext.isReadOnly combines this with
    // the result-set-updatable flag.
    return this == EXPLAIN_CURSOR || this == EXPLAIN_MARKER || this == EXPLAIN_SELECTED;
  }

  public boolean isOpenTable() {
    return this == OPEN_DATABASE_TABLE || this == OPEN_DATABASE_TABLE_REFINEMENT;
  }
}
