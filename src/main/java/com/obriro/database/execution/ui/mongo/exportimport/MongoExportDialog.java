/*
 * Modal dialog that exports the documents of a Mongo collection table, through a chosen exporter,
 * to the clipboard or to a file. The constructor takes a snapshot of the documents held by the
 * table model's root. Picking an exporter or a scope rebuilds that exporter's settings panel and
 * calls onConfigChanged, which renders a preview into an editor in the splitter's second half. The
 * export buttons call export. For scope ALL it fetches every document through MongoService;
 * otherwise it uses the snapshot. The dialog owns the preview editor and releases it when the
 * editor is replaced and on dispose.
 */
package com.obriro.database.execution.ui.mongo.exportimport;

import com.obriro.database.execution.ui.datagrid.importexport.ExportImportConfigListener;
import com.obriro.database.execution.ui.datagrid.importexport.ExportImportException;
import com.obriro.database.execution.ui.datagrid.importexport.ExportScope;
import com.obriro.database.execution.ui.mongo.MongoCollectionTable;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoDocumentTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoRootTreeNode;
import com.obriro.database.execution2.mongo.MongoFetchResult;
import com.obriro.database.execution2.mongo.MongoService;
import com.obriro.database.util.ui.DialogUtil;
import com.obriro.database.util.ui.UiUtils;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.JBSplitter;
import com.intellij.util.ui.FormBuilder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.bson.Document;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MongoExportDialog extends DialogWrapper implements ExportImportConfigListener {

    private static final Logger LOG = Logger.getInstance(MongoExportDialog.class);

    /**
     * The combo box is built from this array, and selecting its first entry is what first sets
     * selectedExporter and builds the settings panel.
     */
    private static final MongoDataExporter[] exporters = new MongoDataExporter[]{
            new MongoJsonExporter()
    };

    /**
     * Preview cap for scope ALL only; with the other scope the whole snapshot is previewed.
     */
    private static final int PREVIEW_ROW_COUNT = 10;

    private final Project project;
    private final MongoCollectionTable table;
    /**
     * Filled once in the constructor and never refreshed; it serves both the preview and the
     * export for the non-ALL scope.
     */
    private final List<Document> documents;
    /**
     * Null until the exporter combo listener runs during createExportToComboBox; every preview and
     * export goes through it.
     */
    private MongoDataExporter selectedExporter;
    private ExportScope exportScope = ExportScope.VISIBLE;

    private final JBSplitter splitter;
    private final JPanel configPanel;
    private final Dimension screenSize;
    private final ExportToClipboardAction exportToClipboardAction = new ExportToClipboardAction();
    private final ExportToFileAction exportToFileAction = new ExportToFileAction();
    private JComboBox<ExportScope> exportScopeComboBox;
    /**
     * Editors from EditorFactory must be released, so the current one is kept here and released
     * when replaced or on dispose.
     */
    private Editor previewEditor;

    public MongoExportDialog(@NotNull Project project, @NotNull MongoCollectionTable table) {
        super(project);

        screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        this.project = project;
        this.table = table;
        this.documents = getDocuments(table);
        this.splitter = new JBSplitter();
        this.splitter.setEnabled(false);
        this.configPanel = new JPanel(new BorderLayout());

        // Example: on a 1920x1080 screen the dialog is 1280 wide and 780 high; the width is
        // divided by 3 before doubling, so 1920/3=640, then 640*2=1280.
        int dialogHeight = screenSize.height - 300;
        int dialogWidth = screenSize.width / 3 * 2;
        setSize(dialogWidth, dialogHeight);
        setTitle("Export Data");
        setCancelButtonText("Close");
        setModal(true);

        // init() calls createCenterPanel and createActions, so every field they read must be
        // assigned above this line.
        init();
    }

    /**
     * Iterates the model root's document nodes in order and collects each node's Document.
     */
    private List<Document> getDocuments(@NotNull MongoCollectionTable table) {
        List<Document> result = new ArrayList<>();
        MongoRootTreeNode root = table.getMyModel().getRoot();
        for (MongoDocumentTreeNode documentTreeNode : root) {
            result.add(documentTreeNode.getDocument());
        }
        return result;
    }

    @Override
    protected @NotNull JComponent createCenterPanel() {
        // Only the settings side is set here; onConfigChanged fills the second component once a
        // preview or an error label exists.
        splitter.setFirstComponent(createLeftPanel());
        return splitter;
    }

    @Override
    protected Action @NotNull [] createActions() {
        // The cancel action is relabelled "Close" in the constructor.
        return new Action[]{
                exportToClipboardAction,
                exportToFileAction,
                getCancelAction()
        };
    }

    @NotNull
    private JComponent createLeftPanel() {
        JPanel leftPanel = new JPanel(new BorderLayout());
        JPanel exportTo = createExportToComboBox();
        leftPanel.add(exportTo, BorderLayout.NORTH);
        leftPanel.add(configPanel, BorderLayout.WEST);
        leftPanel.setPreferredSize(new Dimension(350, screenSize.height - 100));
        leftPanel.setMinimumSize(new Dimension(350, 300));
        leftPanel.setMaximumSize(new Dimension(350, 2000));
        return leftPanel;
    }

    @NotNull
    private JPanel createExportToComboBox() {
        JComboBox<MongoDataExporter> exportersComboBox = new JComboBox<>(exporters);
        // A scope change updates the field and then rebuilds the settings panel, which also
        // refreshes the preview.
        this.exportScopeComboBox = UiUtils.createEnumComboBox(ExportScope.class, exportScope, e -> {
            exportScope = (ExportScope) exportScopeComboBox.getSelectedItem();
            initConfigComponent();
        });
        // SELECTED is removed from the choices; getScopedData treats every scope other than ALL as
        // the snapshot.
        exportScopeComboBox.removeItem(ExportScope.SELECTED);

        JPanel exportFormats = FormBuilder.createFormBuilder()
                .addLabeledComponent("Export to", exportersComboBox)
                .addLabeledComponent("Export scope", exportScopeComboBox)
                .addSeparator()
                .getPanel();
        exportFormats.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        // The listener is attached before the selection below, so selecting exporters[0] runs it
        // and initialises selectedExporter.
        exportersComboBox.addActionListener(e -> {
            Object selectedItem = exportersComboBox.getSelectedItem();
            if (selectedItem instanceof MongoDataExporter selected) {
                selectedExporter = selected;
                initConfigComponent();
            }
        });

        if (exporters.length > 0) {
            exportersComboBox.setSelectedItem(exporters[0]);
        }
        return exportFormats;
    }

    /**
     * Passing this dialog as the listener makes setting changes in the exporter's panel call
     * onConfigChanged, and the direct call refreshes the preview at once.
     */
    private void initConfigComponent() {
        configPanel.removeAll();
        configPanel.add(selectedExporter.getConfigComponent(project, this), BorderLayout.WEST);
        onConfigChanged(null);
    }

    @NotNull
    private JComponent createEditorPanel(@NotNull String text, @NotNull FileType fileType) {
        // Line breaks are normalised to \n because IntelliJ editor documents accept only \n as the
        // line separator.
        text = text.replaceAll("\\R", "\n");
        com.intellij.openapi.editor.Document document = EditorFactory.getInstance().createDocument(text);
        Editor editor = EditorFactory.getInstance().createEditor(document, project, fileType, true);
        // The old editor is released only after the new one exists, so previewEditor always points
        // at the editor being shown.
        releasePreviewEditor();
        previewEditor = editor;
        EditorSettings se = editor.getSettings();
        se.setLineMarkerAreaShown(false);
        se.setFoldingOutlineShown(false);
        se.setRightMarginShown(false);
        se.setWrapWhenTypingReachesRightMargin(true);
        se.setAdditionalPageAtBottom(false);
        se.setUseSoftWraps(false);
        return editor.getComponent();
    }

    private void releasePreviewEditor() {
        if (previewEditor != null) {
            EditorFactory.getInstance().releaseEditor(previewEditor);
            previewEditor = null;
        }
    }

    @Override
    protected void dispose() {
        releasePreviewEditor();
        super.dispose();
    }

    @Override
    public void onConfigChanged(@Nullable Object config) {
        String text;
        // With no data the method returns early, leaving the previous preview and the enabled
        // state of the buttons unchanged.
        List<Document> previewData = getScopedData(true);
        if (previewData.isEmpty()) {
            return;
        }
        try {
            text = selectedExporter.getPreview(previewData);
        } catch (Exception e) {
            splitter.setSecondComponent(new JLabel("Preview not available: " + e.getMessage(), SwingConstants.CENTER));
            exportToClipboardAction.setEnabled(false);
            exportToFileAction.setEnabled(false);
            return;
        }

        exportToClipboardAction.setEnabled(true);
        exportToFileAction.setEnabled(true);

        if (exportScope == ExportScope.ALL) {
            // The notice is added to the preview text only; it never reaches the exported output.
            text = text + "\n *** data are shown partially, the entire result set will be exported ***";
        }
        FileType fileType = selectedExporter.getPreviewFileType();
        showPreview(text, fileType);
    }

    private List<Document> getScopedData(boolean preview) {
        // For ALL, the preview takes the first ten snapshot documents (25 documents give indexes 0
        // to 9, and 6 documents give all 6). An export with ALL goes to the database instead.
        if (Objects.requireNonNull(exportScope) == ExportScope.ALL) {
            if (preview) {
                return documents.size() > PREVIEW_ROW_COUNT ? documents.subList(0, PREVIEW_ROW_COUNT) : documents;
            }
            return fetchData();
        }
        return documents;
    }

    private void showPreview(String text, FileType fileType) {
        splitter.setSecondComponent(createEditorPanel(text, fileType));
        splitter.setProportion(0.1f);
    }

    private void export(@Nullable File file) {
        // The scope is read from the combo box, not from the field; a null selection ends the
        // export without any message.
        ExportScope scope = (ExportScope) exportScopeComboBox.getSelectedItem();
        if (scope == null) {
            return;
        }
        // For ALL this runs the full fetch, and a failed or canceled fetch returns an empty list,
        // which leads to the "empty" error below.
        List<Document> scopedData = getScopedData(false);
        if (scopedData.isEmpty()) {
            DialogUtil.showErrorDialog(project, "Error on exporting data", "Fetched data is empty");
            return;
        }
        try {
            // No context map is passed, and the exporter's result is used through toString() for
            // both the clipboard and the file.
            Object exported = selectedExporter.doExport(scopedData, null);
            if (file == null) {
                StringSelection stringSelection = new StringSelection(exported.toString());
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, null);
                DialogUtil.showInfoDialog(project, "Export to clipboard", "Data was exported to clipboard");
            } else {
                // The write runs under a modal progress window that cannot be canceled. WRITE with
                // TRUNCATE_EXISTING and no CREATE option needs an existing file, which
                // ExportToFileAction ensures. getBytes() uses the platform default charset.
                ProgressManager.getInstance().runProcessWithProgressSynchronously(() -> {
                    Files.write(file.toPath(), exported.toString().getBytes(), StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
                    return null;
                }, "Export to File", false, project);
                DialogUtil.showInfoDialog(project, "Export to file", "Data was exported to file");
            }
        } catch (ExportImportException e) {
            DialogUtil.showErrorDialog(project, "Error on exporting data", "Can not export data : " + e.getMessage());
            LOG.warn("Error on exporting data", e);
        } catch (IOException e) {
            DialogUtil.showErrorDialog(project, "Error on file write", "Error on file write : " + e.getMessage());
            LOG.warn("Error on file write", e);
        }
    }

    private @NotNull List<Document> fetchData() {
        try {
            // Offset 0 and limit Integer.MAX_VALUE ask for every document matching the table
            // model's current context.
            MongoFetchResult fetchResult = MongoService.getInstance(project).fetchDocuments(table.getMyModel().getContext(), 0, Integer.MAX_VALUE);
            return fetchResult.documents();
        } catch (Exception e) {
            // A cancellation is reported as information and any other failure as an error, both in
            // the "Mongo Interaction" notification group.
            if (e instanceof ProcessCanceledException) {
                String fetchCanceled = "Fetch canceled";
                NotificationGroupManager.getInstance().getNotificationGroup("Mongo Interaction")
                        .createNotification(fetchCanceled, NotificationType.INFORMATION)
                        .notify(project);
            } else {
                String fetchFailed = "Fetch failed: " + e.getMessage();
                NotificationGroupManager.getInstance().getNotificationGroup("Mongo Interaction")
                        .createNotification(fetchFailed, NotificationType.ERROR)
                        .notify(project);
            }
            return List.of();
        }
    }

    private class ExportToClipboardAction extends DialogWrapperAction {

        public ExportToClipboardAction() {
            super("Export to Clipboard");
        }

        @Override
        protected void doAction(ActionEvent e) {
            export(null);
        }
    }

    private class ExportToFileAction extends DialogWrapperAction {
        public ExportToFileAction() {
            super("Export to File");
        }

        @Override
        protected void doAction(ActionEvent e) {
            // The chooser allows a single file, not a directory, and the save dialog is attached
            // to this dialog's content panel.
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setMultiSelectionEnabled(false);
            fileChooser.setDialogTitle("Choose file to export");

            if (fileChooser.showSaveDialog(getContentPanel()) == JFileChooser.APPROVE_OPTION) {
                File file = fileChooser.getSelectedFile();
                if (file == null) {
                    return;
                }
                // An existing file is overwritten only after the user answers Yes. A new file is
                // created empty first, because export writes without the CREATE option.
                if (file.exists()) {
                    int answer = DialogUtil.showYesNoDialog(project, "File exist", "File exist. Rewrite '" + file.getName() + "' file?");
                    if (answer != Messages.YES) {
                        return;
                    }
                } else {
                    try {
                        Files.createFile(Path.of(file.getPath()));
                    } catch (IOException ex) {
                        DialogUtil.showErrorDialog(project, "Error on creating file", "Can not create file");
                        LOG.warn("Error on creating file", ex);
                        return;
                    }
                }
                export(file);
            }
        }
    }
}
