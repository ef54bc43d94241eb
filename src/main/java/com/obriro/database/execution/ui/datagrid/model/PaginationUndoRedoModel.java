/*
 * Joins the paging contract with access to a command executor and adds no members of its own.
 */
package com.obriro.database.execution.ui.datagrid.model;

public interface PaginationUndoRedoModel extends PaginationModel, CommandExecutorHolder {
}
