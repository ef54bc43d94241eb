/*
 * Contract for one export format. An implementation gives a name and a configuration component
 * that reports changes to a listener. doExport turns rows, column metadata and the DBMS into a
 * result object. getPreview produces text for display, with a file type that defaults to detection
 * by content.
 */
package com.obriro.database.execution.ui.datagrid.importexport;

import com.obriro.database.execution2.ColumnMetaData;
import com.intellij.database.Dbms;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.impl.DetectedByContentFileType;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DataExporter {

    @NotNull String getName();

    @NotNull JComponent getConfigComponent(@NotNull Project project,
                                           @Nullable ColumnMetaData columns[],
                                           @NotNull ExportImportConfigListener configListener);

    /**
     * The type of the returned object is left to each implementation; context is an optional map
     * of extra values.
     */
    @NotNull Object doExport(@NotNull List<Object[]> rows,
                             @NotNull Dbms dbms,
                             @NotNull ColumnMetaData[] metaData,
                             @Nullable Map<String, Object> context)
            throws ExportImportException;

    @Nullable String getPreview(@NotNull List<Object[]> rows,
                                @NotNull Dbms dbms,
                                @NotNull ColumnMetaData[] metaData)
            throws ExportImportException;

    /**
     * Default: the preview's file type is worked out from its content.
     */
    default @NotNull FileType getPreviewFileType() {
        return DetectedByContentFileType.INSTANCE;
    }

    @Nullable AdvancedExportImportSettings getAdvancedSettings();
}
