// Stand-in for the IntelliJ Platform's FileDocumentManager: one Document per file, saved back to the file.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.WeakHashMap;

public class FileDocumentManager {
    private static final FileDocumentManager INSTANCE = new FileDocumentManager();
    private final Map<VirtualFile, Document> documents = new WeakHashMap<>();

    public static FileDocumentManager getInstance() {
        return INSTANCE;
    }

    public synchronized Document getDocument(VirtualFile file) {
        if (file.isDirectory()) return null;
        return documents.computeIfAbsent(file, f -> {
            try {
                CharSequence text = f instanceof LightVirtualFile l ? l.getContent() : new String(f.contentsToByteArray(), StandardCharsets.UTF_8);
                return EditorFactory.getInstance().createDocument(text);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    public synchronized VirtualFile getFile(Document document) {
        return documents.entrySet().stream().filter(e -> e.getValue() == document).map(Map.Entry::getKey).findFirst().orElse(null);
    }

    /** Writes the document's text to its file (an in-memory file keeps it as its content). */
    public void saveDocument(Document document) {
        VirtualFile file = getFile(document);
        if (file instanceof LightVirtualFile l) {
            l.setContent(this, document.getText(), true);
        } else if (file != null) {
            try {
                Files.writeString(file.toNioPath(), document.getText());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public void saveAllDocuments() {
        for (Document d : documents.values().toArray(new Document[0])) saveDocument(d);
    }
}
