package com.obriro.database.execution.ui.datagrid.importexport;

import org.jetbrains.annotations.Nullable;

/**
 * This interface connects export/import dialog with exporter and importer config components
 * The ExportDialog listen for configuration changes and refresh a sample export before full-export
 */
public interface ExportImportConfigListener {
    /**
     * The argument may be null; ExportDialog ignores it and rebuilds from current state.
     */
    void onConfigChanged(@Nullable Object config);
}
