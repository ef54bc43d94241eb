/*
 * Shows the selected grid cell in a side panel under a toolbar. Cells that report a special view
 * get a rendered image, the first page of a PDF, or a size label; any other cell opens in an
 * IntelliJ editor over its text. Each change of cell, lock, upload or session state rebuilds the
 * centre component, and every new editor releases the one before it. The editor's file type comes
 * from the user's choice or from detecting the content, and the text may be reformatted
 * automatically. setValueToCell strips that formatting again before it compares the text with the
 * cell and writes any change through a command.
 */
package com.obriro.database.execution.ui.datagrid.splitpanel;

import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.dialects.generic.dataaccess.wrappers.SqlXmlWrapper;
import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution.ui.datagrid.DataGrid;
import com.obriro.database.execution.ui.datagrid.comands.model.TrySetStringCommand;
import com.obriro.database.execution.ui.datagrid.model.DataTableCell;
import com.obriro.database.util.FileTransferUtil;
import com.google.common.net.MediaType;
import com.intellij.ide.ActivityTracker;
import com.intellij.ide.highlighter.XmlFileType;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.PlainTextFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.DocumentUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SplitPanel extends JPanel implements Disposable {
    private final Project project;
    private final DataGrid dataGrid;

    /**
     * The cell being shown; when it is null the editor shows empty text and is read-only.
     */
    private DataTableCell<?> sourceCell;

    /**
     * A type the user picked in the toolbar; while it is set it overrides detection, and it is
     * cleared on a column change, a null cell, or setShown.
     */
    private FileType selectedFileType;
    private FileType detectedFileType = PlainTextFileType.INSTANCE;
    private Editor editor;
    /**
     * Comes from the execution context and becomes true for good on session close; isReadOnly
     * combines it with locked.
     */
    private boolean readOnly;
    private boolean shown = false;
    /**
     * Set from the data source's result-editable setting, and later through setLock.
     */
    private boolean locked = false;
    /**
     * Set only by the document listener for edits made outside programmatic reformatting, and
     * reset when the view is rebuilt or the text matches the cell again.
     */
    private boolean modified = false;
    /**
     * True when the last reformat changed the text, so the editor text then differs from what the
     * cell holds.
     */
    private boolean formatted = false;
    private boolean autoFormat = true;
    /**
     * While true, the document listener ignores changes, so formatting passes do not count as user
     * edits.
     */
    private boolean onReformatCode = false;

    public SplitPanel(@NotNull Project project, @NotNull ExecutionContext context, @NotNull DataGrid dataGrid) {
        this.project = project;
        this.dataGrid = dataGrid;

        readOnly = context.isReadOnly();
        // locked stays false for data sources of any other type.
        if (dataGrid.getDataSource() instanceof GigaDataSource gigaDataSource) {
            boolean editable = gigaDataSource.getExecutionSettings().isResultEditable();
            locked = !editable;
        }

        this.setLayout(new BorderLayout());
        // The toolbar is component 0, so the centre view is always component 1, which updateEditor
        // and changeEditorType remove.
        this.add(new SplitPanelToolbar(this), BorderLayout.NORTH);
    }

    private Component createMaximizeView() {
        // A rebuilt view reflects the cell again, so earlier edits no longer count.
        modified = false;
        if (sourceCell != null && sourceCell.hasSpecialView()) {
            return createAlternativeView();
        }

        // The check comes before any editor is created, because an editor cannot be created
        // against a disposed project.
        if (project.isDisposed()) {
            return new JLabel("Project is disposed");
        }

        String text = getTextOfCell(sourceCell);
        //normalize new lines
        String docText = text.replaceAll("\\R", "\n");
        return createEditor(docText, detectedFileType).getComponent();
    }

    private @NotNull Editor createEditor(@NotNull String docText, @NotNull FileType fileType) {
        // The sentinel binary type has no editor support, so its text is shown as plain text.
        if (fileType == Binary.INSTANCE) {
            fileType = PlainTextFileType.INSTANCE;
        }
        LightVirtualFile file = new LightVirtualFile("temp", fileType, docText);
        Document document = Objects.requireNonNull(FileDocumentManager.getInstance().getDocument(file), "Document is null");

        // The previous editor is released before a new one is made, so rebuilding the view
        // repeatedly does not leak editors.
        disposeEditor();
        // The editor is a viewer when there is no cell, when the cell is not editable, or when the
        // panel is read-only or locked.
        editor = EditorFactory.getInstance().createEditor(document,
                project,
                file,
                sourceCell == null || !sourceCell.isEditable() || isReadOnly(),
                EditorKind.MAIN_EDITOR);
        ((EditorEx) editor).setFile(file);
        EditorSettings se = editor.getSettings();
        se.setLineMarkerAreaShown(false);
        se.setFoldingOutlineShown(false);
        se.setRightMarginShown(false);
        se.setWrapWhenTypingReachesRightMargin(true);
        se.setAdditionalPageAtBottom(false);
        se.setUseSoftWraps(true);
        // The reformat runs before the listener is registered, so the initial formatting does not
        // set modified.
        reformatCode();

        editor.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void documentChanged(@NotNull DocumentEvent event) {
                if (onReformatCode) {
                    return;
                }
                modified = true;
                ActivityTracker.getInstance().inc();
            }
        });
        return editor;
    }

    private void disposeEditor() {
        if (editor != null) {
            EditorFactory.getInstance().releaseEditor(editor);
            editor = null;
        }
    }

    /**
     * Callers must only reach this for a binary cell with a media type; anything else throws.
     */
    private @NotNull Component createAlternativeView() {
        if (sourceCell == null || !sourceCell.isBinary() || sourceCell.getMediaType() == null) {
            throw new IllegalStateException("Invalid cell");
        }
        // The cast assumes a binary cell holds a byte array. This label is the fallback when the
        // media type is neither an image nor a PDF, or when rendering fails.
        String labelText = "Binary data, size: " + ((byte[]) sourceCell.getCurrentValue()).length + " bytes";
        if (sourceCell.getMediaType().type().equals("image")) {
            try {
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(sourceCell.getBytes()));
                // no registered reader for this image format
                if (img == null) {
                    throw new IOException("Unsupported image format");
                }
                // The 10 px margin keeps the image inside the panel border. Before the first
                // layout the width is 0, which makes this -10, and scaling is then skipped.
                int containerWidth = getWidth() - 10;
                int containerHeight = getHeight() - 10;
                int imageWidth = img.getWidth();
                int imageHeight = img.getHeight();

                // The smaller factor fits both sides and keeps the aspect ratio. For example, with
                // a 390x290 container and a 780x290 image, wK = 0.5 and hK = 1.0, so the image
                // becomes 390x145.
                double wK = (double) containerWidth / imageWidth;
                double hK = (double) containerHeight / imageHeight;
                // Images that already fit are shown at their natural size and are never enlarged.
                if (containerWidth > 0 && containerHeight > 0 && (imageWidth > containerWidth || imageHeight > containerHeight)) {
                    Image scaledInstance;
                    if (wK < hK) {
                        scaledInstance = img.getScaledInstance(containerWidth, (int) (imageHeight * wK), Image.SCALE_SMOOTH);
                    } else {
                        scaledInstance = img.getScaledInstance((int) (imageWidth * hK), containerHeight, Image.SCALE_SMOOTH);
                    }
                    return createImageScrollPane(scaledInstance);
                }
                return createImageScrollPane(img);
            } catch (IOException e) {
                labelText = "Can not create image from binary data";
            }
        } else if (sourceCell.getMediaType() == MediaType.PDF) {
            // Only page 0 is rendered, at the default scale; try-with-resources closes the PDF
            // document even when rendering throws.
            try (PDDocument doc = Loader.loadPDF(sourceCell.getBytes())) {
                PDFRenderer pr = new PDFRenderer(doc);
                BufferedImage img = pr.renderImage(0);
                return createImageScrollPane(img);
            } catch (IOException e) {
                labelText = "Can not create pdf from binary data";
            }
        }
        return new JLabel(labelText, JLabel.CENTER);
    }

    private static @NotNull JBScrollPane createImageScrollPane(Image img) {
        ImageIcon icon = new ImageIcon(img);
        JBScrollPane scrollPane = new JBScrollPane();
        scrollPane.setViewportView(new JLabel(icon, JLabel.CENTER));
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        return scrollPane;
    }

    //for dataGrid editor -- method called when selected cell was changed
    public void changeSourceCell(@Nullable DataTableCell<?> newCell) {
        //auto refresh file type on cell change
        if (sourceCell != null && newCell != null && sourceCell.getColumnIndex() != newCell.getColumnIndex() || newCell == null) {
            // By operator precedence the condition is (column changed) || (new cell is null). A
            // chosen type therefore survives moves within one column but resets on a column change
            // or a deselect.
            selectedFileType = null;
        }
        sourceCell = newCell;

        if (sourceCell != null) {
            // With a null cell, the previous detected type is kept.
            detectedFileType = detectFileType(newCell);
        }
        // The view is rebuilt from the cell's current value, so any unsaved editor text is
        // dropped.
        updateEditor();
    }

    public void backToOriginalValue() {
        // Re-selecting the same cell rebuilds the view from its stored value, dropping edits while
        // keeping the chosen file type.
        changeSourceCell(sourceCell);
    }

    public void setValueToCell() {
        // No editor exists while an image, PDF or label view is shown, so there is nothing to
        // write.
        if (editor == null) {
            return;
        }
        String textOfCell = getTextOfCell(sourceCell);

        //normalize new lines
        textOfCell = textOfCell.replaceAll("\\R", "\n");
        try {
            String editorText = editor.getDocument().getText();
            // Turning auto-format off strips the added newlines, so the comparison and the stored
            // value use unformatted text; turning it back on reformats the editor.
            if (formatted) {
                setAutoFormat(false);
                editorText = editor.getDocument().getText();
                setAutoFormat(true);
            }
            
            if (Objects.equals(textOfCell, editorText)) {
                modified = false;
                return;
            }
            // The command is executed and then stored with the executor, so the write goes through
            // the grid's command path.
            TrySetStringCommand command = new TrySetStringCommand(sourceCell, editorText, false);
            command.execute();
            command.store();

            // Grid editing is cancelled and the cell registered as modified only when the command
            // actually changed the cell.
            if (sourceCell.isModified()) {
                dataGrid.getDataTable().cancelCellEditing();
                dataGrid.getDataTable().getModel().addModifiedCell(sourceCell);
            }
            dataGrid.getDataTable().requestFocus();
        } catch (Exception e) {
            // Any failure is reported as an error notification in the "Sql Executor" group instead
            // of propagating.
            NotificationGroupManager.getInstance().getNotificationGroup("Sql Executor")
                    .createNotification("Can not set value in cell", NotificationType.ERROR)
                    .notify(project);
        }
    }

    public void updateText() {
        changeSourceCell(sourceCell);
    }

    public DataTableCell<?> getCell() {
        return sourceCell;
    }

    public FileType getSelectedFileType() {
        return selectedFileType;
    }

    public FileType getDetectedFileType() {
        return detectedFileType;
    }

    /**
     * Precedence is binary cells first (even over the user's choice), then the selected type, then
     * SQL XML values, then non-String data as plain text, and only then content matching.
     */
    private FileType detectFileType(DataTableCell<?> cell) {
        if (cell.isBinary()) {
            return Binary.INSTANCE;
        }
        String text = getTextOfCell(cell);

        if (selectedFileType != null) {
            // The selected type is also written to the field, so isAutoFormatAllowed and the
            // toolbar see it.
            detectedFileType = selectedFileType;
            return selectedFileType;
        }
        if (cell.getCurrentValue() instanceof SqlXmlWrapper) {
            return XmlFileType.INSTANCE;
        }
        if (cell.getDataClass() != String.class) { //all non string would be detected as plain text
            return PlainTextFileType.INSTANCE;
        }

        // Each pattern's matches are counted. A strict majority wins; otherwise JSON wins over XML
        // when present. For example, 1 HTML match and 1 bracket gives no majority, but jsonCount >
        // 0, so JSON is chosen.
        Pattern html = Pattern.compile("<!DOCTYPE|<html|a href|<head>|</p>|</a>|</head>|</html>|<meta", Pattern.CASE_INSENSITIVE);
        // Without MULTILINE, ^ anchors only at the start of the text, so xmlCount is 0 or 1.
        Pattern xml = Pattern.compile("^<\\?xml", Pattern.CASE_INSENSITIVE);
        Pattern json = Pattern.compile("[{\\[\\]}]", Pattern.CASE_INSENSITIVE);

        Matcher htmlMatcher = html.matcher(text);
        Matcher xmlMatcher = xml.matcher(text);
        Matcher jsonMatcher = json.matcher(text);

        long htmlCount = htmlMatcher.results().count();
        long xmlCount = xmlMatcher.results().count();
        long jsonCount = jsonMatcher.results().count();

        FileType[] allTypes = FileTypeManager.getInstance().getRegisteredFileTypes();
        // Types are found by name among the registered types; each lookup yields null when no type
        // of that name is registered.
        FileType jsonFileType = Arrays.stream(allTypes).filter(t -> t.getName().equals("JSON")).findAny().orElse(null);
        FileType htmlFileType = Arrays.stream(allTypes).filter(t -> t.getName().equals("HTML")).findAny().orElse(null);
        FileType xmlFileType = Arrays.stream(allTypes).filter(t -> t.getName().equals("XML")).findAny().orElse(null);

        // This local shadows the field; the caller assigns the result.
        FileType detectedFileType = PlainTextFileType.INSTANCE;
        if (htmlCount > xmlCount && htmlCount > jsonCount) {
            detectedFileType = htmlFileType;
        } else if (xmlCount > jsonCount && xmlCount > htmlCount) {
            detectedFileType = xmlFileType;
        } else if (jsonCount > htmlCount && jsonCount > xmlCount) {
            detectedFileType = jsonFileType;
        } else if (jsonCount > 0) {
            detectedFileType = jsonFileType;
        } else if (xmlCount > 0) {
            detectedFileType = xmlFileType;
        }
        return detectedFileType;
    }

    public void onFileTypeSelected(FileType fileType) {
        selectedFileType = fileType;
        changeEditorType();
    }

    private void changeEditorType() {
        // Formatting is stripped with the listener suppressed, so the new editor starts from
        // unformatted text and is reformatted for the new type.
        onReformatCode = true;
        try {
            if (autoFormat && formatted) {
                clearFormating();
            }
        } finally {
            onReformatCode = false;
        }
        // The current editor text is carried over, so edits survive a change of type and modified
        // is left as it was.
        String currentText = editor.getDocument().getText();
        editor = createEditor(currentText, selectedFileType);
        this.remove(1);
        this.add(editor.getComponent(), BorderLayout.CENTER);
    }

    private static String getTextOfCell(DataTableCell<?> cell) {
        // Null cells and null values give an empty string, so getText is only called on cells that
        // have a value.
        return cell != null && cell.getCurrentValue() != null ? cell.getText() : "";
    }

    public void saveToFile(@NotNull File file) {
        FileTransferUtil.saveToFile(project, sourceCell, file);
    }

    public void uploadFile(VirtualFile virtualFile) {
        FileTransferUtil.uploadFile(project, sourceCell, virtualFile);
        // The view is rebuilt to show the uploaded content.
        updateEditor();
    }

    public void onSessionClose() {
        // After a session closes, the panel stays read-only and the rebuilt editor becomes a
        // viewer.
        readOnly = true;
        updateEditor();
    }

    public boolean isReadOnly() {
        return readOnly || locked;
    }

    public boolean hasChanges() {
        return modified;
    }

    public void setLock(boolean locked) {
        this.locked = locked;
        updateEditor();
    }

    void updateEditor() {
        // Only the centre view is removed; the toolbar at index 0 stays.
        if (this.getComponentCount() > 1) {
            this.remove(1);
        }
        this.add(createMaximizeView(), BorderLayout.CENTER);
        // validate lays out the new child immediately, because adding a component alone does not.
        this.validate();
    }

    public boolean isAutoFormat() {
        return autoFormat;
    }

    public void setAutoFormat(boolean autoFormat) {
        // The listener is suppressed, so switching auto-format on or off never marks the panel as
        // modified.
        onReformatCode = true;
        try {
            this.autoFormat = autoFormat;
            if (autoFormat) {
                reformatCode();
            } else {
                // Formatting is stripped only when the last reformat actually changed the text.
                if (formatted) {
                    clearFormating();
                }
            }
        } finally {
            onReformatCode = false;
        }
    }

    private void reformatCode() {
        // Nothing is formatted for plain text or binary types, or while auto-format is off.
        if (!isAutoFormatAllowed() || !autoFormat) {
            return;
        }
        PsiFile beforeFormat = PsiManager.getInstance(project).findFile(editor.getVirtualFile());
        if (beforeFormat == null) {
            return;
        }
        String beforeFormatText = beforeFormat.getText();
        // PSI may only be changed inside a write command. formatted is true only when the
        // reformatted text differs from the text before.
        WriteCommandAction.runWriteCommandAction(project, () -> {
            PsiElement reformat = CodeStyleManager.getInstance(project).reformat(beforeFormat);
            formatted = !beforeFormatText.equals(reformat.getText());
        });
    }

    private void clearFormating() {
        PsiFile psiFile = PsiManager.getInstance(project).findFile(editor.getVirtualFile());
        if (psiFile != null) {
            DocumentUtil.writeInRunUndoTransparentAction(() -> {
                // Every whitespace element that contains a newline is deleted, while spaces inside
                // a line stay. For example, {\n  "a": 1\n} becomes {"a": 1}. The change is
                // undo-transparent.
                PsiTreeUtil.collectElementsOfType(psiFile, PsiWhiteSpace.class).stream()
                        .filter(ws -> ws.getText().contains("\n"))
                        .forEach(PsiElement::delete);
            });
            formatted = false;
        }
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean value) {
        this.shown = value;
        // Each show or hide drops the user's file-type choice, so detection applies again.
        this.selectedFileType = null;
    }

    public boolean isAutoFormatAllowed() {
        // A chosen type takes precedence; only plain text blocks formatting then, while detection
        // also excludes binary.
        if (selectedFileType != null) {
            return selectedFileType != PlainTextFileType.INSTANCE;
        } else {
            return detectedFileType != PlainTextFileType.INSTANCE && detectedFileType != Binary.INSTANCE;
        }
    }

    @Override
    public void dispose() {
        // Releasing the editor here frees the EditorFactory editor when the panel is disposed.
        disposeEditor();
    }

    //fake file type for binary data
    private static class Binary implements FileType {
        /**
         * A sentinel compared by identity in createEditor, detectFileType and isAutoFormatAllowed.
         */
        public static FileType INSTANCE = new Binary();

        @Override
        public @NonNls @NotNull String getName() {
            return "Binary";
        }

        @Override
        public @NlsContexts.Label @NotNull String getDescription() {
            return "";
        }

        @Override
        public @NotNull String getDefaultExtension() {
            return ".bin";
        }

        @Override
        public Icon getIcon() {
            return null;
        }

        @Override
        public boolean isBinary() {
            return true;
        }
    }
}
