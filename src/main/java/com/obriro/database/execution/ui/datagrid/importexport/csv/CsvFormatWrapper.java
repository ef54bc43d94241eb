package com.obriro.database.execution.ui.datagrid.importexport.csv;

import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pairs a CSVFormat with an id, display name and description, and guards the built-in formats
 * against change. Built-in wrappers carry isDefault true, so each setter calls checkModifiable and
 * throws IllegalStateException for them. Wrappers created with false can be renamed, given a new
 * description or given a new format. The id never changes after construction.
 */
public class CsvFormatWrapper {
    /**
     * Built-in choices shared by every caller. The Default and TSV entries use an empty null
     * string, so null values export as empty fields.
     */
    private static final List<CsvFormatWrapper> DEFAULT_FORMATS = List.of(
            new CsvFormatWrapper(CSVFormat.DEFAULT.withNullString(""), "DEFAULT", "Default",
                    "Standard Comma Separated Value format, like RFC 4180 but allowing empty lines", true),
            new CsvFormatWrapper(CSVFormat.TDF.withNullString(""), "TSV", "TSV", "Tab Delimited Format", true),
            new CsvFormatWrapper(CSVFormat.EXCEL, "EXCEL", "Excel", "Microsoft Excel CSV", true),
            new CsvFormatWrapper(CSVFormat.ORACLE, "ORACLE", "Oracle", "Oracle CSV format of the SQL*Loader utility", true),
            new CsvFormatWrapper(CSVFormat.MONGODB_CSV, "MONGO_CSV", "Mongo CSV", "MongoDB CSV mongoexport command", true),
            new CsvFormatWrapper(CSVFormat.MONGODB_TSV, "MONGO_TSV", "Mongo TSV", "MongoDB Tab Separated Values (TSV)mongoexport command", true),
            new CsvFormatWrapper(CSVFormat.POSTGRESQL_CSV, "POSTGRES_CSV", "Postgres CSV", "PostgreSQL CSV format used by the COPY operation", true),
            new CsvFormatWrapper(CSVFormat.POSTGRESQL_TEXT,"POSTGRES_TSV", "Postgres TSV", "PostgreSQL Text format used by the COPY operation", true),
            new CsvFormatWrapper(CSVFormat.RFC4180, "RFC4180", "RFC4180", "RFC-4180 format defined by RFC 4180", true),
            new CsvFormatWrapper(CSVFormat.INFORMIX_UNLOAD, "INFORMIX_UNLOAD", "Informix Unload", "Informix UNLOAD TO file_name command", true),
            new CsvFormatWrapper(CSVFormat.INFORMIX_UNLOAD_CSV, "INFORMIX_UNLOAD_CSV", "Informix Unload CSV", "Informix UNLOAD CSV TO file_name command with escaping disabled", true)
    );

    private final String id;
    private CSVFormat inner;
    private String name;
    private String description;
    private final boolean isDefault;

    public CsvFormatWrapper(@NotNull CSVFormat inner, @NotNull String id, @NotNull String name, @Nullable String description, boolean isDefault) {
        this.description = description;
        this.inner = inner;
        this.name = name;
        this.isDefault = isDefault;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the stored format itself; CSVFormat is immutable, so a change has to go through
     * setInner.
     */
    public CSVFormat getInner() {
        return inner;
    }

    public void setInner(@NotNull CSVFormat inner) {
        checkModifiable();
        this.inner = inner;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(@NotNull String description) {
        checkModifiable();
        this.description = description;
    }

    public void setName(@NotNull String name) {
        checkModifiable();
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public String toString() {
        return name;
    }

    private void checkModifiable() {
        if (isDefault) {
            throw new IllegalStateException("Can't modify default format");
        }
    }

    /**
     * Returns the shared list itself, not a copy; List.of rejects add and remove, and the entries
     * reject their setters.
     */
    public static List<CsvFormatWrapper> getDefaultsFormats() {
        return DEFAULT_FORMATS;
    }
}
