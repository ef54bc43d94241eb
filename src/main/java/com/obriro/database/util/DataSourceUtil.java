package com.obriro.database.util;

import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.model.basic.BasicDatabase;
import com.obriro.database.model.basic.BasicModel;
import com.obriro.database.model.basic.BasicMultiDatabaseRoot;
import com.obriro.database.model.basic.BasicNamedElement;
import com.obriro.database.model.basic.BasicRoot;
import com.obriro.database.model.basic.BasicSchema;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.openapi.project.Project;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers around data sources and their settings.
 */
public final class DataSourceUtil {

    private DataSourceUtil() {
    }

    /**
     * Formats "now" of the given temporal class with the pattern.
     *
     * @return the formatted sample, or {@code null} when the pattern is not valid for that class
     */
    public static @Nullable String getTemporalPatternSample(@Nullable String pattern, @NotNull Class<?> temporalClass) {
        if (pattern == null || pattern.isBlank()) {
            return null;
        }
        Temporal now;
        if (temporalClass == LocalDate.class) now = LocalDate.now();
        else if (temporalClass == LocalTime.class) now = LocalTime.now();
        else if (temporalClass == OffsetTime.class) now = OffsetTime.now();
        else if (temporalClass == OffsetDateTime.class) now = OffsetDateTime.now();
        else now = LocalDateTime.now();
        try {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern);
            String sample = formatter.format(now);
            // the pattern must also read back what it writes
            formatter.parse(sample);
            return sample;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static boolean isDateTimePatternValid(@Nullable String pattern) {
        return getTemporalPatternSample(pattern, LocalDateTime.class) != null;
    }

    public static boolean isDateTimeTzPatternValid(@Nullable String pattern) {
        return getTemporalPatternSample(pattern, OffsetDateTime.class) != null;
    }

    public static boolean isDatePatternValid(@Nullable String pattern) {
        return getTemporalPatternSample(pattern, LocalDate.class) != null;
    }

    public static boolean isTimePatternValid(@Nullable String pattern) {
        return getTemporalPatternSample(pattern, LocalTime.class) != null;
    }

    public static boolean isTimeTzPatternValid(@Nullable String pattern) {
        return getTemporalPatternSample(pattern, OffsetTime.class) != null;
    }

    /**
     * @return the display name of the data source of the session, or its unique id if the data source is gone.
     */
    public static @NotNull String getDataSourceDisplayNameBySession(@NotNull Project project, @NotNull DatabaseSession session) {
        RawDataSource dataSource = DataSourceManager.findDataSource(project, session.getDataSourceUniqueId());
        return dataSource != null ? dataSource.getDisplayName() : session.getDataSourceUniqueId();
    }

    /**
     * @return the databases (catalogs) of the model of the data source, empty if it is unknown or has none.
     */
    public static @NotNull List<? extends BasicNamedElement> getCatalogsByUniqueDsId(@NotNull Project project, @NotNull String uniqueId) {
        return getRoot(project, uniqueId) instanceof BasicMultiDatabaseRoot root ? root.getDatabases().jbi().toList() : List.of();
    }

    /**
     * @return the schemas of all databases of the model of the data source.
     */
    public static @NotNull List<? extends BasicNamedElement> getSchemasByUniqueDsId(@NotNull Project project, @NotNull String uniqueId) {
        BasicRoot root = getRoot(project, uniqueId);
        List<BasicSchema> schemas = new ArrayList<>();
        if (root instanceof BasicMultiDatabaseRoot multi) {
            for (BasicDatabase database : multi.getDatabases()) {
                database.getSchemas().forEach(schemas::add);
            }
        } else if (root instanceof BasicDatabase database) {
            database.getSchemas().forEach(schemas::add);
        }
        return schemas;
    }

    /**
     * @return the schemas of the named database of the model of the data source.
     */
    public static @NotNull List<? extends BasicNamedElement> getSchemasByUniqueDsIdAndCatalogName(@NotNull Project project, @NotNull String uniqueId,
                                                                                                 @NotNull String catalogName) {
        if (getRoot(project, uniqueId) instanceof BasicMultiDatabaseRoot root) {
            BasicDatabase database = root.getDatabases().get(catalogName);
            if (database != null) return database.getSchemas().jbi().toList();
        }
        return List.of();
    }

    private static @Nullable BasicRoot getRoot(@NotNull Project project, @NotNull String uniqueId) {
        RawDataSource dataSource = DataSourceManager.findDataSource(project, uniqueId);
        return dataSource != null && dataSource.getModel() instanceof BasicModel model ? model.getRoot() : null;
    }
}
