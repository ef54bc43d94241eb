/*
 * Checked exception for export and import failures, with or without an underlying cause.
 */
package com.obriro.database.execution.ui.datagrid.importexport;

public class ExportImportException extends Exception {

    public ExportImportException(String message, Throwable cause) {
        super(message, cause);
    }

    public ExportImportException(String message) {
        super(message);
    }
}
