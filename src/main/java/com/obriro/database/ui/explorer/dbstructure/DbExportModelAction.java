/*
 * Exports the model behind the selected structure tree to a JSON file, gzip-compressed when the
 * name ends in ".gz". actionPerformed runs the save dialog and the overwrite check on the calling
 * thread. It then hands the write to a background task, which takes the model lock, streams the
 * model through ModelSerializer and releases the lock in a finally block. Failures are logged and
 * shown in a dialog queued with invokeLater. The file filter and default-directory helpers are
 * also used by the import action.
 */
package com.obriro.database.ui.explorer.dbstructure;

import com.obriro.database.datasource.BasicDataSource;
import com.obriro.database.model.serial.ModelSerializer;
import com.obriro.database.ui.treeview.DbStructureTree;
import com.obriro.database.ui.treeview.StructureTreeViewKeys;
import com.obriro.database.util.ui.DialogUtil;
import com.intellij.database.DbmsSupport;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbExportModelAction extends AnAction {
    /**
     * The same static token is passed to acquireLock and to releaseLock, so every export uses this
     * one object.
     */
    private static final Object MODEL_LOCK = new Object();
    private static final Logger LOG = Logger.getInstance(DbExportModelAction.class);

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        DbStructureTree structureTree = getDbStructureTree(e);
        if (structureTree == null) {
            return;
        }
        final var project = structureTree.getProject();
        final var root = structureTree.getRoot();
        final var model = root.getModel();

        final var chooser = new JFileChooser();
        chooser.setDialogTitle("Choose file to export");
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileFilter(new ModelFileFilter());
        chooser.setCurrentDirectory(getDefaultDirectory(project));
        chooser.setSelectedFile(getDefaultFile(root.getDataSource()));
        if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
            // cancel or ESC
            return;
        }
        final var file = chooser.getSelectedFile();
        if (file == null) {
            return;
        }
        if (file.exists()) {
            // Only a return of 0 from showYesNoDialog continues to the overwrite; any other result
            // ends the action with the file untouched.
            if (DialogUtil.showYesNoDialog(project, "File exists",
                    "File '%s' exist. Overwrite?".formatted(file.getName())) != 0) {
                return;
            }
        }

        // The false argument makes the task non-cancellable, so a started export runs to
        // completion or failure.
        final Task.Backgroundable task = new Task.Backgroundable(project, "Exporting database model", false) {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                // run executes off the event dispatch thread, so the error dialog is queued with
                // invokeLater rather than shown directly.
                if (!model.acquireLock(MODEL_LOCK)) {
                    ApplicationManager.getApplication().invokeLater(
                        () -> DialogUtil.showErrorDialog(
                                project, "Model locked",
                                "The model is locked. Please finish other activities, which use it."));
                    return;
                }
                try {
                    // The false argument truncates an existing file instead of appending to it.
                    OutputStream os = new FileOutputStream(file, false);
                    try {
                        // Compression is chosen by extension alone: "orders.json.gz" is gzipped,
                        // while "orders.json" is written as plain UTF-8 text.
                        if (file.getName().toLowerCase().endsWith(".gz")) {
                            // Uses a 16384-byte deflate buffer, and the instance initializer
                            // raises the protected deflater's level right after construction.
                            os = new GZIPOutputStream(os, 0x4000) {
                                {
                                    // causes more CPU but better compression
                                    def.setLevel(Deflater.BEST_COMPRESSION);
                                }
                            };
                        }
                        // The buffer wraps the gzip stream, giving the chain writer -> buffer ->
                        // gzip -> file, so small serializer writes are batched before compression.
                        os = new BufferedOutputStream(os, 0x4000);
                        final var writer = new OutputStreamWriter(os, StandardCharsets.UTF_8);
                        ModelSerializer.writeModel(model, writer);
                        // The writer itself is never closed, so without this flush, characters
                        // still held in its encoder would be lost when os is closed.
                        writer.flush();
                    } finally {
                        // os always points at the outermost wrapper built so far, so closing it
                        // closes the whole chain and writes the gzip trailer. If a wrapper
                        // constructor throws, the file stream alone is still closed.
                        os.close();
                    }
                } catch (final IOException e) {
                    LOG.warn("Model export failed", e);
                    final String message = e.toString();
                    ApplicationManager.getApplication().invokeLater(
                            () -> DialogUtil.showErrorDialog(project, "Export failed", message));
                } finally {
                    // Runs on every path once the lock was acquired; the early return above skips
                    // it because nothing was locked.
                    model.releaseLock(MODEL_LOCK);
                }
            }
        };
        final ProgressIndicator progressIndicator = new BackgroundableProcessIndicator(task);
        // Starts the task and returns at once, so actionPerformed never waits for the export.
        ProgressManager.getInstance().runProcessWithProgressAsynchronously(task, progressIndicator);
    }

    @Override
    public void update(@NotNull final AnActionEvent e) {
        final var structureTree = getDbStructureTree(e);
        // Disabled while the model has any lock owner or its DBMS is not fully supported.
        e.getPresentation().setEnabled(structureTree != null
            && structureTree.getRoot().getModel().getLockOwner() == null
            && DbmsSupport.isFullySupported(structureTree.getRoot().getModel().getRoot().getDbms()));
    }

    private @Nullable DbStructureTree getDbStructureTree(@NotNull AnActionEvent e) {
        return e.getData(StructureTreeViewKeys.DB_STRUCTURE_TREE);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        // Runs update on a background thread.
        return ActionUpdateThread.BGT;
    }

    /**
     * For example, a data source named "orders" gives "orders.json.gz", and no data source gives
     * "dbmodel.json.gz", so the default export is compressed.
     */
    private static @NotNull File getDefaultFile(@Nullable BasicDataSource dataSource) {
        // the name without the "[Global]" mark: a file chooser takes a name with '[' as a filter pattern
        return new File((dataSource != null ? dataSource.getName() : "dbmodel") + ".json.gz");
    }

    /**
     * Returns null when the project directory can't be guessed; the chooser then opens in its own
     * default directory.
     */
    static @Nullable File getDefaultDirectory(@NotNull Project project) {
        final var dirFile = ProjectUtil.guessProjectDir(project);
        return dirFile != null ? new File(dirFile.getPath()) : null;
    }

    /**
     * Keeps directories visible for navigation and accepts names ending in ".json" or ".json.gz"
     * in any case. For example, "A.JSON.GZ" is accepted and "a.gz" is rejected. The second check
     * is needed because ".json.gz" does not end in ".json".
     */
    static class ModelFileFilter extends FileFilter {
        @Override
        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }
            // Locale.ENGLISH keeps lowercasing independent of the user's locale.
            final var lcName = f.getName().toLowerCase(Locale.ENGLISH);
            return lcName.endsWith(".json") || lcName.endsWith(".json.gz");
        }

        @Override
        public String getDescription() {
            return "Model files (*.json[.gz])";
        }
    }
}
