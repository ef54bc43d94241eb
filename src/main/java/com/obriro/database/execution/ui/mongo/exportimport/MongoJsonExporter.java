/*
 * Turns a list of BSON documents into one indented JSON array string and uses that same text as
 * its preview, with no settings to configure. For two documents the output is "[", then each
 * document on a new line followed by a comma, with the last comma removed before the closing
 * "\n]".
 */
package com.obriro.database.execution.ui.mongo.exportimport;

import com.obriro.database.execution.ui.datagrid.importexport.ExportImportConfigListener;
import com.obriro.database.execution.ui.datagrid.importexport.ExportImportException;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.impl.DetectedByContentFileType;
import com.intellij.openapi.project.Project;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MongoJsonExporter implements MongoDataExporter {

    @Override
    public @NotNull String getName() {
        return "JSON";
    }

    @Override
    public @NotNull JComponent getConfigComponent(@NotNull Project project, @NotNull ExportImportConfigListener listener) {
        // An empty label offers no settings, so the listener is never called.
        return new JLabel();
    }

    @Override
    public @NotNull Object doExport(@NotNull List<Document> documents, @Nullable Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        JsonWriterSettings settings = JsonWriterSettings.builder().indent(true).build();
        // An empty list gives "[\n]", since nothing is appended and nothing is deleted.
        sb.append("[");
        documents.forEach(doc -> {
            sb.append("\n");
            sb.append(doc.toJson(settings));
            sb.append(",");
        });
        // drop the trailing comma
        if (!documents.isEmpty()) {
            // Only the last comma is removed, because each document is followed by one.
            sb.delete(sb.length() - 1, sb.length());
        }
        sb.append("\n]");
        return sb.toString();
    }

    @Override
    public @Nullable String getPreview(@NotNull List<Document> documents) throws ExportImportException {
        // The cast holds because doExport always builds a String, and the parameters are null.
        return (String) doExport(documents, null);
    }

    @NotNull
    @Override
    public FileType getPreviewFileType() {
        FileType[] allTypes = FileTypeManager.getInstance().getRegisteredFileTypes();
        // Uses any registered type named JSON, falling back to detection by content when none is
        // registered.
        return Arrays.stream(allTypes).filter(t -> t.getName().equals("JSON")).findAny().orElse(DetectedByContentFileType.INSTANCE);
    }

    @Override
    public String toString() {
        // Combo boxes render items with toString, so this shows the format name.
        return getName();
    }

}
