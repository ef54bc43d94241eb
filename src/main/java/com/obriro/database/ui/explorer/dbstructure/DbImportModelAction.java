/*
 * Replaces the selected tree's model with one read from a JSON or gzipped JSON file.
 * actionPerformed picks an existing file using the export action's filter and default directory. A
 * background task then takes the model lock, drops the root's children, fills in the DBMS when it
 * is unknown and reads the file through ModelDeserializer. On success or IOException, the lock is
 * released and a later event-thread step clears PSI caches and notifies the data source.
 */
package com.obriro.database.ui.explorer.dbstructure;

import com.obriro.database.model.serial.ModelDeserializer;
import com.obriro.database.ui.treeview.DbStructureTree;
import com.obriro.database.ui.treeview.StructureTreeViewKeys;
import com.obriro.database.util.ui.DialogUtil;
import com.intellij.database.Dbms;
import com.intellij.database.DbmsSupport;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import javax.swing.JFileChooser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbImportModelAction extends AnAction {
    /**
     * A separate object from the export token; the same instance must reach both acquireLock and
     * releaseLock.
     */
    private static final Object MODEL_LOCK = new Object();
    private static final Logger LOG = Logger.getInstance(DbImportModelAction.class);

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        DbStructureTree structureTree = getDbStructureTree(e);
        if (structureTree == null) {
            return;
        }
        final var project = structureTree.getProject();
        final var root = structureTree.getRoot();
        final var dataSource = root.getDataSource();
        final var model = root.getModel();

        final var chooser = new JFileChooser();
        chooser.setDialogTitle("Choose file to import");
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileFilter(new DbExportModelAction.ModelFileFilter());
        chooser.setCurrentDirectory(DbExportModelAction.getDefaultDirectory(project));
        if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
            // cancel or ESC
            return;
        }
        final var file = chooser.getSelectedFile();
        if (file == null) {
            return;
        }
        // The open dialog accepts a typed name, so existence is checked here, before any
        // background work or locking.
        if (!file.exists()) {
            DialogUtil.showErrorDialog(project, "File doesn't exist",
                    "File '%s' doesn't exist.".formatted(file.getName()));
            return;
        }

        // Not cancellable, so the root is never left cleared by a user cancel.
        final Task.Backgroundable task = new Task.Backgroundable(project, "Importing database model", false) {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                if (!model.acquireLock(MODEL_LOCK)) {
                    ApplicationManager.getApplication().invokeLater(
                            () -> DialogUtil.showErrorDialog(
                                    project, "Model locked",
                                    "The model is locked. Please finish other activities, which use it."));
                    return;
                }
                try {
                    InputStream is = new FileInputStream(file);
                    try {
                        // The gzip header is read in this constructor, so a ".gz" file that is not
                        // gzip data fails before the model is changed.
                        if (file.getName().toLowerCase().endsWith(".gz")) {
                            is = new GZIPInputStream(is, 0x4000);
                        }
                        is = new BufferedInputStream(is, 0x4000);
                        final var reader = new InputStreamReader(is, StandardCharsets.UTF_8);
                        // Clearing happens only after the stream is open. If reading fails later,
                        // the model keeps only what readModel added before the failure, not its
                        // previous children.
                        model.getRoot().dropChildren();
                        // A DBMS already set on the root is kept; only UNKNOWN is replaced, and
                        // only when the tree has a data source.
                        if (model.getRoot().getDbms() == Dbms.UNKNOWN && dataSource != null) {
                            model.getRoot().setDbms(dataSource.getDbms());
                        }
                        // Runs after the DBMS is set, so the deserializer sees the final DBMS on
                        // the root.
                        ModelDeserializer.readModel(model, reader);
                    } finally {
                        // Closing the outermost stream closes the file; the reader needs no
                        // separate close for input.
                        is.close();
                    }
                } catch (final IOException e) {
                    LOG.warn("Model import failed", e);
                    final String message = e.toString();
                    ApplicationManager.getApplication().invokeLater(
                            () -> DialogUtil.showErrorDialog(project, "Import failed", message));
                } finally {
                    model.releaseLock(MODEL_LOCK);
                    // Queued on success and after a reported IOException, so views refresh even
                    // after a partial import. nonModal holds it until no modal dialog is open.
                    ApplicationManager.getApplication().invokeLater(() -> {
                        DbPsiFacade.getInstance(project).clearCaches();
                        // Reads the data source again from the root rather than using the value
                        // captured before the task.
                        if (root.getDataSource() != null) {
                            root.getDataSource().modelChanged();
                        }
                    }, ModalityState.nonModal());
                }
            }
        };
        final ProgressIndicator progressIndicator = new BackgroundableProcessIndicator(task);
        ProgressManager.getInstance().runProcessWithProgressAsynchronously(task, progressIndicator);
    }

    @Override
    public void update(@NotNull final AnActionEvent e) {
        final var structureTree = getDbStructureTree(e);
        // Uses the same enabling rule as export: a tree, no lock owner, and a fully supported
        // DBMS.
        e.getPresentation().setEnabled(structureTree != null
            && structureTree.getRoot().getModel().getLockOwner() == null
            && DbmsSupport.isFullySupported(structureTree.getRoot().getModel().getRoot().getDbms()));
    }

    private @Nullable DbStructureTree getDbStructureTree(@NotNull AnActionEvent e) {
        return e.getData(StructureTreeViewKeys.DB_STRUCTURE_TREE);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }
}
