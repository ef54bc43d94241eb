/*
 * Exposes the row and column that a cell-editing command acts on.
 */
package com.obriro.database.execution.ui.datagrid.comands.model;

public interface HasCellTarget {
    int getRow();
    int getColumn();
}
