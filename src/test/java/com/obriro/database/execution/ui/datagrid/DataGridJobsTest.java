package com.obriro.database.execution.ui.datagrid;

import com.obriro.database.dialects.JdbcIntrospectionTest;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.execution.actions.OpenBasicElementData;
import com.obriro.database.execution.ui.datagrid.comands.model.SetPageSizeCommand;
import com.obriro.database.execution.ui.datagrid.comands.model.TrySetStringCommand;
import com.obriro.database.execution.ui.datagrid.comands.table.SetColumnFilterCommand;
import com.obriro.database.execution.ui.datagrid.datatable.DataTable;
import com.obriro.database.execution.ui.datagrid.datatable.header.ColumnListDialog;
import com.obriro.database.execution.ui.datagrid.model.DataTableModel;
import com.obriro.database.execution.ui.editor.ResultViewEditor;
import com.obriro.database.datasource.GigaJdbcDataSource;
import com.intellij.database.Dbms;
import com.intellij.database.DbmsSupport;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.UiInterceptors;
import com.intellij.ui.EditorTextField;
import com.intellij.openapi.fileTypes.PlainTextFileType;
import com.obriro.database.execution.ui.datagrid.comands.table.SetColumnVisibleCommand;
import com.obriro.database.execution.ui.datagrid.toolbar.WhereOrderByPanel;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.execution2.ColumnMetaData;
import javax.swing.text.JTextComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.obriro.database.dialects.JdbcIntrospectionTest.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Each grid job on an H2 table of 40 rows of mixed types, opened as "Open table" opens it (survey J1-J10);
 * the jobs behind the licence run with the state the licence check would give, set here.
 */
class DataGridJobsTest {

    private static String url;
    private static final String[] TABLES = {"BROWSE", "FILTER", "REFINE", "UNDO", "PANEL", "EDIT", "EXPORT", "IMPORT", "FREE"};
    private static Project project;
    private static GigaJdbcDataSource ds;
    private static GenericSchema schema;

    @BeforeAll
    static void boot() throws Exception {
        JdbcIntrospectionTest.boot();
        project = JdbcIntrospectionTest.project;
        SwingUtilities.invokeAndWait(() -> com.intellij.idea.Main.showFrame(project));
        url = "jdbc:h2:" + java.nio.file.Files.createTempDirectory("i9grid").resolve("db") + ";AUTO_SERVER=TRUE";
        try (Connection c = DriverManager.getConnection(url, "sa", "sa")) {
            run(c, "CREATE SCHEMA I9");
            for (String table : TABLES) {
                run(c, "CREATE TABLE I9." + table + " (ID INT PRIMARY KEY, NAME VARCHAR(20), PRICE NUMERIC(10, 2), MADE DATE,"
                       + " AT TIMESTAMP, OK BOOLEAN, NOTE VARCHAR(200))",
                    "INSERT INTO I9." + table + " SELECT X, 'item ' || X, X * 1.5, DATEADD('DAY', X, DATE '2024-01-01'), TIMESTAMP '2024-01-01 10:00:00',"
                    + " MOD(X, 2) = 0, CASE WHEN X = 3 THEN '{\"a\": [1, 2]}' WHEN MOD(X, 5) = 0 THEN NULL ELSE 'n' || X END"
                    + " FROM SYSTEM_RANGE(1, 40)");
            }
        }
        ds = dataSource(Dbms.H2, url, "sa", "sa", org.h2.Driver.class);
        schema = schema(refresh(ds, true), "I9");
    }

    @Test
    void browseWithPaging() throws Exception {
        DataGrid grid = open("BROWSE");
        DataTableModel model = grid.getTable().getModel();
        waitFor(() -> model.getRowCount() == 40);
        edt(() -> new SetPageSizeCommand(model, 10, model.getLimit()).run());
        waitFor(() -> model.getRowCount() == 10 && "item 1".equals(model.getValueAt(0, 1).toString()));
        edt(() -> click(grid, "Next Page"));
        waitFor(() -> "item 11".equals(model.getValueAt(0, 1).toString()));
        edt(() -> click(grid, "Last Page"));
        waitFor(() -> "item 40".equals(model.getValueAt(model.getRowCount() - 1, 1).toString()) && model.isLastPageReached());
        assertEquals("<null>", model.getValueAt(model.getRowCount() - 1, 6).toString());
    }

    @Test
    void filterFindAndColumnList() throws Exception {
        DataGrid grid = open("FILTER");
        DataTable table = grid.getTable();
        waitFor(() -> table.getModel().getRowCount() == 40);
        edt(() -> {
            click(grid, "Local Search");
            grid.getSearchTextField().setText("item 1");
            enter(grid.getSearchTextField().getTextEditor());
            assertEquals(11, table.getRowCount()); // item 1, item 10 ... item 19
            click(grid, "Local Column Filter");
            new SetColumnFilterCommand(table, 5, Set.of("true"), null).run();
            assertEquals(5, table.getRowCount());
            table.clearAllFilters();
            assertEquals(40, table.getRowCount());

            UiInterceptors.register(new UiInterceptors.UiInterceptor<>(ColumnListDialog.class, dialog -> {
                JTable columns = find(dialog.getContentPanel(), JTable.class);
                assertEquals("NAME", ((ColumnMetaData) columns.getValueAt(1, 0)).getColumnName());
                columns.setValueAt(false, 1, 1);
            }));
            table.showColumnList();
            assertEquals(0, table.getColumnModel().getColumn(1).getWidth());
        });
    }

    @Test
    void whereAndOrderByRefineTheRows() throws Exception {
        DataGrid grid = open("REFINE");
        DataTableModel model = grid.getTable().getModel();
        waitFor(() -> model.getRowCount() == 40);
        WhereOrderByPanel panel = grid.getToolbar().getWhereOderByPanel();
        EditorTextField where = find(panel, EditorTextField.class), orderBy = find(panel, EditorTextField.class, f -> f != where);
        edt(() -> {
            type(where, "ID > 35");
            type(orderBy, "ID DESC");
            enter(where.getEditor().getContentComponent());
        });
        waitFor(() -> model.getRowCount() == 5 && "40".equals(model.getValueAt(0, 0).toString()));
        edt(() -> {
            type(where, " AND NOPE = 1");
            enter(where.getEditor().getContentComponent());
        });
        waitFor(() -> console().contains("NOPE"));
        assertEquals(5, model.getRowCount());
    }

    @Test
    void undoAndRedo() throws Exception {
        DataGrid grid = open("UNDO");
        DataTable table = grid.getTable();
        waitFor(() -> table.getModel().getRowCount() == 40);
        edt(() -> {
            click(grid, "Local Column Filter");
            new SetColumnFilterCommand(table, 0, Set.of("7"), null).run();
            new SetColumnVisibleCommand(table, 2, false).run();
            assertEquals(1, table.getRowCount());
            click(grid, "Undo");
            assertTrue(table.getColumnModel().getColumn(2).getWidth() > 0);
            click(grid, "Undo");
            assertEquals(40, table.getRowCount());
            click(grid, "Redo");
            assertEquals(1, table.getRowCount());
        });
    }

    @Test
    void sidePanelShowsTheCell() throws Exception {
        DataGrid grid = open("PANEL");
        DataTableModel model = grid.getTable().getModel();
        waitFor(() -> model.getRowCount() == 40);
        edt(() -> {
            grid.showSplitPanel(model.getValueAt(2, 6));
            assertEquals("JSON", grid.getSplitPanel().getDetectedFileType().getName());
            assertTrue(find(grid.getSplitPanel(), JTextComponent.class, t -> t.getText().contains("\"a\"")) != null);
            grid.onChangeSelectedCell(model.getValueAt(0, 1));
            assertEquals(PlainTextFileType.INSTANCE, grid.getSplitPanel().getDetectedFileType());
            grid.closeSplitPanel();
        });
    }

    @Test
    void editAddDeleteAndPushBehindTheLicence() throws Exception {
        licence(false);
        DataGrid free = open("FREE");
        waitFor(() -> free.getTable().getModel().getRowCount() == 40);
        edt(() -> {
            assertTrue(free.getTable().isReadOnly());
            assertFalse(find(free, AbstractButton.class, b -> "Export Data...".equals(b.getToolTipText())).isEnabled());
        });

        licence(true);
        DataGrid grid = open("EDIT");
        DataTable table = grid.getTable();
        DataTableModel model = table.getModel();
        waitFor(() -> model.getRowCount() == 40);
        edt(() -> {
            new TrySetStringCommand(model.getValueAt(1, 1), "changed", false).run();
            click(grid, "Add Row");
            new TrySetStringCommand(model.getValueAt(40, 0), "41", false).run();
            new TrySetStringCommand(model.getValueAt(40, 1), "added", false).run();
            table.setRowSelectionInterval(2, 2);
            click(grid, "Delete Row");
        });
        waitFor(() -> find(grid, AbstractButton.class, b -> "Push to Database".equals(b.getToolTipText()) && b.isEnabled()) != null);
        edt(() -> click(grid, "Push to Database"));
        waitFor(() -> !model.hasModified() && model.getRowCount() == 40);
        try (Connection c = DriverManager.getConnection(url, "sa", "sa");
             ResultSet rs = c.createStatement().executeQuery("SELECT ID || ':' || NAME FROM I9.EDIT WHERE ID IN (2, 3, 41) ORDER BY ID")) {
            assertTrue(rs.next());
            assertEquals("2:changed", rs.getString(1));
            assertTrue(rs.next());
            assertEquals("41:added", rs.getString(1));
            assertFalse(rs.next());
        }
    }

    // ---------------------------------------------------------------- helpers

    private static String console() {
        var ctx = (com.obriro.database.execution.ui.session.SessionContext) DatabaseSessionManager.getInstance(project).getSessionContext(
            DatabaseSessionManager.getInstance(project).getDefaultSessionByDataSourceId(ds.getUniqueId()));
        ctx.getResultPanel().getConsole().flushDeferredText();
        return ctx.getResultPanel().getConsole().getEditor().getDocument().getText();
    }

    /** Sets the work mode the licence check would give (the stand-in always refuses). */
    static void licence(boolean full) throws Exception {
        java.lang.reflect.Field mode = DbmsSupport.class.getDeclaredField("fullMode");
        mode.setAccessible(true);
        mode.set(null, full);
    }

    /** Opens the table's data as the explorer's "Open table" does and returns its grid. */
    private static DataGrid open(String table) throws Exception {
        edt(() -> OpenBasicElementData.openData(project, ds, schema.getTables().get(table)));
        DataGrid[] grid = new DataGrid[1];
        waitFor(() -> {
            for (FileEditor editor : FileEditorManager.getInstance(project).getAllEditors()) {
                if (editor instanceof ResultViewEditor e && e.getViewer() instanceof DataGrid g && g.getTitle().contains(table)) {
                    grid[0] = g;
                }
            }
            return grid[0] != null;
        });
        return grid[0];
    }

    /** Presses the toolbar button of the action with this text, as a user would. */
    private static void click(Container root, String action) {
        AbstractButton button = find(root, AbstractButton.class, b -> action.equals(b.getToolTipText()));
        assertNotNull(button, action);
        assertTrue(button.isEnabled(), action + " is disabled");
        button.doClick();
    }

    /** Types the text at the end of the field. */
    private static void type(EditorTextField field, String text) {
        JTextComponent area = (JTextComponent) field.getEditor().getContentComponent();
        area.setCaretPosition(area.getDocument().getLength());
        area.replaceSelection(text);
    }

    private static void enter(Component c) {
        // as the focused component gets it: its key listeners, then the key bindings of it and its parents
        KeyEvent event = new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
        for (java.awt.event.KeyListener listener : c.getKeyListeners()) listener.keyPressed(event);
        SwingUtilities.processKeyBindings(event);
    }

    static <T> T find(Container root, Class<T> type) {
        return find(root, type, x -> true);
    }

    static <T> T find(Container root, Class<T> type, java.util.function.Predicate<T> condition) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && condition.test(type.cast(c))) return type.cast(c);
            if (c instanceof Container child) {
                T found = find(child, type, condition);
                if (found != null) return found;
            }
        }
        return null;
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }

    static void edt(ThrowingRunnable r) throws Exception {
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                r.run();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        if (error[0] != null) throw error[0];
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        boolean[] ok = new boolean[1];
        for (int i = 0; i < 300 && !ok[0]; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> ok[0] = condition.getAsBoolean());
        }
        assertTrue(ok[0], "condition not reached in 30 s");
    }
}
