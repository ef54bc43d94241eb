/*
 * Project-level contract for loading table data from a file: it reads a target table's column
 * metadata, imports rows according to a column mapping and a DataImporter into a
 * DatabaseImportResult, and can swap column formats against a data source. getInstance resolves
 * the registered implementation for a project.
 */
package com.obriro.database.execution2;

import com.obriro.database.dataaccess.DataFormatRegistry;
import com.obriro.database.execution.ui.datagrid.importexport.DataImporter;
import com.intellij.database.model.RawDataSource;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DatabaseImportService {
    @NotNull
    static DatabaseImportService getInstance(@NotNull Project project) {
        // Looks up the service by its implementation class, so DatabaseImportServiceImpl must be
        // registered as a project service; the IDE supplies the per-project instance.
        return project.getService(DatabaseImportServiceImpl.class);
    }

    List<ColumnMetaData> fetchColumnsMetaData(@NotNull DatabaseSession session, @Nullable String namespaceId, @NotNull String namespaceLabel, @NotNull String targetTableName, @NotNull DataFormatRegistry dataFormats) throws SQLException;

    /**
     * The import's outcome is reported through the returned DatabaseImportResult, and a
     * SQLException may also be thrown.
     */
    DatabaseImportResult importData(
            @NotNull DatabaseSession session,
            @Nullable String namespaceId,
            @NotNull String namespaceLabel,
            @NotNull String targetTableName,
            @NotNull Map<ColumnMetaData, Integer> nameToColumn,
            @NotNull DataImporter dataImporter,
            @NotNull VirtualFile sourceFile
    ) throws SQLException;

    @NotNull
    ColumnMetaData[] replaceColumnFormats(@NotNull ColumnMetaData[] columns, @NotNull RawDataSource dbDataSource, @NotNull DataFormatRegistry dataFormats);
}
