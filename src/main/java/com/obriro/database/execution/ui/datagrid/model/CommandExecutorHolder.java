/*
 * Declares access to the DataGridCommandExecutor that an implementing object holds.
 */
package com.obriro.database.execution.ui.datagrid.model;

import com.obriro.database.execution.ui.datagrid.comands.DataGridCommandExecutor;

public interface CommandExecutorHolder {

    DataGridCommandExecutor getCommandExecutor();
}
