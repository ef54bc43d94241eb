/*
 * Provides an import action that starts from one of three places: a data grid, a table selected in
 * the structure tree, or a session node in the service view. Both actionPerformed and update test
 * these sources one after another and stop at the first that matches. update hides the action
 * unless a source matches, and enables it only for fully supported DBMSes. Each path in
 * actionPerformed finds a session and an optional target element and passes them to
 * showImportDialog. That method requires auto-commit, offers to connect a disconnected session,
 * asks for a file, and then opens the import dialog.
 */
package com.obriro.database.execution.actions;

import com.obriro.database.datasource.BasicDataSource;
import com.obriro.database.datasource.JdbcDataSource;
import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution.ui.datagrid.DataGrid;
import com.obriro.database.execution.ui.datagrid.importexport.ImportDialog;
import com.obriro.database.execution.ui.service.nodes.SessionNode;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicLikeTable;
import com.obriro.database.ui.treeview.DbItemElementNode;
import com.obriro.database.ui.treeview.StructureTreeViewKeys;
import com.obriro.database.util.ui.DialogUtil;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.database.DbmsSupport;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.execution.services.ServiceViewActionUtils;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Component;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ImportToTableAction extends BackgroundAction {
    /**
     * Shared message bundle that supplies the title and text of the auto-commit error.
     */
    private final static DatabaseDynamicBundle bundle = DatabaseDynamicBundle.INSTANCE;

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        final Project project = e.getProject();
        if (project == null) {
            return;
        }

        // The grid path is tried first. Its element comes from the grid's execution context and
        // may be null, which showImportDialog accepts.
        DataGrid dataGrid = e.getData(DataGrid.SELF);
        if (dataGrid != null) {
            DatabaseSession session = dataGrid.getSession();
            BasicElement basicElement = dataGrid.getExecutionContext().get(ExecutionContext.BASIC_ELEMENT);
            showImportDialog(project, session, basicElement);
            return;
        }

        // With no context component the action ends here, before either the tree check or the
        // service view check runs.
        Component component = e.getData(PlatformDataKeys.CONTEXT_COMPONENT);
        if (component == null) {
            return;
        }

        // Only table-like items whose data source is JDBC are handled here. Anything else falls
        // through to the service view check.
        DbItemElementNode elementNode = e.getData(StructureTreeViewKeys.DB_STRUCTURE_TREE_SELECTED);
        if (elementNode != null && elementNode.getDbItem() instanceof BasicLikeTable) {

            BasicDataSource dataSource = elementNode.getDataSource();
            if (dataSource instanceof JdbcDataSource) {

                DatabaseSessionManager sessionManager = DatabaseSessionManager.getInstance(project);
                // The import runs in the data source's default session.
                DatabaseSession session = sessionManager.getDefaultSessionByDataSourceId(dataSource.getUniqueId());
                showImportDialog(project, session, elementNode.getDbItem());
                return;
            }
        }

        // The service view tree is recognised by its simple class name. A session node starts an
        // import with no preselected element.
        if (component.getClass().getSimpleName().equals("ServiceViewTree")) {
            AbstractTreeNode<?> treeNode = ServiceViewActionUtils.getTarget(e, AbstractTreeNode.class);
            if (treeNode != null) {
                if (treeNode instanceof SessionNode sessionNode) {
                    DatabaseSession session = sessionNode.getValue();
                    showImportDialog(project, session, null);
                }
            }
        }
    }

    private static void showImportDialog(@NotNull Project project,
                                         @NotNull DatabaseSession session,
                                         @Nullable BasicElement element) {

        // Only an auto-commit setting equal to Boolean.FALSE stops the import, and the user sees
        // an error dialog.
        if (session.getConfig().getAutoCommit() == Boolean.FALSE) {
            String dialogTitle = bundle.getMessage("dialog.import.need.autocommit.title");
            String dialogMessage = bundle.getMessage("dialog.import.need.autocommit.message");
            DialogUtil.showErrorDialog(project, dialogTitle, dialogMessage);
            return;
        }

        if (!session.isConnected()) {
            int result = DialogUtil.showYesNoDialog(project,
                    "Session is disconnected",
                    "Would you like to connect to database?");
            // If the user declines to connect, the method returns and no file chooser or dialog
            // appears.
            if (result != Messages.YES) {
                return;
            }

            // Connect sychronously
            Future<Void> connect = DatabaseSessionManager.getInstance(project).connect(session);
            try {
                ProgressManager.getInstance().runProcessWithProgressSynchronously(
                        (ThrowableComputable<Void, Exception>) () -> {
                            connect.get();
                            return null;
                        },
                        "Connecting", false, project);
            } catch (Exception e) {
                DialogUtil.showErrorDialog(project, "Connection error", "Unable to connect to database");
                return;
            }
        }

        // Accepts exactly one file and no folders. If the user cancels, chooseFile returns null
        // and nothing more happens.
        FileChooserDescriptor descriptor = new FileChooserDescriptor(true, false, true, true, true, false);
        VirtualFile virtualFile = FileChooser.chooseFile(descriptor, project, null);
        if (virtualFile == null) {
            return;
        }

        ImportDialog dialog = new ImportDialog(project, session, element, virtualFile);
        dialog.show();
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        // Hidden by default. Each recognised source below makes the action visible again.
        e.getPresentation().setVisible(false);
        Project project = e.getProject();
        if (project == null) {
            return;
        }

        DataGrid dataGrid = e.getData(DataGrid.SELF);
        if (dataGrid != null) {
            e.getPresentation().setVisible(true);
            BasicElement basicElement = dataGrid.getExecutionContext().get(ExecutionContext.BASIC_ELEMENT);
            // In a grid the action is enabled only when three things hold: the session is not
            // disposed, the context holds an element, and the grid table's DBMS is fully
            // supported.
            e.getPresentation().setEnabled(dataGrid.getSession().isDisposed() == false
                    && basicElement != null
                    && DbmsSupport.isFullySupported(dataGrid.getDataTable().getDbms()));
            return;
        }

        DbItemElementNode elementNode = e.getData(StructureTreeViewKeys.DB_STRUCTURE_TREE_SELECTED);
        if (elementNode != null && elementNode.getDbItem() instanceof BasicLikeTable) {
            BasicDataSource dataSource = elementNode.getDataSource();
            if (dataSource instanceof JdbcDataSource) {
                e.getPresentation().setVisible(true);
                // A tree selection is enabled only when the data source's DBMS is fully supported.
                e.getPresentation().setEnabled(DbmsSupport.isFullySupported(dataSource.getDbms()));
                return;
            }
        }

        Component component = e.getData(PlatformDataKeys.CONTEXT_COMPONENT);
        if (component != null && component.getClass().getSimpleName().equals("ServiceViewTree")) {
            AbstractTreeNode<?> treeNode = ServiceViewActionUtils.getTarget(e, AbstractTreeNode.class);
            if (treeNode instanceof SessionNode sessionNode) {
                DatabaseSession session = sessionNode.getValue();
                // The data source is looked up by the session's id. If it is not JDBC, the action
                // stays hidden.
                RawDataSource dataSource = DataSourceManager.findDataSource(project, session.getDataSourceUniqueId());
                if (dataSource instanceof JdbcDataSource) {
                    e.getPresentation().setVisible(true);
                    e.getPresentation().setEnabled(DbmsSupport.isFullySupported(dataSource.getDbms()));
                }
            }
        }
    }
}
