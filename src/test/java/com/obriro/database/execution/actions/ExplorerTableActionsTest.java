package com.obriro.database.execution.actions;

import com.obriro.database.datasource.BasicConnectionConfig;
import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.execution.ui.datagrid.DataGrid;
import com.obriro.database.execution.ui.editor.OpenDdlFile;
import com.obriro.database.execution.ui.editor.ResultViewEditor;
import com.obriro.database.introspection.IntrospectionManager;
import com.obriro.elements.service.view.CategoryNode;
import com.obriro.database.ui.treeview.DbStructureTree;
import com.obriro.elements.service.view.ElementNode;
import com.obriro.elements.service.view.ViewService;
import com.obriro.elements.utils.NodeUtils;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TestDialog;
import com.intellij.openapi.ui.TestDialogManager;
import com.intellij.openapi.wm.ToolWindowManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.datatransfer.DataFlavor;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.obriro.database.execution.ExecutionTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/** The actions on a PostgreSQL table in the Explorer's structure tree: Open Data, Open DDL in Editor, Copy (Qualified) Name. */
class ExplorerTableActionsTest {
    private static Project project;
    private static DbStructureTree tree;

    @BeforeAll
    static void explorerOfAPostgresTable() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the Explorer needs a display");
        project = boot("explorer-actions-test");
        onEdt(() -> ToolWindowManager.getInstance(project).getToolWindow("Explorer"));
        GigaDataSource ds = postgres(project, "actions_test");
        try (Connection c = DriverManager.getConnection(((BasicConnectionConfig) ds.getConnectionConfig()).getUrl(), System.getenv("PGUSER"), System.getenv("PGPASSWORD"));
             Statement s = c.createStatement()) {
            s.execute("create schema actions_s; create table actions_s.emp (id int primary key, name text); insert into actions_s.emp values (1, 'Ann'), (2, 'Bob'), (3, 'Cid')");
        }
        boolean[] loaded = new boolean[1];
        ds.addListener(source -> loaded[0] = true);
        IntrospectionManager.getInstance(project).refreshDataSource(ds, true);
        await("the structure loaded", () -> loaded[0] && ds.getModel().getLockOwner() == null);
        var solutions = ViewService.getInstance(project).getSolutionPanel().tree();
        Object dsNode = node(solutions.getModel(), solutions.getModel().getRoot(), "Data Source", "Global", ds.getName());
        onEdt(() -> {
            NodeUtils.exploreCategory((CategoryNode) dsNode, project, c -> tree = (DbStructureTree) c);
            return null;
        });
        await("emp in the tree", () -> find(tree.tree().getModel(), tree.tree().getModel().getRoot()) != null);
        onEdt(() -> {
            ElementNode emp = find(tree.tree().getModel(), tree.tree().getModel().getRoot());
            tree.tree().setSelectionPath(new TreePath(((DefaultTreeModel) tree.tree().getModel()).getPathToRoot(emp)));
            return null;
        });
    }

    @Test
    void openDataAndOpenDdlInEditor() throws Exception {
        TestDialogManager.setTestDialog(TestDialog.OK); // yes, connect the default session
        perform("OpenDatabaseTable");
        TestDialogManager.setTestDialog(TestDialog.DEFAULT);
        await("the rows in an editor tab", () -> Arrays.stream(FileEditorManager.getInstance(project).getAllEditors())
                .anyMatch(e -> e instanceof ResultViewEditor r && r.getViewer() instanceof DataGrid grid
                        && find(grid, JTable.class) != null && find(grid, JTable.class).getRowCount() == 3));
        perform("OpenDDLInEditor");
        OpenDdlFile ddl = (OpenDdlFile) Arrays.stream(FileEditorManager.getInstance(project).getOpenFiles()).filter(f -> f instanceof OpenDdlFile).findFirst().orElseThrow();
        assertTrue(FileDocumentManager.getInstance().getDocument(ddl).getText().contains("CREATE TABLE \"actions_s\".\"emp\""), FileDocumentManager.getInstance().getDocument(ddl).getText());
    }

    @Test
    void copyNameAndQualifiedName() throws Exception {
        onEdt(() -> {
            tree.copyName();
            return null;
        });
        assertEquals("emp", CopyPasteManager.getInstance().getContents(DataFlavor.stringFlavor));
        perform("CopyQualifiedName");
        assertEquals("\"actions_s\".\"emp\"", CopyPasteManager.getInstance().getContents(DataFlavor.stringFlavor));
    }

    private static void perform(String actionId) throws Exception {
        onEdt(() -> {
            ActionManager.perform(ActionManager.getInstance().getAction(actionId), tree, null, "DbStructureTree.Popup");
            return null;
        });
    }

    private static Object node(TreeModel model, Object parent, String... titles) {
        for (String title : titles) {
            Object next = null;
            for (int i = 0; i < model.getChildCount(parent) && next == null; i++) {
                if (((ElementNode) model.getChild(parent, i)).title().contains(title)) next = model.getChild(parent, i);
            }
            assertNotNull(next, title + " under " + parent);
            parent = next;
        }
        return parent;
    }

    /** The node of the table emp. */
    private static ElementNode find(TreeModel model, Object parent) {
        for (int i = 0; i < model.getChildCount(parent); i++) {
            ElementNode child = (ElementNode) model.getChild(parent, i);
            if (child.title().matches("(<[^>]*>)*emp(<.*|:.*| .*)?")) return child;
            ElementNode found = find(model, child);
            if (found != null) return found;
        }
        return null;
    }

    private static <T> T find(Container container, Class<T> type) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) return type.cast(c);
            if (c instanceof Container inner && find(inner, type) != null) return find(inner, type);
        }
        return null;
    }
}
