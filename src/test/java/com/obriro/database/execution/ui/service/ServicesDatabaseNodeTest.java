package com.obriro.database.execution.ui.service;

import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.execution.Executable;
import com.obriro.database.execution.ExecutionKeys;
import com.obriro.database.execution.ExecutionType;
import com.obriro.database.execution.ui.datagrid.DataGrid;
import com.obriro.database.execution.ui.results.SessionTabbedResults;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.util.GigaSql;
import com.intellij.execution.services.ServiceViewManager;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TestDialog;
import com.intellij.openapi.ui.TestDialogManager;
import com.intellij.testFramework.LightVirtualFile;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

import static com.obriro.database.ui.treeview.DatabaseExplorerTest.find;
import static com.obriro.database.execution.ExecutionTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The Services "Database" node lists data sources, their sessions and linked files; a session shows its results; the
 * node's Connect and Remove actions connect, unlink a file and disconnect.
 */
class ServicesDatabaseNodeTest {

    @Test
    void nodeListsSessionsFilesAndResultsAndItsActionsWork() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the Services view needs a display");
        Project project = boot("services-test");
        GigaDataSource ds = h2(project, "jdbc:h2:mem:services" + System.nanoTime() + ";DB_CLOSE_DELAY=-1");
        DatabaseSessionManager sessions = DatabaseSessionManager.getInstance(project);
        DatabaseSession session = sessions.getDefaultSessionByDataSourceId(ds.getUniqueId());
        LightVirtualFile file = new LightVirtualFile("s.sql", GigaSql.getGigaSqlFileType(), "select x from system_range(1, 3);");
        sessions.setFileAssociation(session, file);
        ServiceViewManager services = ServiceViewManager.getInstance(project);
        JTree tree = onEdt(() -> find(services.getComponent(), JTree.class));
        await("the linked file listed", () -> rows(tree).contains("        s.sql"));
        assertEquals(List.of("Database", "  Global", "    " + ds.getDisplayName(), "      Default session", "        s.sql"), rows(tree));

        services.select(session, DatabaseServiceContributor.class, false, false);
        await("the session selected", () -> tree.getSelectionPath() != null && tree.getSelectionPath().getPathCount() == 5);
        perform(tree, "Connect");
        await("connected", session::isConnected);
        onEdt(() -> {
            FileEditorManager.getInstance(project).openFile(file, true)[0].getUserData(ExecutionKeys.SQL_TOOLBAR_KEY)
                    .execute(ExecutionType.CURSOR, new Executable("select x from system_range(1, 3)"));
            return null;
        });
        await("the result tab shown for the file", () -> tree.getSelectionPath() != null && tree.getSelectionPath().getPathCount() == 6
                && find(services.getComponent(), SessionTabbedResults.class) != null
                && find(services.getComponent(), SessionTabbedResults.class).getComponentAt(2) instanceof DataGrid);

        TestDialogManager.setTestDialog(TestDialog.OK);
        try {
            perform(tree, "Remove");
            assertTrue(sessions.getFileAssociations(session).isEmpty(), "the file is unlinked");
            services.select(session, DatabaseServiceContributor.class, false, false);
            await("the session selected", () -> tree.getSelectionPath() != null && tree.getSelectionPath().getPathCount() == 5);
            perform(tree, "Connect");
            await("disconnected", () -> !session.isConnected());
        } finally {
            TestDialogManager.setTestDialog(TestDialog.DEFAULT);
        }
    }

    private static void perform(JTree tree, String text) throws Exception {
        onEdt(() -> {
            AnAction action = Arrays.stream(new DatabaseServiceToolbar().getChildren(null))
                    .filter(a -> text.equals(a.getTemplatePresentation().getText())).findFirst().orElseThrow();
            ActionManager.perform(action, DataManager.getInstance().getDataContext(tree), null, "test");
            return null;
        });
    }

    /** The tree's rows as shown, indented by depth. */
    private static List<String> rows(JTree tree) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < tree.getRowCount(); i++) {
            Object node = tree.getPathForRow(i).getLastPathComponent();
            JLabel label = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, true, false, i, false);
            rows.add("  ".repeat(tree.getPathForRow(i).getPathCount() - 2) + label.getText());
        }
        return rows;
    }
}
