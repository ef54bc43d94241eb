/*
 * Settings state holding custom CSV formats by id, data format settings by owner id, and the last
 * selected CSV format. A CSV format's id also keys its data format entry. Deleting a CSV format
 * therefore removes both, and updating one re-registers its data format under the new value's id.
 * The annotations tell the platform's XML serializer to write the maps as tags and the last
 * selection as an attribute.
 */
package com.obriro.database.execution.ui.datagrid.importexport;

import com.obriro.database.execution.ui.datagrid.importexport.csv.CsvFormatPersistent;
import com.obriro.database.execution.ui.datagrid.importexport.csv.CsvFormatWrapper;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.XMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DatabaseExportImportSettingsState {

    @XMap()
    @Tag("csv-formats")
    private final Map<String, CsvFormatPersistent> csvFormats = new HashMap<>();

    @XMap()
    @Tag("data-formats")
    private final Map<String, ExportImportDataFormatSettings> dataFormats = new HashMap<>();

    @Attribute
    private String lastSelectedCsvFormat;

    public void addDataFormat(@NotNull String ownerId, @NotNull ExportImportDataFormatSettings newSettings) {
        // An existing entry for the same owner is replaced.
        dataFormats.put(ownerId, newSettings);
    }

    public List<ExportImportDataFormatSettings> getDataFormats() {
        // Returns a snapshot list in HashMap order, so the order is unspecified.
        return dataFormats.values().stream().toList();
    }

    public @Nullable ExportImportDataFormatSettings findDataFormatByOwner(@NotNull String ownerId) {
        return dataFormats.get(ownerId);
    }

    public void deleteDataFormat(@NotNull String ownerId) {
        dataFormats.remove(ownerId);
    }

    public void addCsvFormat(@NotNull CsvFormatWrapper wrapper) {
        // Stored as a CsvFormatPersistent built from the wrapper; a format with an existing id
        // replaces the old one.
        csvFormats.put(wrapper.getId(), new CsvFormatPersistent(wrapper));
    }

    public List<CsvFormatWrapper> getCustomCsvFormats() {
        return csvFormats.values().stream().map(CsvFormatPersistent::toWrapper).toList();
    }

    public void deleteCsvFormat(@NotNull CsvFormatWrapper wrapper) {
        csvFormats.remove(wrapper.getId());
        // Also drops the data format settings owned by the same id.
        dataFormats.remove(wrapper.getId());
    }

    public void updateCsvFormat(@NotNull CsvFormatWrapper newValue) {
        String formatId = newValue.getId();
        CsvFormatPersistent persistent = csvFormats.get(formatId);
        if (persistent == null) {
            // Updating an unknown id fails instead of adding a new format.
            throw new IllegalArgumentException("Format with id = '" + formatId + "' not found");
        }
        // Looked up by the stored format's id before update() runs, so the entry is found under
        // the id it had before this call.
        ExportImportDataFormatSettings dataFormatByOwner = findDataFormatByOwner(persistent.getId());
        if (dataFormatByOwner != null) {
            deleteDataFormat(formatId);
            addDataFormat(newValue.getId(), dataFormatByOwner);
        }
        // Runs after the data format move, so persistent.getId() above still returned the stored
        // id.
        persistent.update(newValue);
    }

    public String getLastSelectedCsvFormat() {
        return lastSelectedCsvFormat;
    }

    public void setLastSelectedCsvFormat(@Nullable String lastSelectedCsvFormat) {
        this.lastSelectedCsvFormat = lastSelectedCsvFormat;
    }
}
