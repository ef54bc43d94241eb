/*
 * Turns grid rows into CSV text with Apache Commons CSV, and also builds a preview of the same
 * output with one line per row. The format comes from the export params first, then from the
 * config component that getConfigComponent last built, then from CSVFormat.DEFAULT. Unless the
 * format skips the header record, column names are added as a header line. Each cell is turned
 * into text by its column's converter, and any failure is logged and rethrown as
 * ExportImportException.
 */
package com.obriro.database.execution.ui.datagrid.importexport.csv;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;
import com.obriro.database.execution.ui.datagrid.importexport.AdvancedExportImportSettings;
import com.obriro.database.execution.ui.datagrid.importexport.DataExporter;
import com.obriro.database.execution.ui.datagrid.importexport.ExportImportConfigListener;
import com.obriro.database.execution.ui.datagrid.importexport.ExportImportException;
import com.obriro.database.execution2.ColumnMetaData;
import com.intellij.database.Dbms;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.impl.DetectedByContentFileType;
import com.intellij.openapi.project.Project;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CsvExporter implements DataExporter {
    /**
     * Key in the params map under which a caller may pass a ready CSVFormat; a value of any other
     * type is ignored and the next source is tried.
     */
    public static final String CSV_FORMAT = "CSV_FORMAT";
    private static final Logger LOG = Logger.getInstance(CsvExporter.class);
    /**
     * Set by getConfigComponent and replaced on each call; until then doExport falls back to the
     * default format and getAdvancedSettings returns null.
     */
    private CsvConfigComponent configComponent;

    @Override
    public @NotNull String getName() {
        return "CSV";
    }

    @Override
    public @NotNull JComponent getConfigComponent(@NotNull Project project, @Nullable ColumnMetaData[] columnsMetaData,
                                                  @Nullable ExportImportConfigListener configListener) {
        return this.configComponent = new CsvConfigComponent(project, configListener);
    }

    @Override
    public @NotNull Object doExport(@NotNull List<Object[]> data, @NotNull Dbms dbms,
                                    @NotNull ColumnMetaData[] columnsMetaData, @Nullable Map<String, Object> params)
            throws ExportImportException {
        return doExport(data, columnsMetaData, params, false);
    }

    public @NotNull Object doExport(@NotNull List<Object[]> data, @NotNull ColumnMetaData[] columnsMetaData,
                                    @Nullable Map<String, Object> params, boolean preview)
            throws ExportImportException {

        CSVFormat selectedFormat = null;
        if (params != null) {
            Object param = params.get(CSV_FORMAT);
            if (param instanceof CSVFormat f) {
                selectedFormat = f;
            }
        }
        if (selectedFormat == null && configComponent != null) {
            selectedFormat = configComponent.getSelectedFormat();
        }
        if (selectedFormat == null) selectedFormat = CSVFormat.DEFAULT;
        // With skipHeaderRecord false, the header is set from the column names, and CSVPrinter
        // writes it when it is constructed, before any record.
        selectedFormat = addHeaderRow(columnsMetaData, selectedFormat);

        StringWriter sw = new StringWriter();
        try {
            CSVPrinter printer = new CSVPrinter(sw, selectedFormat);
            for (Object[] row : data) {
                String[] record = new String[row.length];
                for (int colIndex = 0; colIndex < row.length; colIndex++) {
                    Object value = row[colIndex];
                    // Columns are matched by position, so columnsMetaData needs at least
                    // row.length entries; an index error is caught below and rethrown as
                    // ExportImportException.
                    ColumnMetaData meta = columnsMetaData[colIndex];
                    String stringValue = getStringValue(value, meta);

                    // \R matches any line break, with a CRLF pair counted as one, so "a\r\nb"
                    // becomes "a↩b" and each record stays on one preview line; null values are
                    // left for the printer.
                    if (preview && stringValue != null)
                        stringValue = stringValue.replaceAll("\\R", "↩");
                    record[colIndex] = stringValue;
                }
                // The cast passes the array as the varargs array itself, so each string becomes
                // its own field instead of the whole array becoming one field.
                printer.printRecord((Object[]) record);
            }
        } catch (Exception e) {
            LOG.warn("Error exporting to CSV", e);
            throw new ExportImportException(e.getMessage(), e);
        }
        return sw.toString();
    }

    @Override
    public @Nullable String getPreview(@NotNull List<Object[]> data, @NotNull Dbms dbms,
                                       @NotNull ColumnMetaData[] columnsMetaData) throws ExportImportException {
        // Passing no params means the format comes from the config component or the default, and
        // the cast holds because doExport returns sw.toString().
        return (String) doExport(data, columnsMetaData, null, true);
    }

    /**
     * Null never reaches the converter: it comes back as null, so the printer writes it according
     * to the format's null setting. The unchecked cast relies on the column's converter accepting
     * the runtime type of the cell value.
     */
    private <T> String getStringValue(T value, ColumnMetaData columnMetaData) throws DataConversionException {
        if (value == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        DataConverter<T> converter = (DataConverter<T>) columnMetaData.getConverter();
        return converter.toString(value);
    }

    /**
     * Builds a changed copy and leaves the passed format as it is; for columns id and name, the
     * output starts with the line id,name.
     */
    private CSVFormat addHeaderRow(@NotNull ColumnMetaData[] columnsMetaData, CSVFormat selectedFormat) {
        if (!selectedFormat.getSkipHeaderRecord()) {
            CSVFormat.Builder builder = CSVFormat.Builder.create(selectedFormat);
            builder.setHeader(Arrays.stream(columnsMetaData)
                    .map(ColumnMetaData::getColumnName)
                    .toArray(String[]::new));
            selectedFormat = builder.get();
        }
        return selectedFormat;
    }

    @Override
    public @NotNull FileType getPreviewFileType() {
        FileType[] allTypes = FileTypeManager.getInstance().getRegisteredFileTypes();
        return Arrays.stream(allTypes)
                .filter(t -> t.getName().equals("JSON")).findAny().orElse(DetectedByContentFileType.INSTANCE);
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public @Nullable AdvancedExportImportSettings getAdvancedSettings() {
        return configComponent == null ? null : configComponent.getAdvancedSettings();
    }
}
