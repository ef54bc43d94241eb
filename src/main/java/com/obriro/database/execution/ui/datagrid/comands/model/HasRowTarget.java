/*
 * Exposes the row index that a row-level command acts on.
 */
package com.obriro.database.execution.ui.datagrid.comands.model;

public interface HasRowTarget {
    int getRow();
}
