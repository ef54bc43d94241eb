/*
 * Mutable holder for the data format settings of an exporter or importer; the settings dialog
 * edits them and stores the result back through the setter.
 */
package com.obriro.database.execution.ui.datagrid.importexport;

import org.jetbrains.annotations.NotNull;

public class AdvancedExportImportSettings {

    private ExportImportDataFormatSettings dataFormatRegistry;

    public AdvancedExportImportSettings(@NotNull ExportImportDataFormatSettings dataFormatSettings) {
        dataFormatRegistry = dataFormatSettings;
    }

    public ExportImportDataFormatSettings getDataFormatRegistry() {
        return dataFormatRegistry;
    }

    public void setDataFormatRegistry(@NotNull ExportImportDataFormatSettings dataFormatRegistry) {
        this.dataFormatRegistry = dataFormatRegistry;
    }

}
