/*
 * Reads a JSON file into BSON documents for import. It also returns a short text preview of the
 * file and offers no settings. getDocuments builds a Jackson mapper whose Document deserializer is
 * BsonDocumentDeserializer. It first reads the file as one object and, if that fails, reads it
 * again as an array of objects.
 */
package com.obriro.database.execution.ui.mongo.exportimport;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.obriro.database.execution.ui.datagrid.importexport.ExportImportConfigListener;
import com.obriro.database.execution.ui.datagrid.importexport.ExportImportException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.bson.Document;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MongoJsonImporter implements MongoDataImporter {

    /**
     * The preview is capped by character count, not by bytes or lines.
     */
    private static final int PREVIEW_LIMIT = 10_000;

    @Override
    public @NotNull String getName() {
        return "JSON";
    }

    @Override
    public @NotNull JComponent getConfigComponent(@NotNull Project project, @NotNull ExportImportConfigListener listener) {
        // An empty label, because this importer has no options to configure.
        return new JLabel();
    }

    @Override
    public @NotNull List<Document> getDocuments(@NotNull VirtualFile file, @Nullable Map<String, Object> params) throws ExportImportException {
        try {
            // A new mapper is built on each call, so every call registers the Document
            // deserializer afresh.
            ObjectMapper objectMapper = new ObjectMapper();
            SimpleModule bsonModule = new SimpleModule();
            bsonModule.addDeserializer(Document.class, new BsonDocumentDeserializer());
            objectMapper.registerModule(bsonModule);
            try {
                // A top-level object gives a one-element list. Any failure here, parse errors
                // included, falls through to the array attempt.
                Document value = objectMapper.readValue(file.getInputStream(), Document.class);
                return List.of(value);
            } catch (Exception e) {
                // Not a single document, try reading the file as an array of documents
                Document[] arr = objectMapper.readValue(file.getInputStream(), Document[].class);
                // Errors from this array attempt are not caught by the inner handler, so they
                // reach the outer catch blocks.
                return Arrays.stream(arr).toList();
            }
        } catch (IOException e) {
            // Jackson parse errors are IOException subtypes, so JSON that is neither an object nor
            // an array gets this prefixed message.
            throw new ExportImportException("Can not parse file to json: %s".formatted(e.getMessage()));
        } catch (Exception e) {
            throw new ExportImportException(e.getMessage());
        }
    }

    @Override
    public @Nullable String getPreview(@NotNull VirtualFile file) {
        StringBuilder stringBuilder = new StringBuilder();
        // Reads the file at its local path one char at a time, using the platform default charset.
        // Any failure gives null instead of a partial preview.
        try (FileReader fileReader = new FileReader(file.getPath())) {
            int i;
            int limit = 0;
            while((i = fileReader.read()) != -1) {
                // The limit is checked after a char is read, so at most 10,000 chars are kept and
                // the 10,001st read is dropped.
                if (limit >= PREVIEW_LIMIT)
                    break;
                stringBuilder.append((char) i);
                limit++;
            }
        } catch (Exception e) {
            return null;
        }
        return stringBuilder.toString();
    }

    @Override
    public String toString() {
        return getName();
    }
}
