/*
 * Reads CSV files into rows of strings for the data grid import. getIterator opens a VirtualFile
 * with a FileReader and parses it with an Apache Commons CSV format chosen by getCsvFormat. It
 * returns a lazy iterator that closes the parser once the rows run out. getPreview reuses that
 * iterator for at most ten rows and may prepend generated column names. The format depends on
 * configComponent, which exists only after getConfigComponent has been called; before that, params
 * or the default format decide.
 */
package com.obriro.database.execution.ui.datagrid.importexport.csv;

import com.obriro.database.execution.ui.datagrid.importexport.AdvancedExportImportSettings;
import com.obriro.database.execution.ui.datagrid.importexport.DataImporter;
import com.obriro.database.execution.ui.datagrid.importexport.ExportImportConfigListener;
import com.obriro.database.execution.ui.datagrid.importexport.ExportImportException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CsvImporter implements DataImporter {

    /**
     * Key under which callers may pass a CSVFormat in the params map; a value of any other type
     * under this key is ignored.
     */
    public static final String CSV_FORMAT = "CSV_FORMAT";

    /**
     * Set by getConfigComponent and replaced on each call; it is null until then, so getCsvFormat
     * and getAdvancedSettings fall back until the UI has been built.
     */
    private CsvConfigComponent configComponent;

    @Override
    public @NotNull String getName() {
        return "CSV";
    }

    @Override
    public @NotNull JComponent getConfigComponent(@NotNull Project project, @Nullable ExportImportConfigListener configListener) {
        configComponent = new CsvConfigComponent(project, configListener);
        return configComponent;
    }

    @Override
    public @NotNull Iterator<String[]> getIterator(@NotNull Object source, @Nullable Map<String, Object> params) throws ExportImportException {

        // Only VirtualFile sources are read; any other type reaches the unsupported-source
        // exception below.
        if (source instanceof VirtualFile file) {
            try {
                Path canonicalPath = file.toNioPath();
                CSVFormat selectedFormat = getCsvFormat(params);
                // The reader is handed to the parser and is closed with it, either by the iterator
                // once exhausted or by an explicit close on the iterator.
                Reader in = new FileReader(canonicalPath.toFile());
                CSVParser parser = CSVParser.builder().setFormat(selectedFormat).setReader(in).get();

                // Rows are parsed lazily as the caller iterates, so the file stays open until
                // hasNext reports no more rows or the iterator is closed.
                return new StringArrayIterator(parser.iterator(), parser);

            } catch (IOException e) {
                throw new ExportImportException("Error reading file", e);
            }
        }

        throw new ExportImportException("Unsupported source type", null);
    }

    @Override
    public @NotNull String[][] doImport(@NotNull Object source, @Nullable Map<String, Object> params) throws ExportImportException {

        // Always throws; imports must go through getIterator, which streams rows one at a time.
        throw new ExportImportException("Not implemented, use getIterator() Method", null);
    }

    @Override
    public @Nullable String[][] getPreview(@NotNull Object source) {

        try {
            // Null params mean the format comes from the config component or the default.
            var iterator = getIterator(source, null);
            int PREVIEW_LINES = 10;
            List<String[]> recordsList = new ArrayList<>();

            // Parse the first PREVIEW_LINES records for the preview
            int parsedRecords = 0;
            while (iterator.hasNext() && parsedRecords < PREVIEW_LINES) {
                var row = iterator.next();
                recordsList.add(row);
                parsedRecords++;
            }
            // Needed when the file has more than ten rows and iteration stopped early; if the file
            // ran out first, hasNext has already closed the parser.
            if (iterator instanceof AutoCloseable closeable) {
                closeable.close();
            }

            // An empty file, or any exception thrown above, yields null instead of a preview.
            if (recordsList.isEmpty()) return null;

            // Does CSV contain headers?
            var selectedFormat = getCsvFormat(null);
            if (selectedFormat.getSkipHeaderRecord()) {
                // Generated names are sized by the first row, e.g. a row of 3 values gives Column
                // 1, Column 2, Column 3, so the preview still starts with a header row when the
                // format skips the file's own header.
                recordsList.addFirst(createHeader(recordsList.getFirst().length));
            }

            return recordsList.toArray(new String[0][]);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public @Nullable AdvancedExportImportSettings getAdvancedSettings() {
        return configComponent == null ? null : configComponent.getAdvancedSettings();
    }

    /**
     * Resolves the format in order: a CSVFormat under CSV_FORMAT in params, then the config
     * component's selection, then CSVFormat.DEFAULT, so the result is never null.
     */
    public @NotNull CSVFormat getCsvFormat(@Nullable Map<String, Object> params) {

        @Nullable CSVFormat selectedFormat = null;
        if (params != null) {
            var param = params.get(CSV_FORMAT);
            if (param instanceof CSVFormat csvFormat) {
                selectedFormat = csvFormat;
            }
        }

        // Selected format in config component?
        if (selectedFormat == null && configComponent != null) {
            selectedFormat = configComponent.getSelectedFormat();
        }

        // Fallback to default format
        if (selectedFormat == null) {
            selectedFormat = CSVFormat.DEFAULT;
        }

        return selectedFormat;
    }

    private String[] createHeader(int columnsCount) {

        var header = new String[columnsCount];
        for (int i = 0; i < columnsCount; i++) {
            header[i] = "Column " + (i + 1);
        }
        return header;
    }

    @Override
    public String toString() {
        return this.getName();
    }

    /**
     * Adapts CSVRecord iteration to String arrays and owns the parser, closing it when iteration
     * ends, so a caller that reads to the end need not close it.
     */
    private record StringArrayIterator(Iterator<CSVRecord> inner, CSVParser parser) implements Iterator<String[]>, AutoCloseable {

        @Override
        public boolean hasNext() {
            boolean hasNext = inner.hasNext();
            // Exhaustion triggers the close; a failure while closing is swallowed because no more
            // rows will be read.
            if (!hasNext) {
                try {
                    close();
                } catch (IOException ignored) {
                    // Nothing more to read
                }
            }
            return hasNext;
        }

        @Override
        public void close() throws IOException {
            parser.close();
        }

        @Override
        public String[] next() {

            var next = inner.next();
            // Copies the record's field values in order into a new array, so each row's length
            // equals that line's field count, which can differ between lines.
            return next.stream().toArray(String[]::new);
        }
    }
}
