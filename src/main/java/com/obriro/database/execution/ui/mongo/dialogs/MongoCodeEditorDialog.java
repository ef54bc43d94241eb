/*
 * Modal dialog for editing the source of a BSON Code value in a full IntelliJ editor, highlighted
 * as JavaScript when that language is available. The edited text comes back as a new Code object
 * through getValue, and the editor created in the constructor is released when the dialog is
 * disposed.
 */
package com.obriro.database.execution.ui.mongo.dialogs;

import com.obriro.database.execution.ui.mongo.model.intefaces.SpecialEditorValueProducer;
import com.obriro.database.execution.ui.mongo.model.values.MongoCodeTreeNodeValue;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.PlainTextFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import java.awt.Toolkit;

import javax.swing.JComponent;

import org.bson.types.Code;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MongoCodeEditorDialog extends DialogWrapper implements SpecialEditorValueProducer {
    private final Editor editor;

    public MongoCodeEditorDialog(@NotNull Project project, @NotNull MongoCodeTreeNodeValue value) {
        super(project);

        // IntelliJ documents accept only \n line breaks, so every line separator matched by \R in
        // the stored code is normalized before the document is created.
        String docText = value.getCurrentValue()
            .getCode()
            .replaceAll("\\R", "\n");

        Document document = EditorFactory.getInstance().createDocument(docText);
        FileType fileType = getFileType();

        // The final false makes the editor editable rather than a read-only viewer.
        this.editor = EditorFactory.getInstance().createEditor(document, project, fileType, false);
        EditorSettings se = this.editor.getSettings();
        se.setLineMarkerAreaShown(false);
        se.setFoldingOutlineShown(true);
        se.setRightMarginShown(false);
        se.setWrapWhenTypingReachesRightMargin(false);
        se.setAdditionalPageAtBottom(false);
        se.setUseSoftWraps(false);

        setTitle("Edit Code");
        setModal(true);
        // Both width and height are 40% of the screen width, giving a square window; on a
        // 1920-pixel-wide screen that is 768 by 768.
        setSize((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() * 0.4), (int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() * 0.4));

        init();
    }

    private @NotNull FileType getFileType() {
        Language javaScript = Language.findLanguageByID("JavaScript");
        // Falls back to plain text when no JavaScript language or file type is registered, so the
        // dialog still opens, just without highlighting.
        if (javaScript == null) return PlainTextFileType.INSTANCE;

        LanguageFileType fileType = FileTypeManager.getInstance().findFileTypeByLanguage(javaScript);
        return fileType == null ? PlainTextFileType.INSTANCE : fileType;
    }

    @Override
    protected @Nullable JComponent createCenterPanel() {
        return this.editor.getComponent();
    }

    @Override
    public @NotNull Object getValue() {
        return new Code(this.editor.getDocument().getText());
    }

    @Override
    protected void dispose() {
        // Editors from EditorFactory must be released explicitly, and this happens before the
        // dialog's own disposal.
        if (editor != null) EditorFactory.getInstance().releaseEditor(this.editor);
        super.dispose();
    }
}
