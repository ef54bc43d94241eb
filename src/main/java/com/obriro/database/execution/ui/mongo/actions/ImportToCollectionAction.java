/*
 * Starts an import into a Mongo collection, taking the target from the open collection table or
 * from the selected structure-tree item. actionPerformed resolves the target element and its data
 * source, finds the default session for that data source, and passes both to showImportDialog.
 * showImportDialog works in a fixed order: it offers to connect a disconnected session and waits
 * for the connection, asks for a file, then opens MongoImportDialog with the session, element and
 * file. A declined prompt, a failed connection or a cancelled file choice ends the action before
 * the import dialog appears.
 */
package com.obriro.database.execution.ui.mongo.actions;

import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.execution.ui.mongo.MongoCollectionTable;
import com.obriro.database.execution.ui.mongo.exportimport.MongoImportDialog;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicLikeTable;
import com.obriro.database.ui.treeview.DbItemElementNode;
import com.obriro.database.ui.treeview.StructureTreeViewKeys;
import com.obriro.database.util.ui.DialogUtil;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.database.model.RawDataSource;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

public class ImportToCollectionAction extends BackgroundAction {

    private final static DatabaseDynamicBundle bundle = DatabaseDynamicBundle.INSTANCE;

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if (project == null) {
            return;
        }

        // A collection table in the event context takes priority, and the structure-tree selection
        // is used only when there is no table. With neither, the action does nothing.
        MongoCollectionTable table = e.getData(MongoCollectionTable.SELF);
        BasicElement element;
        RawDataSource dataSource;
        if (table != null) {
            // The element comes from the table model's execution context, so it may be null or not
            // a table type; the check below covers both cases.
            element = table.getMyModel().getContext().get(ExecutionContext.BASIC_ELEMENT);
            dataSource = table.getDataSource();
        } else {
            DbItemElementNode dbElement = e.getData(StructureTreeViewKeys.DB_STRUCTURE_TREE_SELECTED);
            if (dbElement == null) {
                return;
            }
            element = dbElement.getDbItem();
            dataSource = dbElement.getDataSource();
        }

        // Both conditions must hold. The element must be table-like, and a null element also fails
        // instanceof. A data source must exist so that a session can be looked up.
        if (!(element instanceof BasicLikeTable && dataSource != null)) {
            return;
        }

        DatabaseSessionManager sessionManager = DatabaseSessionManager.getInstance(project);
        // The session is looked up by the data source's unique id, so the table path and the tree
        // path for the same data source reach the same default session.
        DatabaseSession session = sessionManager.getDefaultSessionByDataSourceId(dataSource.getUniqueId());
        //noinspection ConstantConditions
        showImportDialog(project, session, element);
    }

    private static void showImportDialog(@NotNull Project project, @NotNull DatabaseSession session, @NotNull BasicElement element) {
        if (!session.isConnected()) {
            int result = DialogUtil.showYesNoDialog(project, "Session is disconnected", "Would you like to connect to database?");
            if (result != Messages.YES) {
                return;
            }
            DatabaseSessionManager sessionManager = DatabaseSessionManager.getInstance(project);
            Future<Void> future = sessionManager.connect(session);
            try {
                // Blocks behind a modal, non-cancellable progress window until the connect future
                // completes. Any exception from get, including a failed connection, lands in the
                // catch below and ends the action.
                ProgressManager.getInstance().runProcessWithProgressSynchronously(() -> {
                    future.get();
                    return null;
                }, "Connecting", false, project);
            } catch (Exception ignored) {
                DialogUtil.showErrorDialog(project, "Connection error", "Unable to connect to database");
                return;
            }
        }

        // Allows a single file and no folders.
        FileChooserDescriptor descriptor = new FileChooserDescriptor(true, false, true, true, true, false);
        VirtualFile file = FileChooser.chooseFile(descriptor, project, null);
        if (file == null) {
            return;
        }

        MongoImportDialog dialog = new MongoImportDialog(project, session, element, file);
        dialog.show();
    }

}
