package com.obriro.database.execution.ui.mongo;

import com.obriro.database.execution.ui.DatabaseColors;
import com.obriro.database.execution.ui.ExpandableResultViewer;
import com.obriro.database.execution.ui.ResultViewerKeys;
import com.obriro.database.execution.ui.datagrid.comands.DataGridCommandExecutor;
import com.obriro.database.execution.ui.datagrid.datatable.DataTable;
import com.obriro.database.execution.ui.mongo.commands.expandable.CollapseSelectedCommand;
import com.obriro.database.execution.ui.mongo.commands.expandable.ExpandSelectedCommand;
import com.obriro.database.execution.ui.mongo.commands.tree.SetNodeValueCommand;
import com.obriro.database.execution.ui.mongo.model.MongoCollectionTableModel;
import com.obriro.database.execution.ui.mongo.model.intefaces.MongoTreeNode;
import com.obriro.database.execution.ui.mongo.model.intefaces.MongoTreeNodeExpandable;
import com.obriro.database.execution.ui.mongo.model.nodes.AbstractMongoTreeNodeExpandable;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoArrayTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoDocumentTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoFieldTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoRootTreeNode;
import com.obriro.database.execution.ui.mongo.render.MongoCollectionHeaderCellRenderer;
import com.obriro.database.execution.ui.mongo.render.MongoNodeRenderer;
import com.obriro.database.execution.ui.mongo.render.MongoTreeTableCellRenderer;
import com.obriro.database.execution.ui.mongo.render.MongoTreeTableSelectBorder;
import com.obriro.database.execution.ui.mongo.utils.MongoCollectionHeaderUtils;
import com.obriro.database.util.ActionUtil;
import com.intellij.database.model.RawDataSource;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.hover.TableHoverListener;
import com.intellij.ui.render.RenderingUtil;
import com.intellij.ui.tree.ui.DefaultTreeUI;
import com.intellij.ui.treeStructure.treetable.TreeTable;
import com.intellij.ui.treeStructure.treetable.TreeTableModel;
import com.intellij.ui.treeStructure.treetable.TreeTableModelAdapter;
import com.intellij.util.ui.tree.TreeModelAdapter;
import com.intellij.util.ui.tree.TreeUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;
import org.jdesktop.swingx.treetable.MutableTreeTableNode;
import org.jdesktop.swingx.treetable.TreeTableNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MongoCollectionTable extends TreeTable implements UiDataProvider, ExpandableResultViewer {

    public static final DataKey<MongoCollectionTable> SELF = DataKey.create("MongoCollectionTable.SELF");
    private final Project project;
    private final TableCellRenderer treeCellRenderer;
    private final List<TreePath> expandedNodes;
    private TreePath rootPath;
    private int maxFieldWidth;
    private int maxValueWidth;
    private int currentFieldWidth;
    private int renderRow;
    private boolean firstLoad = false;


    public MongoCollectionTable(@NotNull Project project, @NotNull MongoCollectionTableModel treeModel) {
        super(treeModel);
        this.project = project;
        this.treeCellRenderer = new MongoTreeTableCellRenderer(project);
        this.expandedNodes = new ArrayList<>();
        MongoCollectionSelectModel selectionModel = new MongoCollectionSelectModel(getTree());
        getTree().setSelectionModel(selectionModel);
        setSelectionModel(selectionModel.getListSelectionModel());


        setRootVisible(false);
        setBackground(DatabaseColors.DATATABLE_BACKGROUND);
        setGridColor(DatabaseColors.BODRER_COLOR);

        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        setRowHeight(DataTable.ROW_HEIGHT);
        setBorder(BorderFactory.createEmptyBorder());

        setColumnSelectionAllowed(true);
        setProcessCursorKeys(false);


        initTree();
        initHeader();
        addModelListener(treeModel);
        addExpansionListener();
        addMouseListener();
        addKeyboardListener();


        //disable default table hover highlighting
        TableHoverListener.DEFAULT.removeFrom(this);
    }

    @Override
    protected TreeTableModelAdapter adapt(TreeTableModel treeTableModel) {

        return new TreeTableModelAdapter(treeTableModel, getTree(), this) {
            @Override
            public void fireTableDataChanged() {

                boolean selectedBoth = getColumnModel().getSelectionModel().getSelectedIndices().length == 2;
                boolean leadInName = getColumnModel().getSelectionModel().getLeadSelectionIndex() == 0;

                super.fireTableDataChanged();

                if (leadInName && selectedBoth) {
                    getColumnModel().getSelectionModel().addSelectionInterval(1, 0);
                }
                if (leadInName && !selectedBoth) {
                    getColumnModel().getSelectionModel().addSelectionInterval(0, 0);
                }

                if (!leadInName && selectedBoth) {
                    getColumnModel().getSelectionModel().addSelectionInterval(0, 1);
                }
                if (!leadInName && !selectedBoth) {
                    getColumnModel().getSelectionModel().addSelectionInterval(1, 1);
                }
            }
        };
    }

    private void initTree() {
        getTree().putClientProperty(RenderingUtil.FOCUSABLE_SIBLING, null);
        //for disabling custom selection background
        getTree().putClientProperty(RenderingUtil.CUSTOM_SELECTION_BACKGROUND, (Supplier<Color>) () -> DatabaseColors.FULLY_TRANSPARENT);
        getTree().putClientProperty(RenderingUtil.PAINT_HOVERED_BACKGROUND, false);

        getTree().setBackground(DatabaseColors.FULLY_TRANSPARENT);
        getTree().setTreeTableTreeBorder(new MongoTreeTableSelectBorder(this));
        getTree().setCellRenderer(new MongoNodeRenderer());
    }

    private void initHeader() {
        getTableHeader().addMouseListener(MongoCollectionHeaderUtils.createHederMouseAdapter(this));
        getTableHeader().setDefaultRenderer(new MongoCollectionHeaderCellRenderer());
    }


    private void addExpansionListener() {
        getTree().addTreeExpansionListener(new TreeExpansionListener() {
            @Override
            public void treeExpanded(TreeExpansionEvent event) {

                if (event.getPath().getLastPathComponent() instanceof MongoTreeNodeExpandable expandable) {
                    expandable.setExpanded(true);
                }
                expandedNodes.add(event.getPath());
            }

            @Override
            public void treeCollapsed(TreeExpansionEvent event) {

                if (event.getPath().getLastPathComponent() instanceof MongoTreeNodeExpandable expandable) {
                    expandable.setExpanded(false);
                }
                expandedNodes.remove(event.getPath());
            }
        });
    }

    private void addModelListener(@NotNull MongoCollectionTableModel treeModel) {
        treeModel.addTreeModelListener(new TreeModelAdapter() {
            @Override
            public void treeStructureChanged(TreeModelEvent e) {
                ApplicationManager.getApplication().invokeLater(MongoCollectionTable.this::onStructureChanged);
            }

            @Override
            public void treeNodesInserted(TreeModelEvent event) {

                cancelCellEditing();

                int[] childIndices = event.getChildIndices();

                if (childIndices.length == 1) {
                    TreePath parentPath = event.getTreePath();

                    DefaultMutableTreeTableNode parentNode = (DefaultMutableTreeTableNode) parentPath.getLastPathComponent();
                    TreeTableNode addNode = parentNode.getChildAt(childIndices[0]);
                    TreePath addedPath = parentPath.pathByAddingChild(addNode);
                    boolean isFromUndoOrRedo = getCommandExecutor().executingUndoOrRedo();
                    boolean editProcess = getMyModel().isEditProcess();


                    ApplicationManager.getApplication().invokeLater(() -> {

                        if (addNode instanceof MongoDocumentTreeNode documentTreeNode) {
                            expandExpandable(documentTreeNode);


                            //scroll to last added if user do not edit
                            if (!editProcess) {
                                int rowForPath = getTree().getRowForPath(addedPath);
                                Rectangle cellRect = new Rectangle(getCellRect(rowForPath, 0, true));
                                Rectangle targetRectangle = new Rectangle(
                                        (int) cellRect.getX(),
                                        (int) (cellRect.getY() + getSize().getHeight() - 100),
                                        (int) cellRect.getWidth(),
                                        (int) cellRect.getHeight()
                                );
                                scrollRectToVisible(targetRectangle);
                                getTree().setSelectionPath(addedPath);
                            }
                        } else {
                            //set selection
                            getTree().makeVisible(addedPath);
                            int rowForPath = getTree().getRowForPath(addedPath);
                            Rectangle cellRect = new Rectangle(getCellRect(rowForPath, 0, true));
                            scrollRectToVisible(cellRect);
                            getTree().setSelectionPath(addedPath);


                            if (!isFromUndoOrRedo) {
                                //start edit field
                                editCellAt(rowForPath, 1);
                            }
                        }
                    });
                }
            }

            @Override
            public void treeNodesChanged(TreeModelEvent event) {

                cancelCellEditing();
                int[] childIndices = event.getChildIndices();

                if (childIndices.length == 1) {
                    TreePath parentPath = event.getTreePath();
                    Object child = event.getChildren()[0];
                    TreePath targetPath = parentPath.pathByAddingChild(child);

                    int rowForPath = getTree().getRowForPath(targetPath);
                    Rectangle cellRect = new Rectangle(getCellRect(rowForPath, 0, true));
                    scrollRectToVisible(cellRect);
                    getTree().setSelectionPath(targetPath);


                }
            }


            @Override
            public void treeNodesRemoved(TreeModelEvent event) {
                cancelCellEditing();
                //don't move selection after delete in edit process
                if (getMyModel().isEditProcess()) {
                    return;
                }

                int[] childIndices = event.getChildIndices();
                if (childIndices.length == 1) {
                    TreePath parentPath = event.getTreePath();
                    DefaultMutableTreeTableNode parentNode = (DefaultMutableTreeTableNode) parentPath.getLastPathComponent();
                    DefaultMutableTreeTableNode removedNode = (DefaultMutableTreeTableNode) event.getChildren()[0];


                    ApplicationManager.getApplication().invokeLater(() -> {
                        if (!(removedNode instanceof MongoDocumentTreeNode)) {

                            TreePath targetPath;
                            // target select up node
                            int removedIndex = childIndices[0];
                            if (removedIndex == 0) {
                                targetPath = parentPath;
                            } else {
                                int siblingBefore = removedIndex - 1;
                                TreeTableNode childAt = parentNode.getChildAt(siblingBefore);
                                TreeNode[] pathToRoot = getMyModel().getPathToRoot(childAt);
                                targetPath = new TreePath(pathToRoot);
                            }

                            int rowForPath = getTree().getRowForPath(targetPath);
                            Rectangle cellRect = new Rectangle(getCellRect(rowForPath, 0, true));
                            scrollRectToVisible(cellRect);
                            getTree().setSelectionPath(targetPath);

                        }
                    });

                }
            }
        });
    }

    public void onStructureChanged() {

        rootPath = new TreePath(getTree().getModel().getRoot());
        cancelCellEditing();
        expandOnLoad();
        if (!firstLoad) {
            resizeColumnWidth();
            firstLoad = true;
        }
    }

    private void addKeyboardListener() {
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {

                int code = e.getKeyChar();
                if (code == 10) {
                    int leadRow = getSelectionModel().getLeadSelectionIndex();
                    MongoTreeNode node = getNodeForRow(leadRow);

                    if (node instanceof MongoTreeNodeExpandable expandable) {
                        if (expandable.isCollapsed()) {
                            new ExpandSelectedCommand(MongoCollectionTable.this, collectSelectedPaths(), 0).run();
                        } else {
                            new CollapseSelectedCommand(MongoCollectionTable.this, collectSelectedPaths()).run();
                        }
                    } else if (node instanceof MongoFieldTreeNode field) {

                        int leadColumn = getColumnModel().getSelectionModel().getLeadSelectionIndex();
                        if (leadColumn == 1) {
                            boolean editable = getMyModel().isCellEditable(field, leadColumn);
                            if (editable) {
                                editCellAt(leadRow, leadColumn);
                            }
                        }


                    }


                }
            }
        });
    }

    private void addMouseListener() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                int row = rowAtPoint(event.getPoint());
                int column = columnAtPoint(event.getPoint());

                if (event.getButton() == MouseEvent.BUTTON1) {
                    if (column == 0) {
                        DefaultTreeUI ui = (DefaultTreeUI) getTree().getUI();
                        boolean locationInExpandControl = ui.isLocationInExpandControl(event.getPoint());
                        if (locationInExpandControl || event.getClickCount() == 2) {
                            List<@NotNull TreePath> treePaths = collectSelectedPaths();


                            if (treePaths.isEmpty()) {
                                return;
                            }

                            TreePath selected = treePaths.getFirst();
                            boolean expanded = getTree().isExpanded(selected);
                            if (!expanded) {
                                new CollapseSelectedCommand(MongoCollectionTable.this, treePaths).store();
                            } else {
                                new ExpandSelectedCommand(MongoCollectionTable.this, treePaths, 0).store();
                            }
                        }
                    } else if (event.getClickCount() == 2) {
                        MongoTreeNode node = getNodeForRow(row);
                        if (node instanceof MongoTreeNodeExpandable expandable) {
                            if (expandable.isCollapsed()) {
                                new ExpandSelectedCommand(MongoCollectionTable.this, collectSelectedPaths(), 0).run();
                            } else {
                                new CollapseSelectedCommand(MongoCollectionTable.this, collectSelectedPaths()).run();
                            }
                        }

                        if (node instanceof MongoFieldTreeNode fieldNode) {
                            if (fieldNode.getValue().hasSpecialEditor()) {
                                AnAction specialEdit = ActionManager.getInstance()
                                        .getAction("MongoCollectionTable.SpecialEdit");
                                ActionManager.getInstance().tryToExecute(specialEdit, event, MongoCollectionTable.this, null, true);

                            }
                        }

                    }
                }
                if (event.getButton() == MouseEvent.BUTTON3) {
                    if (!isRowSelected(row) || !isColumnSelected(column)) {
                        if (row >= 0) {
                            setRowSelectionInterval(row, row);
                        }
                        if (column >= 0) {
                            setColumnSelectionInterval(column, column);
                        }
                    }

                    JPopupMenu cellPopup = createPopupMenu().getComponent();
                    cellPopup.show(MongoCollectionTable.this, event.getX(), event.getY() + DataTable.ROW_HEIGHT);
                }
            }
        });
    }

    private @NotNull MongoTreeNode getNodeForRow(int row) {
        return (MongoTreeNode) getTree().getPathForRow(row).getLastPathComponent();
    }

    private ActionPopupMenu createPopupMenu() {
        return ActionUtil.createActionPopupMenu(this, "MongoCollectionViewPopup", (ActionGroup) ActionManager.getInstance().getAction("MongoCollectionViewPopup"));
    }

    public MongoCollectionTableModel getMyModel() {
        return (MongoCollectionTableModel) getTableModel();
    }


    public void refetch() {
        cancelCellEditing();
        getMyModel().refetch();
    }

    @Override
    public TableCellEditor getDefaultEditor(Class<?> columnClass) {

        return new TreeTableEditor();
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        return treeCellRenderer;
    }

    @Override
    public void expandAll() {
        expand(rootPath, true, true, 0, Integer.MAX_VALUE);
    }

    @Override
    public void collapseAll() {
        expand(rootPath, false, false, 0, Integer.MAX_VALUE);
    }

    @Override
    public void expandSelected(@NotNull List<@NotNull TreePath> paths, int depth) {
        paths.forEach(p -> expand(p, true, true, 0, depth));
    }

    @Override
    public void collapseSelected(@NotNull List<@NotNull TreePath> paths, int depth) {

        paths.forEach(p -> expand(p, false, false, 0, depth));
    }

    private void expandOnLoad() {
        MongoRootTreeNode root = getMyModel().getRoot();
        for (AbstractMongoTreeNodeExpandable documentTreeNode : root) {
            expandExpandable(documentTreeNode);
        }
    }

    private void expandExpandable(@NotNull AbstractMongoTreeNodeExpandable expandable) {
        if (expandable.isExpanded()) {
            getTree().expandPath(new TreePath(getMyModel().getPathToRoot(expandable)));
        }


        for (AbstractMongoTreeNodeExpandable expandableChild : expandable.getExpandableChildrenList()) {
            expandExpandable(expandableChild);
        }
    }


    private void expand(@NotNull TreePath parent, boolean expand, boolean skipLists, int depth, int maxDepth) {

        if (depth > maxDepth) {
            return;
        }
        DefaultMutableTreeTableNode node = (DefaultMutableTreeTableNode) parent.getLastPathComponent();


        if (node.getColumnCount() >= 0) {
            Enumeration<? extends MutableTreeTableNode> e = node.children();
            while (e.hasMoreElements()) {
                MutableTreeTableNode next = e.nextElement();
                if (skipLists && next instanceof MongoArrayTreeNode) {
                    continue;
                }
                TreePath path = parent.pathByAddingChild(next);
                expand(path, expand, skipLists, depth + 1, maxDepth);
            }
        }

        if (expand) {
            getTree().expandPath(parent);
        } else {
            //never collapse root, so that the top-level nodes are always visible
            if (parent != rootPath) {
                getTree().collapsePath(parent);
            }
        }
    }

    @Override
    public @NotNull List<@NotNull TreePath> getExpandedPaths() {
        return expandedNodes;
    }

    public @NotNull List<@NotNull TreePath> collectSelectedPaths() {
        return List.of(getTree().getSelectionModel().getSelectionPaths());
    }

    public @Nullable TreePath collectAloneSelected() {
        List<@NotNull TreePath> treePaths = collectSelectedPaths();
        if (treePaths.size() == 1) {
            return treePaths.getFirst();
        }
        return null;
    }

    public void selectPaths(@NotNull List<TreePath> selectedPaths) {
        TreeUtil.selectPaths(getTree(), selectedPaths);
    }

    public void resizeColumnWidth() {
        recalculateMaximums();
        for (int colIndex = 0; colIndex < getColumnCount(); colIndex++) {
            TableColumn column = getColumnModel().getColumn(colIndex);
            setColumnWidth(column, colIndex);
        }
    }

    private void recalculateMaximums() {
        int freeSpace;
        if (getParent().getWidth() == 0) {
            freeSpace = (4 * ((int) Toolkit.getDefaultToolkit().getScreenSize().getWidth() / 5));
        } else {
            freeSpace = getParent().getWidth();
        }

        this.maxFieldWidth = (int) (freeSpace * 0.3);
        this.maxValueWidth = (int) (freeSpace * 0.6);
    }

    private void setColumnWidth(@NotNull TableColumn column, int colIndex) {
        int contentWidth = -1;

        for (int row = 0; row < getRowCount(); row++) {
            TableCellRenderer cellRenderer = getCellRenderer(row, colIndex);
            Component c = prepareRenderer(cellRenderer, row, colIndex);

            int currentRowContentWidth = c.getPreferredSize().width + 10;
            contentWidth = Math.max(contentWidth, currentRowContentWidth);

            int maxWidth = (colIndex == 0) ? maxFieldWidth : maxValueWidth;
            if (contentWidth >= maxWidth) {
                contentWidth = maxWidth;
                break;
            }
        }

        if (contentWidth != -1) {
            if (colIndex == 0 && contentWidth > currentFieldWidth) {
                column.setPreferredWidth(contentWidth);
                currentFieldWidth = contentWidth;

            }
            if (colIndex == 1) {
                column.setPreferredWidth(contentWidth);
            }
        }
    }

    public Project getProject() {
        return project;
    }

    public void setRenderRow(int modelRow) {
        this.renderRow = modelRow;
    }

    public int getRenderRow() {
        return renderRow;
    }

    @NotNull
    public RawDataSource getDataSource() {
        return getMyModel().getDataSource();
    }

    public boolean isReadOnly() {
        return false;
    }


    public void cancelCellEditing() {
        TableCellEditor activeEditor = getCellEditor();
        if (activeEditor != null) {
            activeEditor.cancelCellEditing();
        }
    }

    @Override
    public void editingStopped(ChangeEvent e) {
        TableCellEditor editor = getCellEditor();
        if (editor != null) {
            Object value = editor.getCellEditorValue();
            if (editingColumn == 1) {
                TreePath pathForRow = getTree().getPathForRow(editingRow);
                new SetNodeValueCommand(getMyModel(), (MongoFieldTreeNode) pathForRow.getLastPathComponent(), value).run();
            } else {
                setValueAt(value, editingRow, editingColumn);
            }
            removeEditor();
        }
    }

    @Override
    public DataGridCommandExecutor getCommandExecutor() {
        return getMyModel().getCommandExecutor();
    }


    @Override
    public void uiDataSnapshot(@NotNull DataSink dataSink) {
        dataSink.set(ExpandableResultViewer.SELF, this);
        dataSink.set(MongoCollectionTable.SELF, this);
        dataSink.set(ResultViewerKeys.SELECTED_TREE_NODES, collectSelectedPaths());

    }
}
