package com.obriro.database.execution.ui.mongo.exportimport;

import com.obriro.database.execution.ui.datagrid.importexport.ExportImportConfigListener;
import com.obriro.database.execution.ui.datagrid.importexport.ExportImportException;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.impl.DetectedByContentFileType;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.bson.Document;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Exports fetched Documents to output (e.g. SQL, CSV, JSON etc)
 */
public interface MongoDataExporter {
    /**
     * Returns exporter's name
     *
     * @return exporter's name
     */
    @NotNull
    String getName();

    /**
     * Returns GUI component for additional exporter settings
     *
     * @return GUI component
     */
    @NotNull
    JComponent getConfigComponent(@NotNull Project project, @NotNull ExportImportConfigListener configListener);

    /**
     * Exports given Documents and returns result as Object
     *
     * @param documents Documents to export
     * @param context   additional context parameters
     * @return exported Documents as an Object
     * @throws ExportImportException if documents cannot be exported
     */
    @NotNull
    Object doExport(@NotNull List<Document> documents, @Nullable Map<String, Object> context) throws ExportImportException;

    /**
     * Returns preview of exported data in text format
     *
     * @param documents Documents to export
     * @return export's preview in text format
     */
    @Nullable
    String getPreview(@NotNull List<Document> documents) throws ExportImportException;

    /**
     * Returns FileType for file containing export preview.
     * A file type detected by content will be used by default
     *
     * @return FileType for exporter's preview
     */
    @NotNull
    default FileType getPreviewFileType() {
        // The export dialog calls this after every successful getPreview and passes the result to
        // the preview editor, so an override must not return null. The shared content-detected
        // type lets the editor choose highlighting from the preview text rather than from a fixed
        // format.
        return DetectedByContentFileType.INSTANCE;
    }
}
