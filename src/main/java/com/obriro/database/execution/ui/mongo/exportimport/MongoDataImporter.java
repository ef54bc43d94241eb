package com.obriro.database.execution.ui.mongo.exportimport;

import com.obriro.database.execution.ui.datagrid.importexport.ExportImportConfigListener;
import com.obriro.database.execution.ui.datagrid.importexport.ExportImportException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.bson.Document;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads Documents to insert into database from file (e.g. SQL, CSV, JSON etc)
 */
public interface MongoDataImporter {
    /**
     * Returns importer's name
     *
     * @return importer's name
     */
    @NotNull
    String getName();

    /**
     * Returns GUI component for additional importer settings
     *
     * @return GUI component
     */
    @NotNull
    JComponent getConfigComponent(@NotNull Project project, @NotNull ExportImportConfigListener configListener);

    /**
     * Imports documents from given file
     *
     * @param fileToImport - {@link VirtualFile} to import
     * @param context      additional context parameters
     * @return imported {@link Document} objects as a {@link List}
     * @throws ExportImportException if Objects cannot be imported
     */
    @NotNull
    List<Document> getDocuments(@NotNull VirtualFile fileToImport, @Nullable Map<String, Object> context) throws ExportImportException;

    /**
     * Returns preview of importing documents in text format
     *
     * @param fileToImport - {@link VirtualFile} to import
     * @return import's preview in text format
     */
    @Nullable
    String getPreview(@NotNull VirtualFile fileToImport);
}
