/*
 * Shows a modal dialog that imports documents from a file into one Mongo collection. The left pane
 * holds an importer combo box. Picking an importer swaps in its config component and rebuilds the
 * read-only preview on the right. Config changes and picking another file also rebuild the preview
 * through onConfigChanged, which releases the old preview editor before making a new one. The
 * Import action asks the selected importer for documents, sends them to MongoService under the
 * collection's schema, writes a summary to the session console and shows a result dialog. The
 * single live preview editor is released on every rebuild and again on dispose.
 */
package com.obriro.database.execution.ui.mongo.exportimport;

import com.obriro.database.execution.ui.datagrid.importexport.ExportImportConfigListener;
import com.obriro.database.execution.ui.datagrid.importexport.ExportImportException;
import com.obriro.database.execution.ui.results.SessionResultPanel;
import com.obriro.database.execution.ui.results.SimpleConsole;
import com.obriro.database.execution.ui.service.DatabaseServiceContributor;
import com.obriro.database.execution.ui.session.SessionContext;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.execution2.mongo.MongoCollectionImportResult;
import com.obriro.database.execution2.mongo.MongoService;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicSchema;
import com.obriro.database.util.ui.DialogUtil;
import com.intellij.execution.services.ServiceViewManager;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.impl.DetectedByContentFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.JBSplitter;
import com.intellij.util.ui.FormBuilder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MongoImportDialog extends DialogWrapper implements ExportImportConfigListener {

    /**
     * Static items of the importer combo box, shared by every dialog instance; the first entry is
     * preselected when the left panel is built.
     */
    private final static MongoDataImporter[] importers = new MongoDataImporter[]{new MongoJsonImporter()};

    private final Project project;

    private final DatabaseSession session;

    private final BasicElement dbItem;

    /**
     * Read once per dialog; it sets both the dialog size and the left panel's preferred height.
     */
    private final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

    private final JBSplitter splitter;

    private final JPanel editorPanel;

    private VirtualFile virtualFile;
    /**
     * Null until the combo box listener runs; onConfigChanged and importData dereference it, so
     * they rely on the preselection made in createImportToComboBox.
     */
    private MongoDataImporter selectedImporter;
    /**
     * The one preview editor the dialog owns; it must go through releasePreviewEditor before it is
     * replaced and when the dialog is disposed.
     */
    private Editor previewEditor;

    public MongoImportDialog(@NotNull Project project, @NotNull DatabaseSession session, @NotNull BasicElement element, @NotNull VirtualFile file) {
        super(project);
        this.project = project;
        this.session = session;
        this.virtualFile = file;
        // Synchronous, non-recursive refresh, so the first preview reads the file's current
        // content on disk.
        this.virtualFile.refresh(false, false);
        this.splitter = new JBSplitter();
        this.dbItem = element;
        this.editorPanel = new JPanel(new BorderLayout());

        // Dividing before multiplying means a 1920x1080 screen gives 1920 / 3 = 640, times 2 =
        // 1280 wide, and 1080 - 300 = 780 high.
        var dialogHeight = screenSize.height - 300;
        var dialogWidth = screenSize.width / 3 * 2;
        setSize(dialogWidth, dialogHeight);
        setTitle("Import Data to Collection");
        setCancelButtonText("Close");
        setModal(true);

        // Must run after every field is assigned, because it calls createCenterPanel, which reads
        // splitter, dbItem and editorPanel.
        init();
    }

    @Override
    protected @Nullable JComponent createCenterPanel() {
        splitter.setFirstComponent(createLeftPanel());
        splitter.setSecondComponent(createPreviewPanel());
        // Gives the preview side most of the width at first; the left panel's own size limits are
        // set in createLeftPanel.
        splitter.setProportion(0.1f);
        return splitter;
    }

    private @NotNull JComponent createPreviewPanel() {
        JPanel previewPanel = new JPanel(new BorderLayout());
        JLabel jLabel = new JLabel("Target collection: %s".formatted(dbItem.getDisplayName()));
        jLabel.setBorder((BorderFactory.createEmptyBorder(0, 0, 15, 0)));
        previewPanel.add(jLabel, BorderLayout.NORTH);
        // editorPanel starts empty here and is filled by onConfigChanged, which runs when the
        // first importer is selected.
        previewPanel.add(editorPanel);
        return previewPanel;
    }

    private @NotNull JPanel createImportToComboBox(JPanel configPanel) {
        JComboBox<MongoDataImporter> importersComboBox = new ComboBox<>(importers);
        var importFormat = FormBuilder.createFormBuilder()
                .addLabeledComponent("Import from", importersComboBox)
                .addSeparator()
                .getPanel();
        importFormat.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        // The listener is registered before the preselection below, so that selection already
        // fills configPanel and builds the first preview.
        importersComboBox.addActionListener(e -> {
            Object selectedItem = importersComboBox.getSelectedItem();
            if (selectedItem instanceof MongoDataImporter selected) {
                this.selectedImporter = selected;
                configPanel.removeAll();
                // The dialog passes itself as the listener, so edits in the importer's config
                // component call back into onConfigChanged.
                configPanel.add(selectedImporter.getConfigComponent(project, this), BorderLayout.WEST);
                onConfigChanged(null);
            }
        });
        // setSelectedItem runs the action listener above even if this item is already the model's
        // selection, so the dialog never opens with an empty config area.
        if (importers.length > 0) {
            importersComboBox.setSelectedItem(importers[0]);
        }
        return importFormat;
    }

    private @NotNull JComponent createLeftPanel() {
        JPanel leftPanel = new JPanel(new BorderLayout());
        JPanel configPanel = new JPanel(new BorderLayout());
        var importTo = createImportToComboBox(configPanel);
        leftPanel.add(importTo, BorderLayout.NORTH);
        leftPanel.add(configPanel, BorderLayout.WEST);
        // Width is fixed at 350, matching the minimum and maximum below; only the height follows
        // the screen size.
        leftPanel.setPreferredSize(new Dimension(350, screenSize.height - 100));
        leftPanel.setMinimumSize(new Dimension(350, 300));
        leftPanel.setMaximumSize(new Dimension(350, 2000));
        return leftPanel;
    }

    /**
     * The argument is ignored: the preview is always rebuilt from the selected importer and the
     * current virtualFile, so picking another file reuses this path.
     */
    public void onConfigChanged(@Nullable Object config) {

        String preview = selectedImporter.getPreview(virtualFile);
        // Releases the previous editor before new components are added, so a replaced editor is
        // never left unreleased.
        releasePreviewEditor();
        // A null or empty preview shows a centred placeholder label instead of an editor.
        if (preview != null && !preview.isEmpty()) {
            editorPanel.removeAll();
            editorPanel.add(new JLabel("File preview (first 10000 characters)"), BorderLayout.NORTH);
            editorPanel.add(createEditorPanel(preview, getPreviewFileType()), BorderLayout.CENTER);
        } else {
            JPanel emptyPanel = new JPanel(new BorderLayout());
            emptyPanel.add(new JLabel("No preview available", JLabel.CENTER), BorderLayout.CENTER);
            editorPanel.removeAll();
            editorPanel.add(emptyPanel, BorderLayout.CENTER);
        }

        // Forces the swapped-in children to lay out and repaint, because they were added after the
        // panel was first shown.
        getContentPanel().updateUI();
    }

    private @NotNull JComponent createEditorPanel(@NotNull String text, @NotNull FileType fileType) {
        // \R matches \r\n, \r and \n alike; IntelliJ documents accept only \n as a line separator.
        text = text.replaceAll("\\R", "\n");
        Document document = EditorFactory.getInstance().createDocument(text);
        // The final true creates a viewer, so the preview is read-only.
        Editor editor = EditorFactory.getInstance().createEditor(document, project, fileType, true);
        // Stored so the next rebuild or dispose can release this editor.
        previewEditor = editor;
        EditorSettings editorSettings = editor.getSettings();
        editorSettings.setLineMarkerAreaShown(false);
        editorSettings.setFoldingOutlineShown(false);
        editorSettings.setRightMarginShown(false);
        editorSettings.setWrapWhenTypingReachesRightMargin(true);
        editorSettings.setAdditionalPageAtBottom(false);
        editorSettings.setUseSoftWraps(false);
        return editor.getComponent();
    }

    /**
     * Clearing the field after release makes a second call do nothing, so calling this from both
     * onConfigChanged and dispose is harmless.
     */
    private void releasePreviewEditor() {
        if (previewEditor != null) {
            EditorFactory.getInstance().releaseEditor(previewEditor);
            previewEditor = null;
        }
    }

    @Override
    protected void dispose() {
        // Releases the editor before the base class tears down the dialog's components.
        releasePreviewEditor();
        super.dispose();
    }

    public @NotNull FileType getPreviewFileType() {
        FileType[] allTypes = FileTypeManager.getInstance().getRegisteredFileTypes();
        // Picks any registered type named JSON for highlighting; if none is registered it falls
        // back to detection by content.
        return Arrays.stream(allTypes).filter(t -> t.getName().equals("JSON")).findAny().orElse(DetectedByContentFileType.INSTANCE);
    }

    private void importData() {
        try {
            // Passes no parameters to the importer; the whole file is read into memory before the
            // schema is checked.
            List<org.bson.Document> documents = selectedImporter.getDocuments(virtualFile, null);
            BasicSchema schema = dbItem.getSchema();
            // Without a schema there is no database name, so only an info dialog is shown and
            // nothing is imported.
            if (schema == null) {
                DialogUtil.showInfoDialog(project, "No Database Found", "No database found for the collection");
                return;
            }
            // The schema name is passed as the database and the element's display name as the
            // collection.
            MongoCollectionImportResult result = MongoService.getInstance(project).importDocuments(schema.getName(), dbItem.getDisplayName(), documents, session);
            Object context = DatabaseSessionManager.getInstance(project).getSessionContext(session);
            // Console output and the "Show Message Log" button exist only when the session context
            // is a SessionContext; otherwise only the critical-error check below runs.
            if (context instanceof SessionContext sessionContext) {
                SimpleConsole console = sessionContext.getResultPanel().getConsole();
                // Both values are taken before printing, so they mark where this import's output
                // starts for focusOnConsole.
                var consoleEpoch = console.getClearEpoch();
                var consoleOffset = console.getCurrentOffset();
                printToConsole(console, result);
                int openConsole = showInfoImportDialog(result);
                // 1 is the "Show Message Log" button
                if (openConsole == 1) {
                    // Closes the dialog with exit code 0 and then moves the services view to this
                    // session.
                    close(0);
                    SessionResultPanel resultPanel = sessionContext.getResultPanel();
                    ServiceViewManager.getInstance(project).select(session, DatabaseServiceContributor.class, true, true);
                    // Deferred with invokeLater so focusing happens after the dialog close and the
                    // view selection have been processed.
                    ApplicationManager.getApplication().invokeLater(() -> resultPanel.focusOnConsole(consoleOffset, consoleEpoch));
                }
            }
            // For a critical error the result dialog shows nothing, so turning it into
            // ExportImportException routes its message to the error dialog in the catch below.
            if (result.getStatus() == MongoCollectionImportResult.MongoImportStatus.CRITICAL_ERROR) {
                throw new ExportImportException(result.getCriticalError().getMessage(), result.getCriticalError());
            }
        } catch (ExportImportException e) {
            DialogUtil.showErrorDialog(project, "Failed To Import Data", e.getMessage());
        }
    }

    /**
     * Writes one console message per status; only COMPLETED_WITH_ERRORS and CANCELED add the
     * counts and the per-document error list.
     */
    private void printToConsole(@NotNull SimpleConsole console, @NotNull MongoCollectionImportResult result) {
        MongoCollectionImportResult.MongoImportStatus status = result.getStatus();
        String summary = "Added count: %d\nError count: %d".formatted(result.getAddedCount(), result.getErrorCount());
        switch (status) {
            case CRITICAL_ERROR -> console.writeError("Import data failed due to an unexpected error: " + result.getCriticalError().getMessage());
            case COMPLETED_SUCCESSFUL -> console.writeSuccess("Import completed successfully, added %d document(s)".formatted(result.getAddedCount()));
            case COMPLETED_WITH_ERRORS -> console.writeInfo("Import completed with errors, summary: \n" + summary + "\n" + getErrorsOutput(result));
            case CANCELED -> console.writeInfo("Import process was canceled, before cancel summary: \n" + summary + "\n" + getErrorsOutput(result));
        }
    }

    /**
     * Returns an empty string when there are no errors; otherwise a header plus one line per map
     * entry, keyed by document number, in the map's iteration order.
     */
    private String getErrorsOutput(@NotNull MongoCollectionImportResult result) {
        if (result.getErrors().isEmpty()) {
            return "";
        } else {
            StringBuilder errorsInfo = new StringBuilder("Errors:\n");
            Map<Integer, Pair<org.bson.Document, Exception>> errors = result.getErrors();
            errors.forEach((number, pair) ->
                    errorsInfo.append("Document number = %d, Error message: '%s', Document: '%s'\n"
                            .formatted(number, pair.getSecond().getMessage(), pair.getFirst().toJson())));
            return errorsInfo.toString();
        }
    }

    /**
     * Returns the pressed button's index only for COMPLETED_WITH_ERRORS; every other status,
     * CRITICAL_ERROR included, returns 0, so the caller never opens the console for them.
     */
    private int showInfoImportDialog(@NotNull MongoCollectionImportResult result) {
        MongoCollectionImportResult.MongoImportStatus status = result.getStatus();
        String summary = "Added count: %d\nError count: %d\nMore info in message log".formatted(result.getAddedCount(), result.getErrorCount());
        switch (status) {
            case COMPLETED_SUCCESSFUL -> DialogUtil.showInfoDialog(project, "Import completed successfully", "Import completed successfully, added: %d document(s)".formatted(result.getAddedCount()));
            case COMPLETED_WITH_ERRORS -> {
                // Button 0, "Ok", is the default; index 1 is "Show Message Log", which importData
                // checks for.
                return Messages.showDialog(project, "Import completed with errors, summary:\n" + summary, "Import Completed with Errors", new String[]{"Ok", "Show Message Log"}, 0, AllIcons.General.Error);
            }
            case CANCELED -> DialogUtil.showInfoDialog(project, "Import Cancelled", "Import process was cancelled, before cancel summary:\n" + summary);
        }
        return 0;
    }

    @Override
    protected  Action @NotNull [] createActions() {

        // Importing leaves the dialog open, so the user can change the file or importer and import
        // again.
        var importAction = new DialogWrapperAction("Import to Collection") {
            @Override
            protected void doAction(ActionEvent e) {
                importData();
            }
        };
        var selectFileAction = new DialogWrapperAction("Select Another File") {
            @Override
            protected void doAction(ActionEvent e) {
                // Allows one file to be picked and no folders.
                FileChooserDescriptor descriptor = new FileChooserDescriptor(true, false, true, true, true, false);
                VirtualFile virtualFile = FileChooser.chooseFile(descriptor, project, null);
                // Cancelling the chooser keeps the current file and preview.
                if (virtualFile == null) {
                    return;
                }
                // Qualified because the local variable shadows the field of the same name.
                MongoImportDialog.this.virtualFile = virtualFile;
                onConfigChanged(null);
            }
        };
        return new Action[]{importAction, selectFileAction, getCancelAction()};
    }
}
