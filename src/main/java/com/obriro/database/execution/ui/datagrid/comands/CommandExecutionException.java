/*
 * Checked failure of a command's execute or unexecute, wrapping a cause or carrying a message.
 */
package com.obriro.database.execution.ui.datagrid.comands;

public class CommandExecutionException extends Exception {
    public CommandExecutionException(Throwable t) { super(t); }
    public CommandExecutionException(String msg) { super(msg); }
}
