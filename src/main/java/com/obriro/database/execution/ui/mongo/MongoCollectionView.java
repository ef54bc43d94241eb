/*
 * Shows a MongoDB collection result as an editable tree table under a toolbar, with undo and redo
 * of edits and modification markers. The constructor builds a table model that shares this view's
 * command executor. Edits recorded there are replayed by onUndo and onRedo, which then scroll to
 * and reselect the affected rows and columns. A session listener, wrapped by
 * WrapperListenerAdapter.invokeLater, turns the model read-only when the session disconnects or is
 * disposed. One tree model listener at a time, held in modelChangeListener, reflects modification
 * state either on a results tab header or on an editor file's presentation.
 */
package com.obriro.database.execution.ui.mongo;

import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution.ExecutionKeys;
import com.obriro.database.execution.ui.DatabaseColors;
import com.obriro.database.execution.ui.ResultViewer;
import com.obriro.database.execution.ui.datagrid.comands.DataGridCommand;
import com.obriro.database.execution.ui.datagrid.comands.DataGridCommandExecutor;
import com.obriro.database.execution.ui.datagrid.model.WithUndoRedo;
import com.obriro.database.execution.ui.editor.MongoCollectionEditorFile;
import com.obriro.database.execution.ui.editor.ResultViewFile;
import com.obriro.database.execution.ui.mongo.commands.tree.HasChangesCommand;
import com.obriro.database.execution.ui.mongo.commands.tree.HasNodeCommand;
import com.obriro.database.execution.ui.mongo.commands.tree.HasPathCommand;
import com.obriro.database.execution.ui.mongo.model.MongoCollectionTableModel;
import com.obriro.database.execution.ui.mongo.toolbar.MongoCollectionViewToolbar;
import com.obriro.database.execution.ui.results.SessionTabbedResults;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionListener;
import com.obriro.database.execution2.mongo.MongoCollectionDataResult;
import com.obriro.database.execution2.util.WrapperListenerAdapter;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.ui.tree.TreeModelAdapter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MongoCollectionView extends JPanel implements ResultViewer, UiDataProvider, WithUndoRedo {

    private final Project project;
    private final MongoCollectionTable table;

    private final ExecutionContext context;
    private final DataGridCommandExecutor commandExecutor;
    /**
     * This wrapper, not this view, is what the session holds, so dispose must pass this same
     * instance to removeSessionListener.
     */
    private final DatabaseSessionListener invokeLaterWrapper;
    /**
     * Null when no listener is attached. It is replaced when the view moves from a results tab to
     * an editor tab.
     */
    private TreeModelAdapter modelChangeListener;
    private final MongoCollectionDataResult result;
    /**
     * Starts true and is changed only through setUndoRedoEnabled. onUndo and onRedo do not check
     * it themselves; callers read it through isUndoRedoEnabled.
     */
    private boolean isUndoRedoEnabled = true;

    public MongoCollectionView(@NotNull Project project,@NotNull MongoCollectionDataResult result){
        this.project = project;
        this.result = result;
        this.context = result.getUserContext();;
        this.commandExecutor = new DataGridCommandExecutor();
        this.invokeLaterWrapper = WrapperListenerAdapter.invokeLater(DatabaseSessionListener.class, this);
        this.context.getSession().addSessionListener(this.invokeLaterWrapper);

        setLayout(new BorderLayout());
        setBackground(DatabaseColors.DATATABLE_BACKGROUND);
        setBorder(BorderFactory.createEmptyBorder());

        // Passing the shared executor lets commands created by model edits land in the same undo
        // and redo history that onUndo and onRedo read.
        MongoCollectionTableModel model = new MongoCollectionTableModel(result,this.commandExecutor);
        table = new MongoCollectionTable(project,model);

        JBScrollPane scrollPane = new JBScrollPane();
        scrollPane.setViewportView(table);
        // The header is placed in the scroll pane's column header so it stays fixed while rows
        // scroll vertically.
        scrollPane.setColumnHeaderView(table.getTableHeader());
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.getViewport().setBackground(DatabaseColors.DATATABLE_BACKGROUND);

        add(new MongoCollectionViewToolbar(this,context),BorderLayout.NORTH);
        add(scrollPane,BorderLayout.CENTER);
        table.onStructureChanged();
    }

    public MongoCollectionTable getTable(){
        return table;
    }


    /**
     * On each node change, the listener finds the tab that holds the given component and treats
     * child 1 of that tab's JPanel as the header. It then marks or unmarks the header from the
     * model's modified flag. The tab component must be a JPanel with at least two children, or the
     * cast or lookup fails.
     */
    public void addTabbedListener(@NotNull SessionTabbedResults tabbedResults, @NotNull Component component) {
        modelChangeListener = new TreeModelAdapter() {
            @Override
            public void treeNodesChanged(TreeModelEvent e) {
                int modifiedAtIndex = tabbedResults.indexOfComponent(component);
                JPanel tabComp = (JPanel) tabbedResults.getTabComponentAt(modifiedAtIndex);
                Component header = tabComp.getComponent(1);

                if (table.getMyModel().isModified()) {
                    tabbedResults.markModified(header);
                } else {
                    tabbedResults.unmarkModified(header);
                }

                // Refreshes the tab component so the changed marker shows at once.
                tabComp.updateUI();
            }
        };
        table.getMyModel().addTreeModelListener(modelChangeListener);
    }

    @Override
    public void moveToEditorTab(@NotNull ResultViewFile editorFile) {
        removeChangeListener();
        modelChangeListener = new TreeModelAdapter() {
            @Override
            protected void process(@NotNull TreeModelEvent event, @NotNull EventType type) {
                FileEditorManager.getInstance(getProject()).updateFilePresentation(editorFile);
            }
        };

        table.getMyModel().addTreeModelListener(modelChangeListener);
    }

    /**
     * Safe to call repeatedly: once the field is null, later calls return without touching the
     * model.
     */
    public void removeChangeListener() {
        if (modelChangeListener == null) {
            return;
        }

        table.getMyModel().removeTreeModelListener(modelChangeListener);
        modelChangeListener = null;
    }

    @Override
    public @NotNull String getTitle() {
        return table.getMyModel().getCollectionName();
    }

    @Override
    public @NotNull String getTooltip() {
        return table.getMyModel().getCollectionName();
    }

    @Override
    public @NotNull Icon getIcon() {
        return AllIcons.Providers.MongoDB;
    }

    @Override
    public @NotNull Project getProject() {
        return project;
    }

    @Override
    public @NotNull Object getResultKey() {
        return result.getResultKey();
    }

    @Override
    public @Nullable JComponent getPreferredFocusedComponent() {
        return table;
    }

    @Override
    public @NotNull ResultViewFile getResultViewFile() {
        // Each call builds a new editor file wrapping this same view.
        return new MongoCollectionEditorFile(this);
    }

    @Override
    public @NotNull ExecutionContext getExecutionContext() {
        return context;
    }

    @Override
    public DataGridCommandExecutor getCommandExecutor() {
        return commandExecutor;
    }

    @Override
    public void onRedo() {
        table.cancelCellEditing();
        DataGridCommand modelCommand = commandExecutor.fetchRedoCommand();
        if (modelCommand == null) {
            return;
        }
        commandExecutor.doRedo();
        scrollToCommandTarget(modelCommand);
        restoreSelection(modelCommand);
    }

    @Override
    public void onUndo() {
        table.cancelCellEditing();
        DataGridCommand modelCommand = commandExecutor.fetchUndoCommand();

        if (modelCommand == null) {
            return;
        }

        commandExecutor.doUndo();
        scrollToCommandTarget(modelCommand);
        restoreSelection(modelCommand);
    }

    @Override
    public boolean isUndoRedoEnabled() {
        return isUndoRedoEnabled;
    }


    public void setUndoRedoEnabled(boolean undoRedoEnabled) {
        isUndoRedoEnabled = undoRedoEnabled;
    }

    /**
     * Starts at -1 and stays there for commands with neither a node nor paths, so nothing scrolls.
     * When a command has both, the path branch runs second and its row wins. makeVisible expands
     * collapsed ancestors so getRowForPath can return a real row. The row stays -1 if the path is
     * not in the tree.
     */
    private void scrollToCommandTarget(@NotNull DataGridCommand modelCommand) {
        int rowWithChange = -1;
        if (modelCommand instanceof HasNodeCommand) {
            HasNodeCommand hasNodeCommand = (HasNodeCommand) modelCommand;
            TreeNode treeNode = hasNodeCommand.getTreeNode();
            TreeNode[] pathToRoot = table.getMyModel().getPathToRoot(treeNode);
            TreePath treePath = new TreePath(pathToRoot);
            table.getTree().makeVisible(treePath);
            rowWithChange = table.getTree().getRowForPath(treePath);
        }

        if (modelCommand instanceof HasPathCommand) {
            HasPathCommand hasPathCommand = (HasPathCommand) modelCommand;
            List<TreePath> treePaths = hasPathCommand.getTreePaths();
            // Only the last path is scrolled to. The list must be non-empty, since List.getLast
            // throws NoSuchElementException on an empty list.
            TreePath treePath = treePaths.getLast();
            table.getTree().makeVisible(treePath);
            rowWithChange = table.getTree().getRowForPath(treePath);

        }

        if (rowWithChange == -1) {
            return;
        }

        // Uses the first column's cell bounds, including spacing, so the whole row height comes
        // into view.
        table.scrollRectToVisible(new Rectangle(table.getCellRect(rowWithChange, 0, true)));

    }

    /**
     * Only commands reporting which fields changed restore selection. A node command selects its
     * single row. A path command selects each path's row; for example, paths at rows 3 and 7 leave
     * rows 3 and 7 selected.
     */
    private void restoreSelection(@NotNull DataGridCommand modelCommand) {
        if (modelCommand instanceof HasChangesCommand) {
            HasChangesCommand hasChangesCommand = (HasChangesCommand) modelCommand;

            if (modelCommand instanceof HasNodeCommand) {
                HasNodeCommand hasNodeCommand = (HasNodeCommand) modelCommand;
                TreeNode treeNode = hasNodeCommand.getTreeNode();
                TreeNode[] pathToRoot = table.getMyModel().getPathToRoot(treeNode);
                TreePath treePath = new TreePath(pathToRoot);
                table.getTree().makeVisible(treePath);
                int rowWithChange = table.getTree().getRowForPath(treePath);
                table.getSelectionModel().setSelectionInterval(rowWithChange, rowWithChange);
            }

            if (modelCommand instanceof HasPathCommand) {
                HasPathCommand hasPathCommand = (HasPathCommand) modelCommand;
                List<TreePath> treePaths = hasPathCommand.getTreePaths();
                // The selection is cleared only when there are paths to add, so an empty list
                // keeps the current row selection.
                if (!treePaths.isEmpty()) {
                    table.clearSelection();
                }

                for (TreePath treePath : treePaths) {
                    table.getTree().makeVisible(treePath);
                    int rowWithChange = table.getTree().getRowForPath(treePath);
                    table.getSelectionModel().addSelectionInterval(rowWithChange, rowWithChange);
                }

            }

            // Column 0 holds names and column 1 holds values. A change to both selects columns 0
            // to 1, and a change to neither leaves column selection as it was.
            if (hasChangesCommand.isNameChanged() && hasChangesCommand.isValueChanged()) {
                table.getColumnModel().getSelectionModel().setSelectionInterval(0, 1);
            } else if (hasChangesCommand.isNameChanged()) {
                table.getColumnModel().getSelectionModel().setSelectionInterval(0, 0);
            } else if (hasChangesCommand.isValueChanged()) {
                table.getColumnModel().getSelectionModel().setSelectionInterval(1, 1);
            }
        }

    }

    @Override
    public void onSessionDisconnected(@NotNull DatabaseSession session) {
        onSessionDisposed(session);
    }


    @Override
    public void onSessionDisposed(@NotNull DatabaseSession session) {
        // Without a live session the data can no longer be written back or paged, so editing and
        // pagination are both turned off.
        table.getMyModel().setReadonly(true);
        table.getMyModel().setPaginate(false);
    }


    @Override
    public boolean isModified() {
        return table.getMyModel().isModified();
    }


    @Override
    public void uiDataSnapshot(@NotNull DataSink dataSink) {
        dataSink.set(WithUndoRedo.UNDO_REDO, this);
        dataSink.set(MongoCollectionTable.SELF, table);
        dataSink.set(ExecutionKeys.DATABASE_SESSION, context.getSession());
    }

    @Override
    public void dispose() {
        // Only the session listener is removed here; any tree model listener stays attached until
        // removeChangeListener is called.
        context.getSession().removeSessionListener(invokeLaterWrapper);
    }


}
