/*
 * Export scope constants; declaration order fixes their ordinals at 0, 1 and 2.
 */
package com.obriro.database.execution.ui.datagrid.importexport;

public enum ExportScope {
    VISIBLE,
    SELECTED,
    ALL;
}
