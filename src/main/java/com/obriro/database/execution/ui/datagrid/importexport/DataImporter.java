/*
 * Contract for one import format: it reads a source object into rows of strings, either lazily
 * through getIterator or all at once through doImport. getPreview returns a grid or null and
 * declares no checked exception.
 */
package com.obriro.database.execution.ui.datagrid.importexport;

import com.intellij.openapi.project.Project;

import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DataImporter {

    @NotNull String getName();

    @NotNull JComponent getConfigComponent(@NotNull Project project,
                                           @NotNull ExportImportConfigListener listener);

    /**
     * Each element is one row of cell strings, read on demand rather than all at once.
     */
    @NotNull Iterator<String[]> getIterator(@NotNull Object source, @Nullable Map<String, Object> context)
            throws ExportImportException;

    @NotNull String[][] doImport(@NotNull Object source, @Nullable Map<String, Object> context)
            throws ExportImportException;

    @Nullable String[][] getPreview(@NotNull Object source);

    @Nullable AdvancedExportImportSettings getAdvancedSettings();
}
